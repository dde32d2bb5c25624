/*
 * Runs the NTLMScheme exchange unchanged but reports "Negotiate" as both scheme name and ID.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

/**
 * Negotiate スキームの認証
 */
public class NTLMNegotiateScheme extends NTLMScheme {
    /**
     * このスキームの名前
     */
    public static final String NAME = "Negotiate";

    public String getID() {
        return NAME;
    }

    public String getSchemeName() {
        return NAME;
    }
}
