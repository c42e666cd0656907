package com.pribevel.wechatrestore.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs one shell command and collects its exit status and output.
 */
public class ShellUtils {

    public static class CommandResult {
        /**
         * Exit status; 0 means success, -1 means the shell could not be run.
         */
        public int result;
        /**
         * Standard output, lines joined with "\n"; "" when there was none.
         */
        public String successMsg;
        /**
         * Standard error, in the same form.
         */
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Runs command with "sh -c", or "su -c" when isRoot, and waits for it to end.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{isRoot ? "su" : "sh", "-c", command});
            // Closing stdin at once gives the command end of input instead of leaving it waiting
            // for more.
            process.getOutputStream().close();
            final InputStream errorStream = process.getErrorStream();
            final String[] error = new String[]{""};
            // stderr is drained on its own thread so a full pipe cannot block the command.
            Thread errorReader = new Thread(() -> error[0] = readLines(errorStream));
            errorReader.start();
            // stdout is read to the end before waitFor, so a command with a lot of output cannot
            // fill the pipe and stall.
            String output = readLines(process.getInputStream());
            int result = process.waitFor();
            // join makes sure error[0] is complete and visible before it is returned.
            errorReader.join();
            return new CommandResult(result, output, error[0]);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into "null", so errorMsg is never null.
            return new CommandResult(-1, "", String.valueOf(e.getMessage()));
        } finally {
            if (process != null) {
                // destroy runs on every path, after a normal exit too, so the process's resources
                // are freed.
                process.destroy();
            }
        }
    }

    private static String readLines(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
