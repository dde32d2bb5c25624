package com.izforge.izpack.util;

/**
 * Checks whether a Windows service (such as the product's NT service or W3SVC) is running, with
 * "sc query". Where the command is missing (no Windows) nothing counts as running.
 */
public class XGSDiPProcessCheck extends ProcessCheck {

    private final String serviceName;

    public XGSDiPProcessCheck(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isOperating() {
        // An empty or null name counts as not running, and no command is started.
        if (serviceName == null || serviceName.length() == 0) {
            return false;
        }
        try {
            String output = CommandRunner.runCommand("sc query \"" + serviceName + "\"");
            // Any output containing "RUNNING", matched case-sensitively, counts as running.
            return output.indexOf("RUNNING") >= 0;
        } catch (Exception e) {
            // Any failure, such as a nonzero exit for an unknown service, counts as not running.
            LogHander.getLogger().println("service " + serviceName + " is not running: " + e.getMessage());
            return false;
        }
    }
}
