// Stand-in endpoint of the app's HTTP backend: merchant/merchantUser/getMerchantAppPushAccount.
// For the phone in the JSON body it answers the push account the push server stand-in holds
// for that phone, with that server's host (127.0.0.1) and port; without a phone, code 400.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PushAccountEndpoint {
    public static final String PATH = "merchant/merchantUser/getMerchantAppPushAccount";

    public static void install(BackendServer backend, PushServer push) {
        backend.route(PATH, handler(push));
    }

    public static BackendServer.Handler handler(final PushServer push) {
        return new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                String phone = call.param("phone");
                if (phone == null || phone.isEmpty()) {
                    return new BackendServer.Reply("400", "phone missing", null);
                }
                PushServer.Account account = push.account(phone);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", account.id);
                data.put("token", account.token);
                data.put("privateKey", account.privateKey);
                data.put("host", push.getHost());
                data.put("port", push.getPort());
                return data;
            }
        };
    }
}
