package com.alsavo.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class DDStreamUtil {

    /** Reads the whole stream as UTF-8 text and closes it; "" on failure. */
    public static String readStream(InputStream in) {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // copy closes in even when it fails.
            copy(in, out);
            // Decoding happens after the whole read, so a character split across buffers stays
            // intact.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // A read error gives "", the same as an empty stream.
            return "";
        }
    }

    /** Writes all of in to out, then closes in (out stays open). */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // in is closed even when a read or write fails.
            in.close();
        }
    }
}
