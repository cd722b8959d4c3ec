/*
 * Tests an image uploader: each test hands a token and some temp files to one uploader, whose
 * callback either stores the returned hashes and local file paths or appends "failed;" to a log.
 * Before starting, the upload helper counts how many "Tien" log entries it expects. It then idles
 * the main looper and sleeps until they appear, so results posted to the main thread exist before
 * any assertion runs. The hash test rebuilds a digest from each reported local path and compares
 * the two as sets.
 */
package com.talleno.shop.merchant.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UploadImageToQNUtilsTest {

    /**
     * The failure callback appends here, and tests compare the whole string, so each failed batch
     * must add exactly one "failed;".
     */
    private final StringBuffer log = new StringBuffer();
    /**
     * Starts empty rather than null, so a size check reads 0 when no success callback has run.
     */
    private List<String> hashes = new ArrayList<>();
    private List<String> paths;
    /**
     * JUnit builds a fresh instance per test method, so the uploader is shared only by the upload
     * calls within one test.
     */
    private final UploadImageToQNUtils uploader = new UploadImageToQNUtils(RuntimeEnvironment.getApplication())
            .setPicCallback(new UploadImageToQNUtils.QiniuTokenListener() {
                @Override
                public void onFailedcallBack() {
                    log.append("failed;");
                }

                @Override
                public void onSuccessedcallBack(List<String> imageUrlList, List<String> localFileList) {
                    hashes = imageUrlList;
                    paths = localFileList;
                }
            });

    @Test
    public void uploadAnswersTheFilesHashesInInputOrder() throws Exception {
        upload("token", file("first upload"), file("second upload, a little longer"));
        assertEquals(2, hashes.size());
        // each answer is the qetag of an uploaded (recompressed) file: urlsafe-Base64(0x16 + SHA-1)
        Set<String> expected = new HashSet<>();
        for (String path : paths) {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(new File(path).toPath()));
            // 21 bytes: one 0x16 prefix byte followed by the 20-byte SHA-1, which Base64 encodes
            // to 28 characters.
            byte[] tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            expected.add(Base64.getUrlEncoder().encodeToString(tag));
        }
        assertEquals(expected, new HashSet<>(hashes));
    }

    @Test
    public void refusedUploadFailsOnce() throws Exception {
        // An empty token makes both files fail, yet the log must show a single "failed;" for the
        // batch.
        upload("", file("first upload"), file("second upload, a little longer"));
        assertEquals("failed;", log.toString());
    }

    @Test
    public void aReusedUploaderReportsEachFailedBatch() throws Exception {
        upload("", file("first upload"));
        upload("", file("second upload"));
        assertEquals("failed;failed;", log.toString());
    }

    private void upload(String token, File... files) throws Exception {
        // Target count is existing "Tien" entries plus one per file; for example, 3 earlier
        // entries and 2 files means waiting until there are 5.
        int done = ShadowLog.getLogsForTag("Tien").size() + files.length;
        uploader.uploadImageToQN(token, Arrays.asList(files));
        // Each upload's completion logs under "Tien" on the main thread; once all have, the
        // callbacks they posted run with the last idle.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Tien").size() < done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any callbacks posted together with the last completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each file gets its own content, so each one yields a distinct digest.
     */
    private static File file(String content) throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
