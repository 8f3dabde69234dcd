// Backend stand-in: app downloads (download/<name>.apk, the APKs of the download manager and the update check). Each
// is made for its request: a zip whose binary AndroidManifest.xml names the package <name> when that is a package
// name, else the app of the update check (seed "version"), padded with data so a download shows progress. A Range
// request gets the rest (a resumed download); every reply waits halfway on this class's lock, which a test may hold.
package stubserver;

import static stubserver.State.str;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

public class DownloadRoutes {

    static final int PADDING = 512 * 1024;

    public static void register(StubServer s) {
        s.on("download/*", DownloadRoutes::apk);
    }

    private static Reply apk(Req req) throws Exception {
        String name = req.path.substring("download/".length()).replaceFirst("\\.apk$", "");
        String pkg = name.matches("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+") ? name
                : str(req.state().settings.getAsJsonObject("version"), "packname");
        byte[] apk = apk(pkg);
        String range = req.headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("Range"))
                .map(e -> e.getValue().get(0)).findFirst().orElse("");
        int from = range.matches("(?i)bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from >= apk.length) {
            return new Reply(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + apk.length);
        }
        byte[] body = java.util.Arrays.copyOfRange(apk, from, apk.length);
        Reply reply = new Reply(from > 0 ? 206 : 200, "application/vnd.android.package-archive", body).header("Accept-Ranges", "bytes");
        if (from > 0) {
            reply.header("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        reply.halfway = () -> {
            synchronized (DownloadRoutes.class) {
                // only waits for a test that holds the lock
            }
        };
        return reply;
    }

    /** The same bytes for the same package: the manifest and padding from a seed of the name. */
    public static byte[] apk(String pkg) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] padding = new byte[PADDING];
            new Random(pkg.hashCode()).nextBytes(padding);
            CRC32 crc = new CRC32();
            crc.update(padding);
            ZipEntry data = new ZipEntry("assets/data.bin");
            data.setMethod(ZipEntry.STORED);
            data.setSize(padding.length);
            data.setCrc(crc.getValue());
            data.setTime(0);
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            manifest.setTime(0);
            zip.putNextEntry(manifest);
            zip.write(manifest(pkg));
            zip.putNextEntry(data);
            zip.write(padding);
        }
        return bytes.toByteArray();
    }

    /** A binary XML <manifest package="pkg"/>. */
    static byte[] manifest(String pkg) {
        String[] strings = {"package", "manifest", pkg};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = pool.size();
            short16(pool, strings[i].length());
            pool.writeBytes(strings[i].getBytes(StandardCharsets.UTF_16LE));
            short16(pool, 0);
        }
        while (pool.size() % 4 != 0) {
            pool.write(0);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int poolHeader = 28 + 4 * strings.length;
        chunk(body, 0x0001, 28, poolHeader + pool.size());
        int32(body, strings.length);
        int32(body, 0);
        int32(body, 0);
        int32(body, poolHeader);
        int32(body, 0);
        for (int offset : offsets) {
            int32(body, offset);
        }
        body.writeBytes(pool.toByteArray());
        chunk(body, 0x0102, 16, 56);
        int32(body, 1);
        int32(body, -1);
        int32(body, -1);
        int32(body, 1);
        short16(body, 20);
        short16(body, 20);
        short16(body, 1);
        short16(body, 0);
        short16(body, 0);
        short16(body, 0);
        int32(body, -1);
        int32(body, 0);
        int32(body, 2);
        short16(body, 8);
        body.write(0);
        body.write(0x03);
        int32(body, 2);
        chunk(body, 0x0103, 16, 24);
        int32(body, 1);
        int32(body, -1);
        int32(body, -1);
        int32(body, 1);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        chunk(xml, 0x0003, 8, 8 + body.size());
        xml.writeBytes(body.toByteArray());
        return xml.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, int type, int headerSize, int size) {
        short16(out, type);
        short16(out, headerSize);
        int32(out, size);
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        short16(out, value & 0xffff);
        short16(out, (value >>> 16) & 0xffff);
    }
}
