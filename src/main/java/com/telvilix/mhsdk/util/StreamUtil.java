/*
 * Reads a stream fully into memory, or copies it into a file up to a byte limit, using 8 KB
 * buffers. On every path each method closes the given input stream and anything it opened itself.
 * An IOException is logged and reported as null or -1.
 */
package com.telvilix.mhsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading streams to the end. Both methods close the input stream.
 */
public class StreamUtil {

    /**
     * @return all bytes of the stream, or null when reading fails
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty stream gives a zero-length array, not null.
            return out.toByteArray();
        } catch (IOException e) {
            MxLog.error(null, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the stream to the file, replacing it, stopping after maxBytes bytes.
     *
     * @return the number of bytes written, or -1 when the copy fails
     */
    public static long copyToFile(InputStream in, String path, int maxBytes) {
        if (in == null) {
            return -1;
        }
        File parent = new File(path).getParentFile();
        // Missing parent directories are created first so that the FileOutputStream can open the
        // file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        long total = 0;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            // Each read asks only for the bytes still allowed: with maxBytes 10000 the reads
            // request 8192, then 1808, and the loop stops even if the stream has more. With
            // maxBytes 0 or less nothing is read and an empty file is left.
            while (total < maxBytes && (n = in.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - total))) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            return total;
        } catch (IOException e) {
            MxLog.error(null, e);
            // A partly written file stays on disk.
            return -1;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MxLog.error(null, e);
            }
        }
    }
}
