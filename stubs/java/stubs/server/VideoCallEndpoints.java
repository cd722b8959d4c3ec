// Stand-in endpoints of the app's HTTP backend for the merchant's video calls to a user:
//   merchant/merchantUser/getYihaoshequVideoUserId {xid, userPhone, shopId} opens a call and answers
//     {myVideoId, userVideoId, callId, sipHost, sipPort, sipConnectWay}, or a failure code:
//     605 no shop with that id and xid, 606 the shop's video calls are off, 608 no user with that
//     phone, 609 the user is offline, 611 the user is already in an open call;
//   merchant/merchantUser/hangUpVideo {callId, callType, msg} ends the open call (unknown id: 404).
// Shops and users are what the caller registers (shop(...), user(...)); the SIP host, port and
// transport are the ones given to the constructor.
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class VideoCallEndpoints {
    public static final String OUT_CALL_PATH = "merchant/merchantUser/getYihaoshequVideoUserId";
    public static final String HANG_UP_PATH = "merchant/merchantUser/hangUpVideo";

    private static final class Shop {
        String xid, videoId;
        boolean videoOpen;
    }

    private static final class User {
        String videoId;
        boolean online;
    }

    private final String sipHost, sipConnectWay;
    private final int sipPort;
    private final Map<Integer, Shop> shops = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** Open calls: call id to the user's phone. */
    private final Map<String, String> openCalls = new LinkedHashMap<>();
    private int lastCallId;

    public VideoCallEndpoints(String sipHost, int sipPort, String sipConnectWay) {
        this.sipHost = sipHost;
        this.sipPort = sipPort;
        this.sipConnectWay = sipConnectWay;
    }

    public synchronized VideoCallEndpoints shop(int shopId, String xid, String videoId, boolean videoOpen) {
        Shop shop = new Shop();
        shop.xid = xid;
        shop.videoId = videoId;
        shop.videoOpen = videoOpen;
        shops.put(shopId, shop);
        return this;
    }

    public synchronized VideoCallEndpoints user(String phone, String videoId, boolean online) {
        User user = new User();
        user.videoId = videoId;
        user.online = online;
        users.put(phone, user);
        return this;
    }

    public synchronized boolean isOpen(String callId) {
        return openCalls.containsKey(callId);
    }

    public VideoCallEndpoints install(BackendServer backend) {
        backend.route(OUT_CALL_PATH, new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                return openCall(call.param("xid"), call.param("userPhone"), Integer.parseInt(call.param("shopId")));
            }
        });
        backend.route(HANG_UP_PATH, new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                return hangUp(call.param("callId"));
            }
        });
        return this;
    }

    private synchronized Object openCall(String xid, String phone, int shopId) {
        Shop shop = shops.get(shopId);
        if (shop == null || !shop.xid.equals(xid)) {
            return new BackendServer.Reply("605", "商户不存在", null);
        }
        if (!shop.videoOpen) {
            return new BackendServer.Reply("606", "视频看货功能未开启", null);
        }
        User user = users.get(phone);
        if (user == null) {
            return new BackendServer.Reply("608", "用户手机号不存在，请修改", null);
        }
        if (!user.online) {
            return new BackendServer.Reply("609", "用户不在线", null);
        }
        if (openCalls.containsValue(phone)) {
            return new BackendServer.Reply("611", "用户正在通话中", null);
        }
        String callId = String.valueOf(++lastCallId);
        openCalls.put(callId, phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("myVideoId", shop.videoId);
        data.put("userVideoId", user.videoId);
        data.put("callId", callId);
        data.put("sipHost", sipHost);
        data.put("sipPort", String.valueOf(sipPort));
        data.put("sipConnectWay", sipConnectWay);
        return data;
    }

    private synchronized Object hangUp(String callId) {
        if (callId == null || openCalls.remove(callId) == null) {
            return new BackendServer.Reply("404", "no such call", null);
        }
        return null;
    }
}
