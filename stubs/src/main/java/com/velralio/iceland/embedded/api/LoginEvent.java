/*
 * Stand-in for the device's embedded log-in/accounting service API (panel session login event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class LoginEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    public LoginEvent(Object source) {
        super(source);
    }
}
