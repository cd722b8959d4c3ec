/*
 * Tests how CHttpBaseAction sorts responses into success, failure and completion hooks, the
 * failure toasts, and the JSON fields of BaseRequest. The anonymous action appends one token per
 * hook, so a whole series of calls is checked with one string. Its onFailedCall calls super first,
 * keeping the base behaviour the toast assertions rely on. After the activity finishes, a further
 * call must add nothing.
 */
package com.torsano.cbase.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsano.cnetwork.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CHttpBaseActionTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder log = new StringBuilder();
    /**
     * The hooks log in call order: "ok ", "failed " or "403 ", then "done;" once per handled
     * response.
     */
    private final CHttpBaseAction<Object> action = new CHttpBaseAction<Object>(activity) {
        @Override
        public void onSuccessedCall(Object response) {
            log.append("ok ");
        }

        @Override
        public void onFailedCall(Object response) {
            super.onFailedCall(response);
            log.append("failed ");
        }

        @Override
        public void onCompletedCall(Object response) {
            log.append("done;");
        }

        @Override
        protected void onAccountUnavailable() {
            log.append("403 ");
        }
    };

    @Test
    public void replyIsSortedIntoSuccessOrFailure() {
        // formatResponse wraps "data" as a successful reply, giving "ok done;".
        action.call(ApiUtil.formatResponse("data"));
        // Code "403" first reaches onAccountUnavailable, then failure: "403 failed done;".
        action.call(response("403", null));
        // A failed reply's desc becomes the toast text.
        action.call(response("500", "busy"));
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        // A null response is a failure and toasts the null-response string resource.
        action.call(null);
        assertEquals(activity.getString(com.torsano.cbase.R.string.error_http_response_null),
                ShadowToast.getTextOfLatestToast());
        // A bare HttpResponse with code 24041 counts as success; 24045 counts as failure with its
        // own toast text.
        action.call(new HttpResponse(24041, null) { });
        action.call(new HttpResponse(24045, null) { });
        assertEquals("请选择正确的有效期", ShadowToast.getTextOfLatestToast());
        // The six calls give 8 + 16 + 12 + 12 + 8 + 12 = 68 characters.
        assertEquals("ok done;403 failed done;failed done;failed done;ok done;failed done;", log.toString());

        activity.finish();
        action.call(ApiUtil.formatResponse("late"));
        // Still 68 after finish, so a reply arriving for a finished activity reaches none of the
        // hooks.
        assertEquals(68, log.length());
    }

    @Test
    public void failureShowsNoToastWhenAutoToastIsOff() {
        // The false second argument turns off automatic toasts; with only onSuccessedCall
        // overridden, failures go to the base hooks.
        CHttpBaseAction<Object> quiet = new CHttpBaseAction<Object>(activity, false) {
            @Override
            public void onSuccessedCall(Object response) {
            }
        };
        quiet.call(response("500", "busy"));
        quiet.call(null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestCarriesVersionDeviceAndIds() {
        HttpManager.init(RuntimeEnvironment.getApplication());
        JsonObject json = new JsonParser().parse(new BaseRequest("x1", "ios").toJson()).getAsJsonObject();
        // "v" and "ttid" do not come from the constructor; "xid" and "device" echo its two
        // arguments.
        assertEquals("1.1.1", json.get("v").getAsString());
        assertEquals("ios", json.get("device").getAsString());
        assertEquals("1", json.get("ttid").getAsString());
        assertEquals("x1", json.get("xid").getAsString());
    }

    /**
     * Builds a reply from a code and desc only; on failure the desc is what the toast shows, as
     * with "500"/"busy".
     */
    private static BaseResponse<String> response(String code, String desc) {
        BaseResponse<String> response = new BaseResponse<>();
        response.setCode(code);
        response.setDesc(desc);
        return response;
    }
}
