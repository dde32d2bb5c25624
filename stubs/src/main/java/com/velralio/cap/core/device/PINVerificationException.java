/*
 * Stand-in for the device's card reader API (PIN check failed); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

public class PINVerificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public PINVerificationException(String message) {
        super(message);
    }
}
