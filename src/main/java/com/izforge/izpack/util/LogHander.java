/*
 * Keeps one lazily created logger whose messages go to the console and, with a time stamp and
 * level, to a log file opened for appending in the temp folder. println, printlnError and
 * copyLogToFolder all lock the same instance, so a copy never catches a line half written.
 */
package com.izforge.izpack.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The installer's log: each line goes to the console and to installer.log in the temp folder,
 * which the finish panel copies into the data folder.
 */
public class LogHander {

    private static LogHander logger;

    private final File logFile;

    private PrintWriter out;

    private LogHander(File logFile) {
        this.logFile = logFile;
        try {
            // Appending keeps the lines of earlier runs, and auto-flush pushes each println to the
            // file; if the file cannot be opened, out stays null and messages reach the console
            // only.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), GlobalConsts.DEFAULT_ENCODING), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized LogHander getLogger() {
        if (logger == null) {
            logger = new LogHander(new File(System.getProperty("java.io.tmpdir"), "installer.log"));
        }
        return logger;
    }

    /** Writes a message, or a Throwable with its stack trace. */
    public synchronized void println(Object message) {
        String text;
        if (message instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(sw));
            text = sw.toString();
        } else {
            text = String.valueOf(message);
        }
        System.out.println(text);
        write("INFO ", text);
    }

    public synchronized void printlnError(String message) {
        System.err.println(message);
        write("ERROR", message);
    }

    private void write(String level, String text) {
        if (out != null) {
            // The level is padded to five characters so INFO and ERROR lines line up after the
            // time stamp.
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " " + text);
        }
    }

    /** Copies the log file into the given folder. */
    public static void copyLogToFolder(String folder) {
        LogHander log = getLogger();
        synchronized (log) {
            if (log.out != null) {
                // Flushes before copying so the copy holds every line written so far.
                log.out.flush();
            }
            try {
                // A failed copy only prints its stack trace, so copying the log never stops the
                // caller.
                FolderHandler.copyFileToFile(log.logFile.getAbsolutePath(),
                        new File(folder, log.logFile.getName()).getAbsolutePath(), false, true);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
