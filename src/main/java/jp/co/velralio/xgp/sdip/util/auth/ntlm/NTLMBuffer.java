/*
 * Reads little-endian integers, byte ranges and strings from a byte array, with each index taken
 * relative to the offset given at construction.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.UnsupportedEncodingException;

class NTLMBuffer {

	protected byte[] buffer;
	protected int offset;

	public NTLMBuffer(byte[] buffer, int offset){
		this.buffer = buffer;
		this.offset = offset;
	}

	protected long getLong(final int index){
		/**
		 * Intel CPUの場合はバイトの順序が(低位バイト -- 高位バイト)となる。
		 */
		int i = index+offset;
		// Each byte is masked after shifting to drop sign extension; bytes 01 02 00 00 00 00 00 80
		// give 0x8000000000000201.
		return (
			  (((long)this.buffer[i+7]   << 56) & 0xFF00000000000000l)
			| (((long)this.buffer[i+6]   << 48) & 0x00FF000000000000l)
			| (((long)this.buffer[i+5]   << 40) & 0x0000FF0000000000l)
			| (((long)this.buffer[i+4]   << 32) & 0x000000FF00000000l)
			| (((long)this.buffer[i+3]   << 24) & 0x00000000FF000000l)
			| (((long)this.buffer[i+2]   << 16) & 0x0000000000FF0000l)
			| (((long)this.buffer[i+1]   << 8 ) & 0x000000000000FF00l)
			| (((long)this.buffer[i]     << 0 ) & 0x00000000000000FFl)
		);
	}

	protected int getInt(final int index){
		int i = index+offset;
		return (
			  (((int)this.buffer[i+3]   << 24) & 0xFF000000)
			| (((int)this.buffer[i+2]   << 16) & 0x00FF0000)
			| (((int)this.buffer[i+1]   << 8 ) & 0x0000FF00)
			| (((int)this.buffer[i]     << 0 ) & 0x000000FF)
		);
	}

	/**
	 * Returns 0 to 65535; bytes 0x01 0x80 give 0x8001, which stays positive because the result is
	 * an int.
	 */
	protected int getShort(final int index){
		int i = index+offset;
		return (
			  (((int)this.buffer[i+1]   << 8 ) & 0x0000FF00)
			| (((int)this.buffer[i]     << 0 ) & 0x000000FF)
		);
	}

	protected byte[] getBytes(final int index, int length){
		byte[] bytes = new byte[length];
		int i = index+offset;
		System.arraycopy(this.buffer,i,bytes,0,length);
		return bytes;
	}

	/**
	 * Decodes UTF-16LE when is_uni is true and otherwise uses the platform default charset, which
	 * is also the fallback if UTF-16LE is unavailable.
	 */
	protected String getString(final int index, int length, final boolean is_uni) {
		byte[] bytes = getBytes(index+offset,length);
		if(is_uni){
			try {
				return new String(bytes,"UnicodeLittleUnmarked");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return new String(bytes);
	}
}
