/*
 * Adds tasks to the TaskQueue singleton and waits for their listener, idling the main looper while
 * it waits. In the first test the local server answers its first hit with a "500" reply and later
 * hits with "saved". The listener must then hear a failure followed by a success, with two hits in
 * all. The second test queues an image upload of a small temporary file and expects a single
 * success.
 */
package com.zalsalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalsalio.bean.GeneralRequestTaskBean;
import com.zalsalio.bean.TaskBean;
import com.zalsalio.bean.UploadImgTaskBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    /**
     * A StringBuffer is used because it is synchronized, and listener callbacks may arrive on
     * threads other than the test thread.
     */
    private final StringBuffer log = new StringBuffer();

    @Test
    public void failedTaskIsRetriedUntilItSucceeds() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // try-with-resources closes the server once run returns, and the log and hit count are
        // checked after that.
        try (BackendServer backend = new BackendServer(0)) {
            backend.route("task/report", new BackendServer.Handler() {
                @Override
                public Object handle(BackendServer.Call call) {
                    // The first hit gets the "500" reply and every later hit gets "saved", so a
                    // queue that did not retry would log only "failed;".
                    return hits.incrementAndGet() == 1 ? new BackendServer.Reply("500", "busy", null) : "saved";
                }
            });
            GeneralRequestTaskBean request = new GeneralRequestTaskBean();
            request.url = backend.url() + "/api/task/report";
            request.json = "{\"state\":2}";
            run(request);
        }
        assertEquals("failed;ok;", log.toString());
        assertEquals(2, hits.get());
    }

    @Test
    public void imageTaskGoesToTheUploadWorker() throws Exception {
        UploadImgTaskBean upload = new UploadImgTaskBean();
        upload.file = File.createTempFile("task", ".png");
        Files.write(upload.file.toPath(), new byte[]{1, 2, 3});
        upload.token = "token";
        run(upload);
        assertEquals("ok;", log.toString());
    }

    /**
     * Only onSuccess counts the latch down, so a failure logs and the wait goes on. The wait runs
     * at most 500 rounds of 20 ms, about ten seconds, idling the main looper each round so work
     * posted there runs. It stops early once the latch reaches zero.
     */
    private void run(TaskBean task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        task.listener = new TaskExcuteResultListener() {
            @Override
            public void onSuccess() {
                log.append("ok;");
                done.countDown();
            }

            @Override
            public void onfailed(Exception e) {
                log.append("failed;");
            }
        };
        TaskQueue.getInstance().add(task);
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
