/*
 * Stand-in for the device's embedded log-in/accounting service API (listener of panel session events). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.EventListener;

public interface SessionListener extends EventListener {

    void login(LoginEvent event);

    void logout(LogoutEvent event);

    void notifyStatus(SessionEvent event);
}
