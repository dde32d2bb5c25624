/*
 * Factory for a fresh ClientProcess; ClientSession calls it once per session.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

public interface NTLMProtocol {

     ClientProcess newClientProcess();
}
