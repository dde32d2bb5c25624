/*
 * Assembles an outgoing NTLM message from items added in order. The constructor adds the signature
 * and message type. Each item is either inline, copied straight into the header area, or payload,
 * which gets an 8-byte descriptor in the header area while its data goes after all headers.
 * getBytes sizes both areas and writes them in one pass.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class NTLMMessageFactory  {

	private ArrayList items;

	public NTLMMessageFactory(int type){
		this.items = new ArrayList();
		addBytes(NTLMMessage.SIGNATURE,false);
		addInt(type,false);
	}

	public void addInt(int value,boolean payload){
		items.add(new IntItem(value,payload));
	}

	public void addString(String value,boolean is_ascii,boolean payload){
		if(is_ascii) {
			items.add(new OEMStringItem(value,payload));
		} else {
			items.add(new StringItem(value,payload));
		}
	}

	public void addBytes(byte[] value,boolean payload){
		items.add(new BinaryItem(value,payload));
	}

	/**
	 * Each item's bytes must be non-null. The first pass sizes the header area (inline bytes plus
	 * 8 per payload) and the total body.
	 */
	public byte[] getBytes(){

		int headlen = 0;
		int bodylen = 0;
		byte[][] bodys = new byte[items.size()][];
		byte[][] headers = new byte[items.size()][];
		for(int i=0;i<bodys.length;i++){
			FactoryItem item = (FactoryItem)items.get(i);
			byte[] bytes = item.getBytes();
			if(item.isPayload()){
				bodys[i] = bytes;
				headlen += 8;
				bodylen += bytes.length;
			} else {
				headers[i] = bytes;
				headlen += bytes.length;
			}
		}

		byte[] msg = new byte[headlen+bodylen];

		// payload items get an 8 byte length/offset header; their data follows all headers
		byte[] header = new byte[8];
		// Example: signature, type and one 5-byte payload give headlen 20 and a 25-byte message;
		// the descriptor reads 05 00 05 00 14 00 00 00 and the data fills bytes 20-24.
		for(int i=0,off=0,next=headlen;i<headers.length;i++){
			if(headers[i]!=null){
				System.arraycopy(headers[i],0,msg,off,headers[i].length);
				off += headers[i].length;
			}
			if(bodys[i]!=null){
				header[0] = (byte)( bodys[i].length    & 0xFF);
				header[1] = (byte)((bodys[i].length>>8)& 0xFF);
				// Length is stored twice, as the length and maximum length fields, each keeping
				// only its low 16 bits.
				header[2] = header[0];
				header[3] = header[1];
				header[4] = (byte)( next      & 0xFF);
				header[5] = (byte)((next>>8)  & 0xFF);
				header[6] = (byte)((next>>16) & 0xFF);
				header[7] = (byte)( next>>24);
				System.arraycopy(header,0,msg,off,header.length);
				off += header.length;
				System.arraycopy(bodys[i],0,msg,next,bodys[i].length);
				next += bodys[i].length;
			}
		}
		return msg;
	}

	/**
	 * The payload flag marks an item as payload.
	 */
	private static abstract class FactoryItem {
		private boolean payload;
		public FactoryItem(boolean payload){
			this.payload=payload;
		}
		public boolean isPayload(){
			return payload;
		}
		public abstract byte[] getBytes();
	}

	private static class BinaryItem extends FactoryItem {
		protected byte[] data;
		public BinaryItem(byte[] value,boolean payload){
			super(payload);
			this.data = value;
		}
		public byte[] getBytes(){
			return this.data;
		}
	}

	private static class IntItem extends BinaryItem {
		public IntItem(int value,boolean payload){
			super(new byte[4],payload);
			this.data[0] = (byte)( value      & 0xFF);
			this.data[1] = (byte)((value>>8)  & 0xFF);
			this.data[2] = (byte)((value>>16) & 0xFF);
			this.data[3] = (byte)( value>>24);
		}
	}

	/**
	 * UTF-16LE without a byte-order mark, falling back to the default charset; a null value leaves
	 * data null.
	 */
	private static class StringItem extends BinaryItem {
		public StringItem(String value,boolean payload){
			super(null,payload);
			if(value!=null){
				try {
					this.data = value.getBytes("UnicodeLittleUnmarked");
				} catch (UnsupportedEncodingException e) {
					this.data = value.getBytes();
				}
			}
		}
	}

	/**
	 * US-ASCII through the ASCII alias, so unmappable characters become '?'; a null value leaves
	 * data null.
	 */
	private static class OEMStringItem extends BinaryItem {
		public OEMStringItem(String value,boolean payload){
			super(null,payload);
			if(value!=null){
				try {
					this.data = value.getBytes("ASCII");
				} catch (UnsupportedEncodingException e) {
					this.data = value.getBytes();
				}
			}
		}
	}
}
