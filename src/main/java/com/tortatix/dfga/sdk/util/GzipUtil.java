package com.tortatix.dfga.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of a request body.
 */
public final class GzipUtil {

    /**
     * @return the UTF-8 bytes of text, gzipped; null on failure
     */
    public static byte[] compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, so out is read only after the try block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error(e.toString());
            // On failure callers get null, not partial bytes.
            return null;
        }
        return out.toByteArray();
    }
}
