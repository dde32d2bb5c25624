/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AuthSubject): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Who is logged in: principals and public credentials. */
public class AuthSubject {

    private final Set principals = Collections.synchronizedSet(new HashSet());

    private final Set publicCredentials = Collections.synchronizedSet(new HashSet());

    public Set getPrincipals() {
        return principals;
    }

    public Set getPublicCredentials() {
        return publicCredentials;
    }
}
