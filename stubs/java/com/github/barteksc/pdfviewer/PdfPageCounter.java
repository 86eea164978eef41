/*
 * Part of the stand-in for the barteksc Android PDF viewer, which no registry serves: counts the
 * pages of a PDF file by reading its page tree, for when the platform's PdfRenderer can't open it
 * (e.g. on a JVM without the native renderer). The root /Type /Pages dictionary's /Count gives the
 * number; without one, the /Type /Page objects are counted. Compressed object streams (/ObjStm,
 * FlateDecode) are inflated and read too.
 */
package com.github.barteksc.pdfviewer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The real viewer takes a document's page count from Pdfium; this stub works it out from the
 * file's text alone. It uses the largest /Count found in any /Type /Pages dictionary, whether in
 * the raw file or in an inflated object stream. Only if there is none does it count the /Type
 * /Page entries. A file whose page tree has /Count 3 gives 3 even if it holds more /Page objects.
 */
final class PdfPageCounter {
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z0-9])");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern LENGTH = Pattern.compile("/Length\\s+(\\d+)(?!\\s+\\d+\\s+R)");

    private PdfPageCounter() {
    }

    static int countPages(File file) throws IOException {
        String raw = new String(readAll(file), StandardCharsets.ISO_8859_1);
        int header = raw.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("Not a PDF file: " + file.getName());
        }
        List<String> parts = new ArrayList<String>();
        parts.add(raw);
        parts.addAll(inflateObjectStreams(raw));

        int rootCount = 0;
        for (String part : parts) {
            Matcher m = PAGES.matcher(part);
            while (m.find()) {
                String dict = enclosingDictionary(part, m.start());
                Matcher c = COUNT.matcher(dict);
                if (c.find()) {
                    rootCount = Math.max(rootCount, Integer.parseInt(c.group(1)));
                }
            }
        }
        if (rootCount > 0) {
            return rootCount;
        }
        int leaves = 0;
        for (String part : parts) {
            Matcher m = PAGE.matcher(part);
            while (m.find()) {
                leaves++;
            }
        }
        if (leaves == 0) {
            throw new IOException("No pages found in " + file.getName());
        }
        return leaves;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, Math.min(file.length(), Integer.MAX_VALUE - 8)));
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The text of the << ... >> dictionary around index at (the whole text if none). */
    private static String enclosingDictionary(String s, int at) {
        int depth = 0;
        int start = -1;
        for (int i = at - 1; i > 0; i--) {
            if (s.charAt(i) == '>' && s.charAt(i - 1) == '>') {
                depth++;
                i--;
            } else if (s.charAt(i) == '<' && s.charAt(i - 1) == '<') {
                if (depth == 0) {
                    start = i - 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return s.substring(Math.max(0, at - 200), Math.min(s.length(), at + 200));
        }
        depth = 0;
        for (int i = start + 2; i < s.length() - 1; i++) {
            if (s.charAt(i) == '<' && s.charAt(i + 1) == '<') {
                depth++;
                i++;
            } else if (s.charAt(i) == '>' && s.charAt(i + 1) == '>') {
                if (depth == 0) {
                    return s.substring(start, i + 2);
                }
                depth--;
                i++;
            }
        }
        return s.substring(start);
    }

    /** Inflated contents of the FlateDecode object streams, where page objects may be stored. */
    private static List<String> inflateObjectStreams(String s) {
        List<String> result = new ArrayList<String>();
        int from = 0;
        while (true) {
            int streamAt = s.indexOf("stream", from);
            if (streamAt < 0) {
                break;
            }
            from = streamAt + 6;
            if (streamAt >= 3 && s.startsWith("end", streamAt - 3)) {
                continue;
            }
            int objAt = s.lastIndexOf(" obj", streamAt);
            if (objAt < 0) {
                continue;
            }
            String dict = s.substring(objAt, streamAt);
            if (!dict.contains("/ObjStm") || !dict.contains("/FlateDecode")) {
                continue;
            }
            int dataStart = streamAt + 6;
            if (dataStart < s.length() && s.charAt(dataStart) == '\r') {
                dataStart++;
            }
            if (dataStart < s.length() && s.charAt(dataStart) == '\n') {
                dataStart++;
            }
            int dataEnd;
            Matcher length = LENGTH.matcher(dict);
            if (length.find()) {
                dataEnd = Math.min(s.length(), dataStart + Integer.parseInt(length.group(1)));
            } else {
                dataEnd = s.indexOf("endstream", dataStart);
                if (dataEnd < 0) {
                    dataEnd = s.length();
                }
            }
            String inflated = inflate(s.substring(dataStart, dataEnd).getBytes(StandardCharsets.ISO_8859_1));
            if (inflated != null) {
                result.add(inflated);
            }
            from = dataEnd;
        }
        return result;
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buffer = new byte[16 * 1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
