package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * Authenticate with devices.
 */
public interface DevicePrincipal
extends Serializable, Principal {

}
