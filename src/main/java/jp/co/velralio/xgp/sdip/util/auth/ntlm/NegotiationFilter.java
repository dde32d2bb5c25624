/*
 * Decides whether a session may continue with the flags that a server challenge announced.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public interface NegotiationFilter {

    boolean isPermit(int negFlg);
}
