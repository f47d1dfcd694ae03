// Stand-in (stub server) for the outside services: logos, posters and backgrounds as tiny generated PNGs.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** /images/<kind>/<id>.png for the items of the data: a two-tone picture whose colours follow the name. */
final class Images {
    static final String PATH = "/images/";

    private Images() {
    }

    static String url(String base, String kind, String id) {
        return base + PATH + kind + "/" + id + ".png";
    }

    static void handle(StubData data, StubServer.Request req) throws IOException {
        String[] seg = req.path.substring(PATH.length()).split("/");
        if (seg.length != 2 || !seg[1].endsWith(".png") || !data.hasImage(seg[0], seg[1].substring(0, seg[1].length() - 4))) {
            req.notFound();
            return;
        }
        int w, h;
        switch (seg[0]) {
            case "logo":
                w = 64;
                h = 64;
                break;
            case "poster":
                w = 60;
                h = 90;
                break;
            default:
                w = 160;
                h = 90;
        }
        // Each image is a generated two-band picture at a fixed size for its kind, coloured from
        // the hash of the kind and file name, rather than the real artwork a logo or poster host
        // would return.
        req.send(200, "image/png", png(w, h, (seg[0] + "/" + seg[1]).hashCode()));
    }

    private static byte[] png(int w, int h, int seed) throws IOException {
        int[] dark = {40 + (seed & 0x7F), 40 + (seed >> 8 & 0x7F), 40 + (seed >> 16 & 0x7F)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = y > h / 3 && y < h * 2 / 3;
                    for (int c = 0; c < 3; c++) {
                        z.write(band ? 255 - dark[c] / 2 : dark[c]);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        d.writeInt(body.length);
        d.write(name);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
