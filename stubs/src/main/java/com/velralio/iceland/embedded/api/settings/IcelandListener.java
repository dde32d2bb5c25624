/*
 * Stand-in for the device's embedded log-in/accounting service API (listener of service status events). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

import java.util.EventListener;

public interface IcelandListener extends EventListener {

    void notify(IceStatusEvent event);
}
