/*
 * Stand-in for the device's card reader API (a connected device); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

public interface Device {
}
