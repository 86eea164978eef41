// Stub REST server (a stand-in for the app's REST server, written for this project): the files it serves, made in code.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pictures (PNG), documents (PDF), videos, 3D frame zips, 3D model zips and the update APK under
 * /files/..., and plain HTML pages for every path ending in ".html". Each file is built from its
 * name the first time it is asked for; uploaded avatars are kept as they came.
 */
final class Assets {
    static final int FRAMES_360 = 12;
    static final int FRAMES_90 = 6;

    private final Map<String, byte[]> made = new ConcurrentHashMap<>();
    private final Map<String, Http.Part> uploads = new ConcurrentHashMap<>();
    private final byte[] apk;

    Assets(String version) {
        apk = buildApk(version);
    }

    String apkMd5() {
        return md5Hex(apk);
    }

    /** Keeps an uploaded file and returns its path on this server. */
    String storeUpload(String path, Http.Part part) {
        uploads.put(path, part);
        return path;
    }

    /** Size text of a generated file, as the download lists show it. */
    String sizeText(String path) {
        Http.Reply reply = file(path);
        if (reply == null) {
            return "";
        }
        long length = reply.body.length;
        return length < 1024 ? length + " B" : String.format(Locale.ROOT, "%.1f KB", length / 1024.0);
    }

    /** The file at a path like "files/pic/x.png", or null when there is none. */
    Http.Reply file(String path) {
        Http.Part upload = uploads.get(path);
        if (upload != null) {
            return new Http.Reply(200, upload.contentType, upload.data);
        }
        String[] pieces = path.split("/");
        if (pieces.length != 3 || !"files".equals(pieces[0])) {
            return null;
        }
        String kind = pieces[1];
        String name = pieces[2];
        switch (kind) {
            case "pic":
                if (name.endsWith(".png")) {
                    return new Http.Reply(200, "image/png", made.computeIfAbsent(path, p -> picture(stem(name), 240, 180, -1)));
                }
                return null;
            case "doc":
                if (name.endsWith(".pdf")) {
                    return new Http.Reply(200, "application/pdf", made.computeIfAbsent(path, p -> pdf(title(stem(name)), 2 + Math.floorMod(stem(name).hashCode(), 2))));
                }
                return null;
            case "video":
                if (name.endsWith(".mp4")) {
                    return new Http.Reply(200, "video/mp4", made.computeIfAbsent(path, p -> video(stem(name))));
                }
                return null;
            case "3d":
                if (name.endsWith("-360.zip")) {
                    return new Http.Reply(200, "application/zip", made.computeIfAbsent(path, p -> frames(stem(name), FRAMES_360)));
                }
                if (name.endsWith("-90.zip")) {
                    return new Http.Reply(200, "application/zip", made.computeIfAbsent(path, p -> frames(stem(name), FRAMES_90)));
                }
                return null;
            case "model":
                if (name.endsWith(".zip")) {
                    return new Http.Reply(200, "application/zip", made.computeIfAbsent(path, p -> model(stem(name))));
                }
                return null;
            case "app":
                if (name.endsWith(".apk")) {
                    return new Http.Reply(200, "application/vnd.android.package-archive", apk);
                }
                return null;
            default:
                return null;
        }
    }

    /** A plain page for any "*.html" path; extra is HTML put under the heading. */
    static Http.Reply page(String path, String extra) {
        String name = stem(path.substring(path.lastIndexOf('/') + 1));
        String title = title(name);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head>\n<body style=\"font-family:sans-serif;margin:16px\">"
                + "<h1>" + escape(title) + "</h1>\n"
                + (extra == null ? "" : extra + "\n")
                + "<p>This page is served by the stub server in place of the app's web page \"" + escape(name) + "\".</p>\n"
                + "</body></html>\n";
        return new Http.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String stem(String name) {
        String base = name;
        if (base.endsWith("-360.zip")) {
            return base.substring(0, base.length() - "-360.zip".length());
        }
        if (base.endsWith("-90.zip")) {
            return base.substring(0, base.length() - "-90.zip".length());
        }
        int dot = base.lastIndexOf('.');
        return dot > 0 ? base.substring(0, dot) : base;
    }

    /** "user-agreement" -> "User agreement". */
    private static String title(String name) {
        String words = name.replace('-', ' ').replace('_', ' ').trim();
        return words.isEmpty() ? "Page" : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    // ---- PNG -------------------------------------------------------------------------------

    /**
     * A picture whose colour comes from its name: a filled background with a lighter panel. With
     * frame >= 0 a dark bar marks the frame's position, so turning through the frames shows motion.
     */
    static byte[] picture(String name, int width, int height, int frame) {
        float hue = Math.floorMod(name.hashCode(), 360) / 360f;
        int background = hsv(hue, 0.45f, 0.80f);
        int panel = hsv(hue, 0.15f, 0.97f);
        int bar = hsv(hue, 0.70f, 0.35f);
        int barX = frame < 0 ? -1 : (int) ((frame % 24) / 24.0 * width);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inPanel = x > width / 5 && x < width * 4 / 5 && y > height / 5 && y < height * 4 / 5;
                int color = inPanel ? panel : background;
                if (barX >= 0 && Math.abs(x - barX) < Math.max(2, width / 24) && y > height / 8 && y < height * 7 / 8) {
                    color = bar;
                }
                pixels[y * width + x] = color;
            }
        }
        return png(width, height, pixels);
    }

    private static int hsv(float h, float s, float v) {
        float r, g, b;
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        switch (i) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    private static byte[] png(int width, int height, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    int c = rgb[y * width + x];
                    raw.write((c >> 16) & 0xff);
                    raw.write((c >> 8) & 0xff);
                    raw.write(c & 0xff);
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(compressed, new Deflater(9))) {
                deflate.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    // ---- PDF -------------------------------------------------------------------------------

    /** A valid PDF of the given number of pages, each with the title and its page number. */
    static byte[] pdf(String title, int pages) {
        String text = title.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        int fontObject = 3 + pages * 2;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i * 2).append(" 0 R ");
        }
        String[] objects = new String[fontObject];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>";
        for (int i = 0; i < pages; i++) {
            String content = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET\n"
                    + "BT /F1 14 Tf 72 720 Td (Page " + (i + 1) + " of " + pages + ") Tj ET\n"
                    + "0.8 0.85 0.9 rg 72 200 451 440 re f\n";
            objects[2 + i * 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 "
                    + fontObject + " 0 R >> >> /Contents " + (4 + i * 2) + " 0 R >>";
            objects[3 + i * 2] = "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream";
        }
        objects[fontObject - 1] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";

        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- video, zips, apk --------------------------------------------------------------------

    /** A short MP4 container (file type box, a note, an empty media box); no frames to decode. */
    private static byte[] video(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] note = ("Sample video \"" + name + "\" from the stub server").getBytes(StandardCharsets.UTF_8);
        writeInt(out, 24);
        out.writeBytes("ftypisom".getBytes(StandardCharsets.ISO_8859_1));
        writeInt(out, 0x200);
        out.writeBytes("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        writeInt(out, 8 + note.length);
        out.writeBytes("free".getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(note);
        writeInt(out, 8);
        out.writeBytes("mdat".getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** Frames named 1.jpg .. n.jpg; after unzipping the app renames them to the n.jpg.temp that View3DBaseView reads. */
    private static byte[] frames(String name, int count) {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        for (int i = 1; i <= count; i++) {
            entries.put(i + ".jpg", picture(name, 160, 120, (i - 1) * 24 / count));
        }
        return zip(entries);
    }

    /** A 3D model download: a box in Wavefront OBJ text. */
    private static byte[] model(String name) {
        String obj = "# " + name + " (stub server sample)\n"
                + "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\n"
                + "f 1 2 3 4\nf 5 6 7 8\nf 1 2 6 5\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n";
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        entries.put(name + ".obj", obj.getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    private static byte[] buildApk(String version) {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        entries.put("META-INF/STUB.txt", ("Update package " + version + " from the stub server; not installable.\n")
                .getBytes(StandardCharsets.UTF_8));
        entries.put("classes.dex", "dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(0L);
                    zip.putNextEntry(zipEntry);
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
