package com.izforge.izpack.util;

/**
 * Tells whether a process the installer must not run beside is running.
 */
public abstract class ProcessCheck {

    /**
     * True while the process runs. Each subclass decides how to look for it.
     */
    public abstract boolean isOperating();
}
