/*
 * Stand-in for the device's card reader API (a device that reads an id (card)); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

import java.io.IOException;

public interface IDDevice extends Device {

    String getID() throws IOException;
}
