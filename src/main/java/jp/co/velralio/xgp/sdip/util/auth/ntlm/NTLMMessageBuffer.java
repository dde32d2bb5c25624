/*
 * Wraps a received NTLM message, throwing IllegalArgumentException unless it begins with the
 * signature; the message type is the little-endian int that follows it.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class NTLMMessageBuffer extends NTLMBuffer implements NTLMMessage {

	public NTLMMessageBuffer(byte[] bytes){
		super(bytes,0);
		if(bytes==null || SIGNATURE.length>bytes.length+4) throw new IllegalArgumentException();
		for(int i=0;i<SIGNATURE.length;i++){
			if(SIGNATURE[i]!=bytes[i]) throw new IllegalArgumentException();
		}
	}

	public int getMessageType(){
		return getInt(SIGNATURE.length);
	}

}
