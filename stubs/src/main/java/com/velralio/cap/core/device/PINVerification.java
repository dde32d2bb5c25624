/*
 * Stand-in for the device's card reader API (a device that checks a PIN); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

public interface PINVerification {

    void verify(char[] pin) throws PINVerificationException;
}
