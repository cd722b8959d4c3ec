/*
 * Robolectric tests that drive face enrolment the way JavaScript does. Each test starts the
 * merchant app, opens the detection screen through FaceIdentificationModule, fires its camera
 * surface callbacks by hand and then feeds grey NV21 frames to the shadow camera. Backend replies
 * arrive on other threads, so the helpers wait with until, which idles the main looper while
 * polling. The progress bar, dialogs, toasts, backend calls and events emitted to the React
 * context are what the tests read. setUp must run before present, and present before startCapture,
 * frame or progress, because each uses state the previous one set.
 */
package com.talleno.shop.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.compat.Compatibility;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.reactnative.module.FaceIdentificationModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;
import stubs.server.FaceBackend;

/**
 * Face enrolment as JavaScript drives it: FaceIdentificationModule from the running app's React
 * context, the screen, its camera frames, and the face and update endpoints of the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FaceEnrolmentTest.OneFace.class, FaceEnrolmentTest.DeviceToast.class, FaceEnrolmentTest.DeviceCompatibility.class})
public class FaceEnrolmentTest {

    /** The device's face detection engine (native): each frame here holds one face. */
    @Implements(FaceDetector.class)
    public static class OneFace {
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Reports one face whatever the bitmap holds, so detection never depends on the
            // content of the plain grey test frames.
            return 1;
        }
    }

    /** Robolectric's Toast keeps no view; the platform's own makeText gives it one. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        /**
         * The platform Toast this shadow belongs to; getView reads from it.
         */
        @RealObject
        Toast realToast;

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // @Direct calls the real platform makeText and skips this shadow, so the toast is
            // built with a view as on a device.
            return reflector(ToastReflector.class).makeText(context, text, duration);
        }

        @Implementation
        protected View getView() {
            // Returns the view the real makeText stored in the real Toast, not the shadow's own
            // field.
            return reflector(ToastReflector.class, realToast).getView();
        }
    }

    // Reaches the platform implementations that DeviceToast overrides; @Direct marks calls that
    // skip shadowing.
    @ForType(Toast.class)
    interface ToastReflector {
        @Static
        @Direct
        Toast makeText(Context context, CharSequence text, int duration);

        @Direct
        View getView();
    }

    /** Below target 30 (the app's 23) a text toast keeps its view: change 147798919 is off. */
    @Implements(Compatibility.class)
    public static class DeviceCompatibility extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            // Only this one change id is reported as disabled; every other id is answered by
            // Robolectric's own compatibility shadow.
            return changeId != 147798919L && ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    // The application Robolectric created for the test; it is cast to ReactApplication to reach
    // the React host.
    private final Application app = RuntimeEnvironment.getApplication();
    // Created in setUp and closed in tearDown; calls() lists the requests it received in order,
    // and the tests index into that list.
    private BackendServer backend;
    // Face routes installed on backend; after the update call, faceUrl is read back from it by
    // token or by id.
    private FaceBackend faces;
    // The context JavaScript would hold: native module lookups and the emitted events both go
    // through it.
    private ReactContext react;
    // Set by present and null before it, so startCapture, frame and progress depend on present
    // having run.
    private FaceDetectionMainActivity screen;
    // Taken from the surface view's mCamera field after the surface callbacks ran; frame reads its
    // preview size and feeds it buffers.
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed to the server; the address in use is read back later through
        // backend.url().
        backend = new BackendServer(0);
        faces = FaceBackend.install(backend);
        // Granted on the application before any activity starts, so no screen in these tests finds
        // camera access missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers one front-facing camera at index 0 with the shadow camera, so there is a front
        // camera to find.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // The merchant MainActivity brings up the React host; its current context is read only
        // after setup has finished.
        Robolectric.buildActivity(MainActivity.class).setup();
        react = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones. In the unreachable-server test the server
        // is already closed by then.
        backend.close();
    }

    @Test
    public void enrolsTheFaceAndReportsItsUrlToJavaScript() throws Exception {
        // Role 1 with a faceId: the first backend call carries faceId f-1, and the sign event
        // includes the page id 7 as the string "7".
        present("faceId", 1);
        String faceUrl = enrol("{\"data\":{\"token\":\"t-1\",\"faceUrl\":\"%s\",\"id\":\"7\"}}");
        assertEquals("f-1", backend.calls().get(0).param("id"));

        // JavaScript answers the sign event by posting the signed data with the same faceUrl; the
        // test then waits for the change event.
        module().postFaceIdentificationInfo(map("sign", "s-1", "faceUrl", faceUrl, "appKey", "k", "ttid", "tt", "v", "1.0"));
        until(() -> event("faceRecognizeChangeFaceUrl") != null);
        // For role 1 the payload has isUser 0.
        assertEquals("{\"data\":{\"faceUrl\":\"" + faceUrl + "\",\"isUser\":\"0\"}}", event("faceRecognizeChangeFaceUrl"));
        // For role 1 the URL is stored under the user's token t-1.
        assertEquals(faceUrl, faces.faceUrl("t-1"));
        // Completion: the bar is at 100, a toast was shown and the screen is finishing.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherRolesSendTheUserIdAndUpdateTheStudent() throws Exception {
        // Role 2 with a userId: the id sent is u-1 and the sign event has no id field. The update
        // carries id 31, the URL is stored under 31, and isUser is 1.
        present("userId", 2);
        String faceUrl = enrol("{\"data\":{\"token\":\"t-1\",\"faceUrl\":\"%s\"}}");
        assertEquals("u-1", backend.calls().get(0).param("id"));

        module().postFaceIdentificationInfo(map("sign", "s-1", "faceUrl", faceUrl, "id", "31", "appKey", "k", "ttid", "tt", "v", "1.0"));
        until(() -> event("faceRecognizeChangeFaceUrl") != null);
        assertEquals("{\"data\":{\"faceUrl\":\"" + faceUrl + "\",\"isUser\":\"1\"}}", event("faceRecognizeChangeFaceUrl"));
        assertEquals(faceUrl, faces.faceUrl("31"));
    }

    @Test
    public void aReasonSeenThreeTimesShowsItsMessageAndRetryGoesOn() throws Exception {
        present("faceId", 1);
        startCapture();
        // The first frame of shade 12 is accepted and moves progress from 0 to 5.
        frame(12);
        until(() -> progress() == 5);
        // Three more frames of the same shade 12; the test expects the third repeat to bring up an
        // alert with the face_status_8 text.
        frame(12);
        frame(12);
        frame(12);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.face_status_8), shadowOf(dialog).getMessage().toString());
        // Pressing the positive button goes on capturing. The next frame differs (shade 24), so
        // progress moves from 5 to 10.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame(24);
        until(() -> progress() == 10);
    }

    @Test
    public void anUnreachableServerShowsTheServerError() throws Exception {
        present("faceId", 1);
        startCapture();
        // The backend is closed after capture has begun, so the first frame's request cannot
        // connect and the face_server_error alert appears.
        backend.close();
        frame(12);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.face_server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTimeoutIsCountedAndCaptureGoesOn() throws Exception {
        present("faceId", 1);
        startCapture();
        // Replaces the face_import route with one that sleeps 15 s before answering.
        backend.route("face_import", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                Thread.sleep(15000); // past the client's 10 s read timeout
                return null;
            }
        });
        frame(12);
        // timeOutTimes is a private field of the screen. Reaching 1 with no alert shown means the
        // timeout was counted silently.
        until(() -> (int) ReflectionHelpers.getField(screen, "timeOutTimes") == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        frame(24);
        // Capture goes on: the next frame's request brings the recorded call count to 2.
        until(() -> backend.calls().size() == 2);
    }

    @Test
    public void offlineCaptureShowsTheNetworkDialogAndRetryGoesOn() throws Exception {
        present("faceId", 1);
        startCapture();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared so it can be put back before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        frame(12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no active network the frame is not sent: a custom dialog shows msg_face_net_error
        // and the backend has received nothing.
        assertEquals(app.getString(R.string.msg_face_net_error), ((TextView) dialog.findViewById(R.id.face_input_content)).getText().toString());
        assertTrue(backend.calls().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the right-hand button is pressed. That closes the dialog,
        // and the next shade-12 frame is accepted at 5.
        dialog.findViewById(R.id.face_input_right).performClick();
        assertFalse(dialog.isShowing());
        frame(12);
        until(() -> progress() == 5);
    }

    private FaceIdentificationModule module() {
        // Looked up afresh on every call from the context set in setUp.
        return react.getNativeModule(FaceIdentificationModule.class);
    }

    /** JavaScript opens the screen for user t-1 (faceId f-1, userId u-1), id 7; its camera surface appears. */
    private void present(String idKey, int role) {
        Map<String, Object> data = new HashMap<>();
        // Key names are used exactly as the module reads them; both URLs point at the local
        // backend.
        data.put("faceRecongnizeUrl", backend.url() + "/face/");
        data.put("updateUserInfoUrl", backend.url() + "/user/update");
        // Role 1 pairs with idKey faceId and role 2 with userId, as the two enrolment tests
        // choose.
        data.put("faceRecognizeRole", role);
        data.put("faceRecognizeState", 0);
        data.put("id", 7);
        // userInfo is turned back into a plain HashMap so it can nest in the outer map. It holds
        // faceId f-1 when idKey is faceId, otherwise userId u-1.
        data.put("userInfo", map("token", "t-1", idKey, idKey.equals("faceId") ? "f-1" : "u-1").toHashMap());
        module().presentFaceIdentificationPage(map("data", data));
        // The module only starts an intent. The screen is built by hand from the next started
        // intent so the test holds the instance.
        screen = Robolectric.buildActivity(FaceDetectionMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SurfaceView view = screen.findViewById(R.id.detection_surface_view);
        // Robolectric creates no real surface, so each registered callback is told the surface was
        // created; only then is the view's mCamera field read.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera = ReflectionHelpers.getField(view, "mCamera");
    }

    /** The tutorial is shown; its button starts the capture. */
    private void startCapture() {
        // The tutorial is the DialogFragment tagged faceDialog; it must already be showing before
        // its button is pressed.
        DialogFragment tutorial = (DialogFragment) screen.getFragmentManager().findFragmentByTag("faceDialog");
        assertTrue(tutorial.getDialog().isShowing());
        tutorial.getDialog().findViewById(R.id.face_tutorial_btn).performClick();
    }

    /** Twenty different frames: 5 % each, the eyes button from 50 % to 75 %; then the sign event. */
    private String enrol(String signEvent) throws Exception {
        startCapture();
        View eyes = screen.findViewById(R.id.eyes_btn);
        // Frames 1 to 19 use shades 12, 24 and so on up to 228, each different from the last.
        // Frame i must raise progress to i×5; for example, i = 10 gives 50.
        for (int i = 1; i < 20; i++) {
            frame(i * 12);
            final int expected = i * 5;
            until(() -> progress() == expected);
            // The eyes button is visible only for i from 10 to 15, that is, progress 50 to 75.
            assertEquals(i >= 10 && i < 16, eyes.getVisibility() == View.VISIBLE);
        }
        // The twentieth frame (shade 240) completes the run, so the test waits for the sign event
        // instead of a progress value.
        frame(240);
        until(() -> event("faceRecognizeGetSign") != null);
        // faceUrl is taken from the event itself, then the whole payload must equal the template
        // with that URL filled in.
        String faceUrl = new JSONObject(event("faceRecognizeGetSign")).getJSONObject("data").getString("faceUrl");
        assertEquals(String.format(signEvent, faceUrl), event("faceRecognizeGetSign"));
        // One backend call per frame, twenty in all.
        assertEquals(20, backend.calls().size());
        return faceUrl;
    }

    /** The camera delivers a plain grey NV21 frame of one shade, 300 ms after the last. */
    private void frame(int shade) {
        // Moves the main looper's clock on 300 ms, so each frame arrives 300 ms after the last and
        // main-thread work due by then runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is width×height luma bytes followed by half as many interleaved chroma bytes. For
        // example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Chroma bytes of 128 carry no colour.
        Arrays.fill(nv21, (byte) 128);
        // Only the luma plane gets the shade, so frames differ in brightness alone.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) shade);
        // Hands the buffer to the preview callback the screen registered on this camera.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private int progress() {
        return ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress();
    }

    private String event(String name) {
        // Returns the payload of the last event with this name, or null if none was emitted. The
        // scan does not stop at a match, so a later event overrides an earlier one.
        String payload = null;
        for (Map.Entry<String, Object> event : react.getEmittedEvents()) {
            if (event.getKey().equals(name)) {
                payload = (String) event.getValue();
            }
        }
        return payload;
    }

    /** Runs the main looper until the condition holds (replies come from other threads); fails after 30 s. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Up to 3000 rounds of a 10 ms sleep and a looper idle, about 30 s. The last assertion
        // evaluates the condition once more and fails if it still does not hold.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static ReadableNativeMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, and keys must be Strings. An odd count fails at i + 1
        // with an index error.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ReadableNativeMap(map);
    }

    private static ReadableNativeMap map(String key, Map<String, Object> value) {
        // The cast to Object makes this call the varargs version; without it the overload would
        // pick itself and recurse forever.
        return map(key, (Object) value);
    }
}
