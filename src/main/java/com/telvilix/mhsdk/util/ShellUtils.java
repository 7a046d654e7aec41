/*
 * Starts a shell process, feeds it one command on standard input and collects the combined output
 * and the exit code into a CommandResult. When starting, writing or waiting fails, it logs the
 * error and returns exit code -1.
 */
package com.telvilix.mhsdk.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Runs shell commands and waits for them (blocking: call off the main thread).
 */
public class ShellUtils {

    public static class CommandResult {
        /** Exit code of the shell; -1 when it could not be run. */
        public final int exitCode;
        /** Standard output and error together; null when the shell could not be run. */
        public final String output;

        CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /**
     * Runs the command in "sh", or in "su" when root is true, and returns its exit code and
     * output.
     */
    public static CommandResult exec2(String command, boolean root) {
        Process process = null;
        try {
            // Merging standard error into standard output leaves one stream to drain, so the
            // process cannot block on a full, unread error pipe.
            process = new ProcessBuilder(root ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            // The trailing "exit" ends the shell after the command, so its output reaches
            // end-of-file and the read below returns.
            os.write((command + "\nexit\n").getBytes(Charset.defaultCharset()));
            os.flush();
            os.close();
            // Output is read to the end before waitFor, since a process can stall when nobody
            // empties its output pipe.
            byte[] bytes = StreamUtil.readBytes(process.getInputStream());
            int exitCode = process.waitFor();
            return new CommandResult(exitCode, bytes == null ? null : new String(bytes, Charset.defaultCharset()));
        } catch (IOException | InterruptedException e) {
            MxLog.warn("exec failed:", command, e.toString());
            return new CommandResult(-1, null);
        } finally {
            if (process != null) {
                // Runs on every path, so the process is released even after an exception.
                process.destroy();
            }
        }
    }
}
