/*
 * Stand-in for the Qiniu Android SDK's uploader (com.qiniu.android.storage.UploadManager):
 * instead of the Qiniu cloud it stores the file in a local folder (qiniu-store under java.io.tmpdir)
 * and answers {"hash": qetag, "key": key} like the cloud does, where qetag is Qiniu's content hash:
 * the SHA-1 of each 4 MiB block; one block gives urlsafe-Base64(0x16 + SHA-1), more blocks
 * urlsafe-Base64(0x96 + SHA-1 of the blocks' SHA-1s). A null key stores under the hash.
 * The upload runs on its own thread; complete is called on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;

public final class UploadManager {

    private static final int BLOCK = 4 * 1024 * 1024;
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "qiniu-store");

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String k = key;
                ResponseInfo info;
                JSONObject response = null;
                if (token == null || token.isEmpty()) {
                    info = new ResponseInfo(401, "no upload token");
                } else {
                    try {
                        String hash = qetag(file);
                        if (k == null) {
                            k = hash;
                        }
                        STORE.mkdirs();
                        // Copied aside, then renamed into place: puts of one key at the same time
                        // (this or another process) each succeed, as the cloud lets them.
                        Path part = Files.createTempFile(STORE.toPath(), "upload", ".part");
                        Files.copy(file.toPath(), part, StandardCopyOption.REPLACE_EXISTING);
                        Files.move(part, new File(STORE, k).toPath(), StandardCopyOption.ATOMIC_MOVE);
                        response = new JSONObject().put("hash", hash).put("key", k);
                        info = new ResponseInfo(200, null);
                    } catch (Exception e) {
                        info = new ResponseInfo(-4, "file unreadable: " + e.getMessage());
                    }
                }
                final String fk = k;
                final ResponseInfo fi = info;
                final JSONObject fr = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(fk, fi, fr);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    static String qetag(File file) throws Exception {
        ByteArrayOutputStream sha1s = new ByteArrayOutputStream();
        int blocks = 0;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[BLOCK];
            do {
                int n = 0;
                for (int r; n < BLOCK && (r = in.read(buf, n, BLOCK - n)) > 0; ) {
                    n += r;
                }
                if (n == 0 && blocks > 0) {
                    break;
                }
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(buf, 0, n);
                sha1s.write(sha1.digest());
                blocks++;
                if (n < BLOCK) {
                    break;
                }
            } while (true);
        } finally {
            in.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (blocks == 1) {
            out.write(0x16);
            out.write(sha1s.toByteArray());
        } else {
            out.write(0x96);
            out.write(MessageDigest.getInstance("SHA-1").digest(sha1s.toByteArray()));
        }
        return Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }
}
