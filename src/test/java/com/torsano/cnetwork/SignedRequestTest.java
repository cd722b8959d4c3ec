/*
 * Calls two Retrofit service interfaces against a local BackendServer and checks both what reaches
 * the server and what comes back. Each test registers a route handler, builds the service through
 * service(), makes one blocking call and then checks the reply and the calls the server recorded.
 * The server is opened in the constructor and closed after each test, and JUnit builds a new
 * instance for every test method, so routes and recorded calls never carry over between tests.
 */
package com.torsano.cnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talleno.pushlib.inject.api.DhomeService;
import com.talleno.shop.merchant.api.UpdateInfoService;
import com.torsano.cnetwork.di.HttpModule;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend;

    public SignedRequestTest() throws Exception {
        backend = new BackendServer(0);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * HttpManager.init is called before the client is built, every time a service is made.
     * Requests go through the OkHttpClient that HttpModule provides, and relative service paths
     * resolve under the "/api/" base.
     */
    private <T> T service(Class<T> type) {
        HttpManager.init(app);
        return new Retrofit.Builder()
                .baseUrl(backend.url() + "/api/")
                .addConverterFactory(CustomGsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(new HttpModule().provideOkHttpClient(app))
                .build().create(type);
    }

    @Test
    public void requestIsSignedByTheNativeLibraryAndTheBackendAcceptsIt() {
        // The handler echoes the mobilenum parameter, so a "data" equal to the number sent shows
        // that the parameter arrived intact.
        backend.route("cmd", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                return call.param("mobilenum");
            }
        });
        Map<?, ?> reply = (Map<?, ?>) service(DhomeService.class)
                .linphoneCmd("t0k3n", "13800000000", 1).toBlocking().single();

        assertEquals("200", reply.get("code"));
        assertEquals("13800000000", reply.get("data"));
        // Only the first recorded call is inspected. Its query must also carry v, device, ttid and
        // a sign of exactly 32 lowercase hex characters.
        Map<String, String> query = backend.calls().get(0).query;
        assertEquals("1.1.1", query.get("v"));
        assertEquals("android", query.get("device"));
        assertEquals("1", query.get("ttid"));
        assertTrue(query.get("sign").matches("[0-9a-f]{32}"));
    }

    @Test
    public void stringReplyIsTheRawBody() {
        backend.route("update", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                // The answer is built from the faceUrl form field, so the expected string shows
                // both that the form was sent and that the String-typed call returns the body
                // text.
                return new BackendServer.Raw("updated " + call.form.get("faceUrl"));
            }
        });
        String reply = service(UpdateInfoService.class)
                .update("t", "http://img/1.png", "s", "k", "1", "1.1.1").toBlocking().single();

        assertEquals("updated http://img/1.png", reply);
    }
}
