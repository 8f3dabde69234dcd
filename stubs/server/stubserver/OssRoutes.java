// Backend stand-in: Aliyun OSS for common/utils/oss (the STS token of OSSAuthCredentialsProvider, and the SDK's
// object requests; with an IP endpoint the SDK puts the bucket first in the path, with a named one (the app's, and
// localhost here) it does not). Objects are kept in memory.
package stubserver;

import static stubserver.State.str;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class OssRoutes {

    static final String BUCKET = "app-file-data-01";
    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[i] = c;
        }
    }

    public static void register(StubServer s) {
        s.on("service/osstoken", req -> {
            JsonObject token = new JsonObject();
            token.addProperty("StatusCode", 200);
            String ak = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            token.addProperty("AccessKeyId", ak);
            token.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("SecurityToken", securityToken(ak));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            token.addProperty("Expiration", utc.format(new Date(System.currentTimeMillis() + 3600_000L)));
            return StubServer.json(token);
        });
        s.on(BUCKET + "/*", OssRoutes::object);
        s.on("user_task_img/*", OssRoutes::object);
        s.on("user_face_img/*", OssRoutes::object);
    }

    /** The STS token that goes with an access key id (so a token stays valid across State.reset). */
    private static String securityToken(String ak) {
        return StubServer.sign(java.util.Collections.singletonMap("sts", ak));
    }

    private static String header(Req req, String name) {
        for (Map.Entry<String, List<String>> e : req.headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return "";
    }

    private static synchronized Reply object(Req req) throws Exception {
        State st = req.state();
        String key = req.path.startsWith(BUCKET + "/") ? req.path.substring(BUCKET.length() + 1) : req.path;
        String ak = header(req, "Authorization").replaceFirst("^OSS ([^:]+):.*$", "$1");
        if (!header(req, "x-oss-security-token").equals(securityToken(ak))) {
            return error(403, "InvalidAccessKeyId", "The security token you provided is invalid.");
        }
        String uploadId = req.param("uploadId");
        JsonObject upload = st.find("ossUploads", "uploadId", uploadId);
        if (req.method.equals("POST") && req.params.containsKey("uploads")) {
            upload = new JsonObject();
            upload.addProperty("uploadId", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
            upload.addProperty("key", key);
            upload.add("parts", new JsonObject());
            st.insert("ossUploads", upload);
            return xml(200, "InitiateMultipartUploadResult", "<Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>"
                    + str(upload, "uploadId") + "</UploadId>");
        } else if (!uploadId.isEmpty() && upload == null) {
            return error(404, "NoSuchUpload", "The specified upload does not exist.");
        } else if (req.method.equals("PUT") && upload != null) {
            upload.getAsJsonObject("parts").addProperty(String.valueOf(req.intParam("partNumber", 1)), Base64.getEncoder().encodeToString(req.body));
            return stamp(new Reply(200, "application/xml", new byte[0]), req.body);
        } else if (req.method.equals("POST") && upload != null) {
            TreeMap<Integer, byte[]> parts = new TreeMap<>();
            upload.getAsJsonObject("parts").entrySet().forEach(e -> parts.put(Integer.parseInt(e.getKey()), Base64.getDecoder().decode(e.getValue().getAsString())));
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            for (byte[] part : parts.values()) {
                all.write(part);
            }
            st.table("ossUploads").remove(upload);
            JsonObject obj = store(st, key, all.toByteArray());
            return stamp(xml(200, "CompleteMultipartUploadResult", "<Location>" + req.server.baseUrl() + "/" + req.path + "</Location><Bucket>"
                    + BUCKET + "</Bucket><Key>" + key + "</Key><ETag>&quot;" + str(obj, "etag") + "&quot;</ETag>"), all.toByteArray());
        } else if (req.method.equals("DELETE") && upload != null) {
            st.table("ossUploads").remove(upload);
            return stamp(new Reply(204, "application/xml", new byte[0]), null);
        } else if (req.method.equals("PUT")) {
            store(st, key, req.body);
            return stamp(new Reply(200, "application/xml", new byte[0]), req.body);
        } else if (req.method.equals("DELETE")) {
            st.table("ossObjects").removeIf(o -> str(o, "key").equals(key));
            return stamp(new Reply(204, "application/xml", new byte[0]), null);
        }
        Reply got = download(st, key);
        return got != null ? got : error(404, "NoSuchKey", "The specified key does not exist.");
    }

    private static JsonObject store(State st, String key, byte[] data) {
        st.table("ossObjects").removeIf(o -> str(o, "key").equals(key));
        JsonObject obj = new JsonObject();
        obj.addProperty("key", key);
        obj.addProperty("type", key.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : key.matches("(?i).*\\.png$") ? "image/png" : "application/octet-stream");
        obj.addProperty("data", Base64.getEncoder().encodeToString(data));
        obj.addProperty("etag", md5(data));
        return st.insert("ossObjects", obj);
    }

    /** The stored object of key (with or without the bucket in front), or null. */
    static Reply download(State st, String key) {
        JsonObject obj = st.find("ossObjects", "key", key.startsWith(BUCKET + "/") ? key.substring(BUCKET.length() + 1) : key);
        if (obj == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(str(obj, "data"));
        return stamp(new Reply(200, str(obj, "type"), data), data);
    }

    /** Adds the request id, and the CRC-64/ECMA of body when there is one (the SDK compares it with its own). */
    private static Reply stamp(Reply reply, byte[] body) {
        reply.header("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
        if (body != null) {
            long crc = -1;
            for (byte b : body) {
                crc = CRC_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
            }
            reply.header("x-oss-hash-crc64ecma", Long.toUnsignedString(~crc)).header("ETag", "\"" + md5(body) + "\"");
        }
        return reply;
    }

    private static String md5(byte[] data) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 0xff));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return hex.toString();
    }

    private static Reply xml(int status, String root, String inner) {
        return new Reply(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + inner + "</" + root + ">")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code, String message) {
        return stamp(xml(status, "Error", "<Code>" + code + "</Code><Message>" + message + "</Message><RequestId>stub</RequestId><HostId>"
                + BUCKET + "</HostId>"), null);
    }
}
