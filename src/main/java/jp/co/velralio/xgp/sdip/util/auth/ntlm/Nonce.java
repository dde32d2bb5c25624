/*
 * Source that fills a given byte array with fresh values.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public interface Nonce {

    void next(byte aBtarray[]);
}
