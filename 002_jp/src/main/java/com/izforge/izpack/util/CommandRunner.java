package com.izforge.izpack.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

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
        Process p = Runtime.getRuntime().exec(command);
        p.getOutputStream().close();
        StringBuffer output = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        int exitCode = p.waitFor();
        LogHander.getLogger().println("exit code " + exitCode + ", output: " + output);
        if (exitCode != 0) {
            throw new IOException("command [" + command + "] ended with exit code " + exitCode);
        }
        return output.toString();
    }
}
