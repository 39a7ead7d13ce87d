package edu.cmu.casos.sorascs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers for the templates and settings read from the class path.
 */
public class IOUtilities {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public String convertStreamToString(InputStream in) throws IOException {
        // Decoding happens only once all bytes are in, so a multi-byte UTF-8 character split
        // across two reads still comes out whole.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops when read returns 0 or -1. A read into a non-empty buffer blocks until data
            // arrives, so in practice this loop ends only at end of stream.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The caller's stream is closed even when reading fails.
            in.close();
        }
    }
}
