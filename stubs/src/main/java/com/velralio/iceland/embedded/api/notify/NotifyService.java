/*
 * Stand-in for the device's embedded log-in/accounting service API (notification to the service). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.notify;

public interface NotifyService {

    void notify(NotifyEvent event);
}
