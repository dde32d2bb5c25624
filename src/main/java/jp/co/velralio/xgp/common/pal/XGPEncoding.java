/*
 * Reads the encoding table from global configuration. Each key matching local.encoding.list.*
 * holds a string array of display name, Java encoding and charset, in the order of the index
 * constants. Keys are sorted, so rows follow key order, and every lookup rereads the
 * configuration.
 */
package jp.co.velralio.xgp.common.pal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

public class XGPEncoding {
	public static final int DISPLAY_NAME   = 0;
	public static final int JAVA_ENCODING  = 1;
	public static final int CHARSET        = 2;
	public static final int NUM_INFO       = 3;
	public static List getEncodings(){
	  ArrayList retval = new ArrayList();  
	  try{
		  GlobalConfiguration gc = GlobalConfigurationFactory.getInstance () ;
		  String[] enc_names = gc.getKeys("local.encoding.list.*") ;
		  Arrays.sort(enc_names);
		  for (int i= 0; i< enc_names.length; i++ ) {
			try{
				// An unreadable key is skipped, and a failure getting the configuration yields an
				// empty list.
				retval.add(gc.getStringArray(enc_names[i])) ;
			}catch(Exception e){
			}
		  }
	  }catch(Exception e){
	  }
	  return retval;
	  
	}
	public static String[][] getEncodingsArray(){
	      List encodings = getEncodings();
	      int len = encodings.size();
	      String[][] retval = new String[len][NUM_INFO];
	      
	      for ( int i = 0; i < len; ++i ) {
	        String[] e = (String[])encodings.get(i);
	        for ( int j = 0; j < NUM_INFO; ++j )
	          retval[i][j] = ( (null == e)||(j >= e.length) ) ? null: e[j];
	      }
	      return retval;
	}
	
	public static String getDisplayName(String encoding){
		return getInfo(encoding, DISPLAY_NAME);
	}
	public static String getCharset(String encoding){
		return getInfo(encoding, CHARSET);
	}
	public static String getInfo(String encoding, int type){
		List encodings = getEncodings();
		try{
			for ( int  i = 0; i < encodings.size(); ++i ) {
				String[] e = (String[])encodings.get(i);
				// Matches the Java encoding ignoring case and returns the first hit. No match or
				// any exception returns null.
				if ( e[JAVA_ENCODING].equalsIgnoreCase(encoding) ) {
					return e[type];
				}
			}
		}catch(Exception e){
		}
		return null;
	}

}
