/*
 * Robolectric tests for the merchant app's native modules. Each test starts MainActivity, takes a
 * module from the live React context and calls it as JavaScript would, with ReadableNativeMap
 * arguments and an Answer that records callback and promise replies. Work done on other threads is
 * waited for by Answer.await, which alternates main looper idles with short sleeps. Effects are
 * then read through Robolectric shadows: started intents, permission requests, broadcasts, camera
 * parameters and files written to storage. After every test the Alipay result status is set back
 * to 6001 and WeChat is marked not installed, so each test starts from the same state.
 */
package com.talleno.shop.merchant.reactnative.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.sun.net.httpserver.HttpServer;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.activity.camera.CameraActivity;
import com.talleno.shop.merchant.utils.UploadImageToQNUtils;
import com.talleno.shop.merchant.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The merchant modules, got from the running app's React context and called as JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class MerchantModulesTest {

    /**
     * Built fresh in startApp before each test; permissions, started intents and results are read
     * through its shadow.
     */
    private MainActivity activity;
    /**
     * The React context of the running app; every module under test comes from it.
     */
    private ReactContext context;

    /** A JavaScript callback or promise: keeps what it was answered with. */
    private static class Answer implements Callback, Promise {
        /**
         * Synchronized because modules may answer from background threads while await reads it on
         * the test thread. Each entry is one reply: callback arguments as given, promise replies
         * prefixed with resolve or reject.
         */
        final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

        @Override
        public void invoke(Object... args) {
            calls.add(Arrays.asList(args));
        }

        @Override
        public void resolve(Object value) {
            calls.add(Arrays.asList("resolve", value));
        }

        @Override
        public void reject(String message) {
            calls.add(Arrays.asList("reject", message));
        }

        /** Runs the main looper until the one answer arrives (off-thread work included). */
        List<Object> await() throws InterruptedException {
            // Up to 2000 rounds of about 10 ms. The looper is idled before each sleep so replies
            // posted to the main thread get delivered.
            for (int i = 0; i < 2000 && calls.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One last idle lets any second reply land before the count is checked, so a module
            // that answers twice fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, calls.size());
            return calls.get(0);
        }
    }

    @Before
    public void startApp() {
        // Decoding as a device does: a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // One external storage for all tests, as on a device (AppUserDir is fixed when first read).
        ShadowEnvironment.setExternalStorageDirectory(new File(UploadImageToQNUtils.AppUserDir).getParentFile().toPath());
        // Full lifecycle setup; the React host's current context is read only after it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void uninstallBilling() {
        // Sets the Alipay status back to 6001 and WeChat back to not installed, the state the
        // payment tests begin from.
        PayTask.setResultStatus("6001");
        WXAPIFactory.setInstalled(false, -2);
    }

    private <T extends NativeModule> T module(Class<T> type) {
        return context.getNativeModule(type);
    }

    private void grant(String... permissions) {
        // Grants on the application, which is where the modules' permission checks look through
        // the activity's context.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(permissions);
    }

    private static ReadableNativeMap map(Object... keysAndValues) {
        // Alternating String keys and values; an odd count fails at i + 1.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ReadableNativeMap(values);
    }

    private static File image(File dir, String name, int width, int height) throws Exception {
        // Creates the directory, then writes a blank PNG of the given size. Tests later tell files
        // apart by their decoded width.
        dir.mkdirs();
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void clearCacheEmptiesTheCacheDirAndKeepsIt() throws Exception {
        // A nested directory plus a top-level file check that clearing reaches into subdirectories
        // yet keeps the cache dir itself.
        File dir = new File(activity.getCacheDir(), "sub");
        dir.mkdirs();
        new File(dir, "a.txt").createNewFile();
        new File(activity.getCacheDir(), "b.txt").createNewFile();
        Answer answer = new Answer();
        module(CommonModule.class).clearCache(answer);
        // Callback reply: an empty string in the error position, then success.
        assertEquals(Arrays.<Object>asList("", "success"), answer.await());
        assertTrue(activity.getCacheDir().isDirectory());
        assertEquals(0, activity.getCacheDir().list().length);
    }

    @Test
    public void torchTurnsOnAndOff() throws Exception {
        Answer on = new Answer();
        module(CommonModule.class).openFlashLight(true, on);
        // Each promise resolves true. The flash mode is then read from the parameters of
        // Camera.open(0).
        assertEquals(Arrays.<Object>asList("resolve", true), on.await());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        Answer off = new Answer();
        module(CommonModule.class).openFlashLight(false, off);
        assertEquals(Arrays.<Object>asList("resolve", true), off.await());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());
    }

    @Test
    public void screenImageIsSavedAndScannedOnlyWithStoragePermission() throws Exception {
        Answer denied = new Answer();
        // Without storage permission the module gives no reply and asks for WRITE_EXTERNAL_STORAGE
        // instead.
        module(CommonModule.class).downloadQrCode(denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.calls.isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Answer answer = new Answer();
        module(CommonModule.class).downloadQrCode(answer);
        assertEquals(Arrays.<Object>asList("", "success"), answer.await());
        // One file is expected in downloadImages under AppUserDir, named merchant_ plus digits and
        // .png. It must decode, because invalid image data decodes to null here.
        File[] saved = new File(UploadImageToQNUtils.AppUserDir, "downloadImages").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("merchant_\\d+\\.png"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The first broadcast must be the media-scanner request for that same path.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void alipayAnswersUnpaidUnlessTheTestPays() throws Exception {
        // payType 1 takes the Alipay path, with the order string in payInfo.sign.
        ReadableNativeMap order = map("payType", 1, "payInfo", map("sign", "order=1&sign=abc"));
        Answer unpaid = new Answer();
        module(CommonModule.class).startNativePay(order, unpaid);
        // Unpaid: the JSON error is the first callback argument and the second is empty.
        assertEquals(Arrays.<Object>asList("{\"code\":\"201\",\"desc\":\"支付失败\"}", ""), unpaid.await());

        // With this status set, the reply moves to the second argument with code 200.
        PayTask.setResultStatus("9000");
        Answer paid = new Answer();
        module(CommonModule.class).startNativePay(order, paid);
        assertEquals(Arrays.<Object>asList("", "{\"code\":\"200\",\"data\":\"支付成功\"}"), paid.await());
    }

    @Test
    public void wechatPayIsAnsweredThroughWXPayEntryActivity() throws Exception {
        // payType 2 takes the WeChat path. Three cases run in order: not installed, installed with
        // only appid, then a complete order.
        ReadableNativeMap order = map("payType", 2, "payInfo", map("appid", "wx1", "noncestr", "n",
                "prepayid", "p", "partnerid", "m", "sign", "s", "timestamp", "1", "package", "Sign=WXPay"));
        Answer notInstalled = new Answer();
        module(CommonModule.class).startNativePay(order, notInstalled);
        // Not installed: code -10000 with an empty desc.
        assertEquals(Arrays.<Object>asList("{\"code\":\"-10000\",\"desc\":\"\"}", ""), notInstalled.await());

        WXAPIFactory.setInstalled(true, 0);
        Answer incomplete = new Answer();
        // With only appid set the module answers failure at once, with code 201.
        module(CommonModule.class).startNativePay(map("payType", 2, "payInfo", map("appid", "wx1")), incomplete);
        assertEquals(Arrays.<Object>asList("{\"code\":\"201\",\"desc\":\"失败\"}", ""), incomplete.await());

        Answer paid = new Answer();
        module(CommonModule.class).startNativePay(order, paid);
        // The module's launch leads to WXPayEntryActivity. Creating it from that intent delivers
        // the payment result to the waiting callback and finishes the entry activity.
        Intent fromWechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat).create().get();
        assertEquals(Arrays.<Object>asList("", "{\"code\":\"200\",\"data\":\"支付成功\"}"), paid.await());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cameraProbeOpensTheCamera() throws Exception {
        Answer answer = new Answer();
        module(CommonModule.class).ensureRequestCameraPermission(answer);
        // With Robolectric's default camera shadow the probe answers true.
        assertEquals(Arrays.<Object>asList(true), answer.await());
    }

    /** A camera that opens but cannot start its preview. */
    @Implements(Camera.class)
    public static class PreviewFailsCamera extends ShadowCamera {
        /**
         * Static so the test can reach the instance after the module has returned; it holds the
         * last camera whose preview was started.
         */
        static PreviewFailsCamera last;

        @Implementation
        protected void startPreview() {
            last = this;
            // Every preview start fails, so the probe's failure branch runs.
            throw new RuntimeException("startPreview failed");
        }
    }

    @Test
    @Config(shadows = PreviewFailsCamera.class)
    public void cameraProbeReleasesACameraWhosePreviewFails() throws Exception {
        Answer answer = new Answer();
        module(CommonModule.class).ensureRequestCameraPermission(answer);
        assertEquals(Arrays.<Object>asList(false), answer.await());
        assertTrue(PreviewFailsCamera.last.isReleased());
    }

    @Test
    public void settingsOpenAndKeyboardToggles() {
        // Opening settings starts ACTION_SETTINGS; one toggle moves the keyboard from hidden to
        // visible.
        module(CommonModule.class).gotoSysSettingActivity();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        module(CommonModule.class).toggleSoftKeyboard();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void imagesAreAnsweredWithTheirHashesOrKeptUrlsInOrderAndAMissingFileIsReported() throws Exception {
        File wide = image(activity.getFilesDir(), "wide.png", 30, 20);
        File tall = image(activity.getFilesDir(), "tall.png", 20, 30);
        Answer answer = new Answer();
        module(ImageUpload.class).uploadImageWithToken("token", array("file://" + wide.getPath(),
                "http://127.0.0.1/old.jpg", tall.getPath()), answer);
        List<Object> result = answer.await();
        assertEquals("", result.get(0));
        ReadableArray hashes = (ReadableArray) result.get(1);
        assertEquals(3, hashes.size());
        // Uploaded files are stored in qiniu-store under the temp dir, named by the hash returned;
        // widths 30 and 20 show which hash belongs to which file.
        File store = new File(System.getProperty("java.io.tmpdir"), "qiniu-store");
        assertEquals(30, BitmapFactory.decodeFile(new File(store, hashes.getString(0)).getPath()).getWidth());
        assertEquals("http://127.0.0.1/old.jpg", hashes.getString(1));
        assertEquals(20, BitmapFactory.decodeFile(new File(store, hashes.getString(2)).getPath()).getWidth());

        Answer kept = new Answer();
        // An array of only remote URLs is still answered, with the URL unchanged.
        module(ImageUpload.class).uploadImageWithToken("token", array("http://127.0.0.1/old.jpg"), kept);
        assertEquals("http://127.0.0.1/old.jpg", ((ReadableArray) kept.await().get(1)).getString(0));

        Answer missing = new Answer();
        // One missing file fails the whole batch: the reply is error and an empty string.
        module(ImageUpload.class).uploadImageWithToken("token",
                array(wide.getPath(), new File(activity.getFilesDir(), "gone.jpg").getPath()), missing);
        assertEquals(Arrays.<Object>asList("error", ""), missing.await());
    }

    private static ReadableArray array(String... values) {
        // Builds the JavaScript string array the upload call takes, in the given order.
        WritableNativeArray array = new WritableNativeArray();
        for (String value : values) {
            array.pushString(value);
        }
        return array;
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // An empty downloadUrl without storage permission shows a dialog and requests permissions
        // with request code 1.
        ReadableNativeMap update = map("downloadUrl", "", "version", "1.2.0", "versionCode", 120);
        module(AppUpdateModule.class).startDownload(update);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        final byte[] apk = "apk bytes".getBytes("UTF-8");
        // A local server on an ephemeral port serves fixed bytes as the APK.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            update = map("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk",
                    "version", "1.2.0", "versionCode", 120);
            module(AppUpdateModule.class).startDownload(update);
            Intent install = null;
            // The download runs off the main thread, so the install intent is polled for, idling
            // the looper each round, for up to about 20 s.
            for (int i = 0; i < 2000 && install == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(10);
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The URI comes from the app's FileProvider with read permission granted. Its last
            // path segment names the file saved in AppUserDir, whose bytes must match those
            // served.
            assertEquals("com.talleno.shop.merchant.fileprovider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            File saved = new File(UploadImageToQNUtils.AppUserDir, install.getData().getLastPathSegment());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        } finally {
            // Stops the server even if an assertion failed, freeing its port.
            server.stop(0);
        }
    }

    @Test
    public void idCardPhotoIsTakenThroughCameraActivityAndItsPathResolved() throws Exception {
        grant(Manifest.permission.CAMERA);
        Answer photo = new Answer();
        // Side "1" gives contentType IDCardFront, and "2" later gives IDCardBack. The output path
        // sits in the cache image dir and starts with CARD_.
        module(RNIDCardIdentification.class).pushIDCardIdentificationPage("1", "name", photo);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("IDCardFront", request.getStringExtra("contentType"));
        String path = request.getStringExtra("outputFilePath");
        assertTrue(path.startsWith(UploadImageToQNUtils.getCacheImageDir() + "CARD_"));

        // CameraActivity runs from the same request; pressing its shutter finishes it with
        // RESULT_OK.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result is fed back to MainActivity by hand, after which the promise must resolve
        // with the requested output path and the file must exist.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(Arrays.<Object>asList("resolve", path), photo.await());
        assertTrue(new File(path).isFile());

        Answer cancelled = new Answer();
        module(RNIDCardIdentification.class).pushIDCardIdentificationPage("2", "name", cancelled);
        request = shadowOf(activity).getNextStartedActivity();
        assertEquals("IDCardBack", request.getStringExtra("contentType"));
        // A cancelled result with no data makes the promise reject with the module's message.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.<Object>asList("reject", "获取图片失败"), cancelled.await());
    }

    @Test
    public void watermarkedCopyIsWrittenAndAMissingImageRejected() throws Exception {
        File original = image(activity.getFilesDir(), "card.png", 60, 40);
        Answer answer = new Answer();
        // A path with the file: prefix is accepted. The reply is a different file with the
        // original 60×40 size.
        module(RNIDCardIdentification.class).getWaterMarkImageWithPath("file:" + original.getPath(), answer);
        List<Object> result = answer.await();
        assertEquals("resolve", result.get(0));
        String copy = (String) result.get(1);
        assertNotEquals(original.getPath(), copy);
        Bitmap marked = BitmapFactory.decodeFile(copy);
        assertEquals(60, marked.getWidth());
        assertEquals(40, marked.getHeight());

        Answer missing = new Answer();
        // A path that does not exist rejects with the watermark failure message.
        module(RNIDCardIdentification.class).getWaterMarkImageWithPath(original.getPath() + ".gone", missing);
        assertEquals(Arrays.<Object>asList("reject", "添加水印失败"), missing.await());
    }
}
