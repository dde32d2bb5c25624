package com.izforge.izpack.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an operating-system command line and waits for it.
 */
public class CommandRunner {

    private CommandRunner() {
    }

    /**
     * Runs the command, logs its output and returns it. A command that cannot be started, or that
     * ends with an exit code other than 0, throws IOException.
     */
    public static String runCommand(String command) throws IOException, InterruptedException {
        LogHander.getLogger().println("run command: [" + command + "]");
        List lines = new ArrayList();
        // exec throws IOException when the command cannot be started. The exit code is checked
        // only after all output has been read.
        int exitCode = run(Runtime.getRuntime().exec(command), lines);
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // readLine drops line ends, so each line gets '\n' back. Lines "a" and "b" give
            // "a\nb\n", and no output gives "".
            output.append(lines.get(i)).append('\n');
        }
        LogHander.getLogger().println("exit code " + exitCode + ", output: " + output);
        if (exitCode != 0) {
            throw new IOException("command [" + command + "] ended with exit code " + exitCode);
        }
        return output.toString();
    }

    /**
     * Closes the input of the started command, adds its output lines to lines and waits for it.
     *
     * @return the exit code
     */
    public static int run(Process p, List lines) throws IOException, InterruptedException {
        // Closing stdin lets a command that reads input see its end instead of waiting forever.
        p.getOutputStream().close();
        final InputStream err = p.getErrorStream();
        // Stderr is drained on its own thread. Left unread, its full pipe could block the command
        // while stdout is still being read.
        Thread errorDrain = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (err.read(buf) != -1) {
                    }
                } catch (IOException e) {
                    // error output is not collected
                } finally {
                    try {
                        err.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        };
        // Daemon, so this thread never keeps the JVM alive.
        errorDrain.setDaemon(true);
        errorDrain.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        // Called only after stdout has reached its end, so the command cannot be stuck writing
        // output.
        return p.waitFor();
    }
}
