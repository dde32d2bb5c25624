/*
 * Records which auth types succeeded during one login by keeping itself in the LoginModule
 * shared-state map under its class name, so modules that share the map add to one collector.
 * createCredential turns its state into a Credential placed in a Subject's private credentials,
 * where hasAuthType answers membership.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** 認証成功した認証方式を集計します。
 */
final class ResultCollector {
    
    /**
     * Any other kind of object found under this key is replaced by a new collector in getOrCreate.
     */
    private final static String KEY =
        ResultCollector.class.getName();
    /** SubjectのPrivateCredentialsに設定される成功履歴保持。*/
    static class Credential implements Serializable {
        private Credential(final Collection authTypes) {
            this.authTypes = authTypes;
        }
        
        /**判定するauthTypeが含まれるかを判定します。
         * @param authType 判定するauthType
         * @return 与えられたauthTypeが含まれていればtrue、含まれていなければfalse。
         * NullPointerException thrown if authType is null.
         */
        final boolean hasAuthType(final String authType) {
            if (null == authType) {
                throw new NullPointerException(
                    "authType is null");
            }
            return authTypes.contains(authType);
        }
        
        private final Collection authTypes;
        
        private static final long serialVersionUID =
            -6557686896599254528L;
    }
    
    static ResultCollector getOrCreate(final Map shared) {
        if (null != shared) {
            Object o = shared.get(KEY);
            // If the key is absent or holds another type, a new collector is stored; with a null
            // map, each call returns a fresh, unshared collector.
            if (o instanceof ResultCollector) {
                return (ResultCollector)o;
            }
        }
        final ResultCollector newInstance = new ResultCollector();
        if (null != shared) {
            shared.put(KEY, newInstance);
        }
        return newInstance;
    }
    
    final void addAuthType(final String authType) {
        if (null == authType) {
            throw new NullPointerException("authType is null.");
        }
        
        // The contains check keeps auth types unique while the ArrayList keeps their insertion
        // order.
        if (!authTypes.contains(authType)) {
            authTypes.add(authType);
        }
    }
    
    /** このObjectの状態のCredentialを返します。
     * @return このObjectの状態のCredential。（Unmodifiableな状態）
     */
    final Credential createCredential() {
        // unmodifiableCollection is a view, not a copy, so later addAuthType calls also show up in
        // Credentials created earlier.
        return new Credential(
            Collections.unmodifiableCollection(authTypes));
    }
    
    private final Collection authTypes;
    
    private ResultCollector() {
        this.authTypes = new ArrayList();
    }
}
