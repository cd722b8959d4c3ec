/*
 * Stand-in for the face recognition server and the user-update endpoint the face enrolment screen
 * reaches through the URLs JavaScript passes (faceRecongnizeUrl + "face_import", updateUserInfoUrl).
 * It adds two routes to a BackendServer:
 *
 *   FaceBackend faces = FaceBackend.install(backend);   // faceRecongnizeUrl = backend.url() + "/face/", updateUserInfoUrl = backend.url() + "/user/update"
 *
 * face_import, JSON {id, pic: Base64 JPEG}, answers a plain FaceResponse {md5, result, reason, reason_type}:
 * "0" the picture is stored for the id (md5 = its MD5 hex); "1" + result true once the id already holds
 * ENROLLED pictures (the face is verified); "8" the same picture again; "7" not a JPEG. No id = an error.
 * update, form {token, faceUrl, sign, appKey, ttid, v, id?}: records faceUrl (a stored picture's md5) for
 * the student id, or for the token's user without one.
 */
package stubs.server;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FaceBackend {

    static final int ENROLLED = 20;

    private final Map<String, Set<String>> pictures = new HashMap<String, Set<String>>();
    private final Map<String, String> faceUrls = new HashMap<String, String>();

    public static FaceBackend install(BackendServer backend) {
        final FaceBackend faces = new FaceBackend();
        backend.route("face_import", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                return new BackendServer.Raw(new Gson().toJson(faces.importFace(call.param("id"), call.param("pic"))));
            }
        });
        backend.route("update", new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) {
                return faces.update(call.param("token"), call.param("faceUrl"), call.param("id"));
            }
        });
        return faces;
    }

    /** The faceUrl recorded for a student id or a user's token, null before an update. */
    public synchronized String faceUrl(String who) {
        return faceUrls.get(who);
    }

    private synchronized Map<String, String> importFace(String id, String pic) throws Exception {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id required");
        }
        byte[] jpeg = Base64.getDecoder().decode(pic);
        Map<String, String> reply = new LinkedHashMap<String, String>();
        Set<String> stored = pictures.get(id);
        if (stored == null) {
            pictures.put(id, stored = new HashSet<String>());
        }
        String md5 = md5(jpeg);
        if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            reply.put("reason_type", "7");
            reply.put("reason", "not a JPEG picture");
        } else if (stored.size() >= ENROLLED) {
            reply.put("md5", md5);
            reply.put("result", "true");
            reply.put("reason_type", "1");
        } else if (!stored.add(md5)) {
            reply.put("reason_type", "8");
            reply.put("reason", "same picture again");
        } else {
            reply.put("md5", md5);
            reply.put("reason_type", "0");
        }
        return reply;
    }

    private synchronized String update(String token, String faceUrl, String id) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token required");
        }
        for (Set<String> stored : pictures.values()) {
            if (stored.contains(faceUrl)) {
                faceUrls.put(id != null ? id : token, faceUrl);
                return faceUrl;
            }
        }
        throw new IllegalArgumentException("unknown faceUrl " + faceUrl);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
