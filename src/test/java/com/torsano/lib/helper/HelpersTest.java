/*
 * Runs separate helpers against the Robolectric application context, one test each. The tests
 * cover ACache, SpfUtils, BroadcastHelper, SafeHandler, ThreadPoolManager, RSA_Encrypt, the app
 * assets, SecurityUtils and PhoneListener. Callbacks write to the shared log, which the tests then
 * compare with the expected sequence. JUnit makes a new instance per test, so the log always
 * starts empty.
 */
package com.torsano.lib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torsano.lib.phonestate.IPhoneStateListener;
import com.torsano.lib.phonestate.PhoneListener;
import com.torsano.lib.pool.ThreadPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Appended to by receivers, handlers and phone callbacks, then compared as a whole.
     */
    private final StringBuilder log = new StringBuilder();

    @Test
    public void cacheSurvivesANewInstance() {
        // Every step calls ACache.get again. A removed boolean falls back to the given default
        // false, and a key that was never stored reads as null.
        ACache.get(context).put("config", "v1");
        ACache.get(context).put("registered", true);
        assertEquals("v1", ACache.get(context).getAsObject("config"));
        assertTrue(ACache.get(context).getAsBoolean("registered", false));
        ACache.get(context).remove("registered");
        assertFalse(ACache.get(context).getAsBoolean("registered", false));
        assertNull(ACache.get(context).getAsObject("missing"));
    }

    @Test
    public void preferencePutOfNullRemovesTheValue() {
        SpfUtils spf = SpfUtils.getInstance(context);
        spf.put("host", "http://127.0.0.1:1");
        // A null put removes the key instead of storing a null value, so contains reports false.
        spf.put("host", null);
        assertFalse(spf.contains("host"));
    }

    @Test
    public void localBroadcastReachesLocalReceiversUntilUnregistered() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                log.append(intent.getAction()).append(';');
            }
        };
        // Registration and both sends pass true. The first broadcast is delivered once the looper
        // idles, and the one after unregistering is not, so the log holds exactly one "calling;".
        BroadcastHelper.registerReceiver(context, receiver, new IntentFilter("calling"), true);
        BroadcastHelper.sendBroadcast(context, new Intent("calling"), true);
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastHelper.unregisterReceiver(context, receiver);
        BroadcastHelper.sendBroadcast(context, new Intent("calling"), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("calling;", log.toString());
    }

    @Test
    public void safeHandlerActsOnlyWhileItsOwnerLives() throws Exception {
        // Nothing keeps this owner reachable. The loop requests GC up to 20 times, 10 ms apart,
        // until getObj returns null, and the queued message 1 must then log nothing.
        SafeHandler<Object> handler = handlerFor(new Object());
        handler.sendEmptyMessage(1);
        for (int i = 0; i < 20 && handler.getObj() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", log.toString());

        // This owner is held in a local, and message 2 must reach handlerMessageAction, so the log
        // becomes "2".
        Object owner = new Object();
        handlerFor(owner).sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", log.toString());
    }

    private SafeHandler<Object> handlerFor(Object owner) {
        return new SafeHandler<Object>(owner) {
            @Override
            public void handlerMessageAction(Message msg) {
                log.append(msg.what);
            }
        };
    }

    @Test
    public void poolRunsTasksOffTheCallingThread() throws Exception {
        // A one-slot queue carries the worker's thread back. poll waits up to five seconds for it,
        // and the thread must differ from the test thread.
        final BlockingQueue<Thread> ran = new ArrayBlockingQueue<>(1);
        ThreadPoolManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        });
        assertNotEquals(Thread.currentThread(), ran.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void rsaRoundTripWithThePrivateKeyInTheFilesFolder() throws Exception {
        // The key is copied from the test resources next to this class into the app's files
        // directory before encryption. REPLACE_EXISTING lets a rerun overwrite the copy. The test
        // expects the ciphertext to differ from the input and to decrypt back to it.
        Files.copy(getClass().getResourceAsStream("private_key.pem"),
                new File(context.getFilesDir(), "private_key.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String secret = RSA_Encrypt.encrypt("13800000000", context);
        assertNotEquals("13800000000", secret);
        assertEquals("13800000000", RSA_Encrypt.decrypt(secret, context));
    }

    @Test
    public void appAssetsHoldNoPrivateKey() throws Exception {
        // Lists the root of the assets. Each ".pem" file is read whole, since the "\\A" delimiter
        // makes next() return everything, and the failure message names the file that holds
        // "PRIVATE KEY".
        for (String name : context.getAssets().list("")) {
            if (name.endsWith(".pem")) {
                Scanner pem = new Scanner(context.getAssets().open(name)).useDelimiter("\\A");
                assertFalse(name, pem.next().contains("PRIVATE KEY"));
            }
        }
    }

    @Test
    public void signatureIgnoresOrderAndTakesNullAsEmpty() {
        // Map a holds v as null and map b holds v as "". With the same second argument 1 they must
        // sign alike, and changing that argument to 2 must change the signature.
        Map<String, String> a = new HashMap<>();
        a.put("v", null);
        a.put("a", "1");
        Map<String, String> b = new HashMap<>();
        b.put("a", "1");
        b.put("v", "");
        assertEquals(SecurityUtils.signParams(a, 1), SecurityUtils.signParams(b, 1));
        assertNotEquals(SecurityUtils.signParams(a, 1), SecurityUtils.signParams(b, 2));
    }

    @Test
    public void phoneListenerReportsCallStates() {
        // The test drives ringing with number "1", then off-hook, then idle. The callbacks must
        // log ringing, offhook and hangup in that order. endsWith allows for any callback that
        // comes before these three, such as one on registration.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneListener listener = new PhoneListener();
        IPhoneStateListener states = new IPhoneStateListener() {
            public void onPhoneHangup() { log.append("hangup;"); }
            public void onPhoneRinging() { log.append("ringing;"); }
            public void onPhoneOffHook() { log.append("offhook;"); }
        };
        listener.addListener(states);
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(log.toString(), log.toString().endsWith("ringing;offhook;hangup;"));
    }
}
