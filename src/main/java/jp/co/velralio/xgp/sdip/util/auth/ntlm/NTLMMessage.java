/*
 * Eight-byte NTLMSSP signature, null-terminated, that starts NTLM messages.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

interface NTLMMessage {

	public static final byte[] SIGNATURE = new byte[] {
		(byte)'N',(byte)'T',(byte)'L',(byte)'M',(byte)'S',(byte)'S',(byte)'P',0
	};

}
