/*
 * Decides, entry by entry, which names from an SMB directory listing are kept as folders. An entry
 * is kept only when it is a directory, is not "." or "..", contains the optional keyword ignoring
 * case, and is not hidden unless hidden folders are enabled in the plugin configuration. In
 * first-only mode the filter keeps state, so after one accepted entry it rejects all later ones
 * and a fresh instance is needed for each listing.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

public class SmbFilenameFilter {
	
	private String siglePeriodDir = ".";
	private String doublePeriodDir = "..";
	private String keyword;
	/**
	 * When true, accept flips isAlreadyFoundedFirst after the first match.
	 */
	boolean firstFoundedOnly;
	boolean  isAlreadyFoundedFirst;
	int attributes = 0 ;
	
	public SmbFilenameFilter() {
		this(null, false);
	}
	public SmbFilenameFilter(boolean onlyFirst) {
		this(null, onlyFirst);
	}
	public SmbFilenameFilter(String keyword, boolean onlyFirst) {
		this.keyword = keyword;
		this.firstFoundedOnly = onlyFirst;
	}

	/*
	 #define FILE_ATTRIBUTE_DIRECTORY          0x00000010  
	 #define FILE_ATTRIBUTE_HIDDEN             0x00000002  
*/	
	boolean isDirectory() {
		if( (attributes & 0x00000010) > 0 )
			return true;
		return false;
	}
	
	boolean isHidden() {
		if( (attributes & 0x00000002) > 0 )
			return true;
		return false;
	}

	boolean isPeriodDirectory(String name) {	
		if (name.equals(siglePeriodDir) || name.equals(doublePeriodDir))
			return true;
		return false;
	}

	/**
	 * Stores the attributes first because isHidden and isDirectory read the field rather than
	 * taking a parameter.
	 */
	public boolean accept(int attributes, String name) {
		this.attributes = attributes;
		
		if (isAlreadyFoundedFirst)
			return false;
		
		// Substring match ignoring case: keyword "Doc" accepts "MyDocs" and rejects "Reports"; a
		// null keyword accepts every name.
		if (keyword != null && name.toLowerCase().indexOf(keyword.toLowerCase()) == -1)
			return false;
		
		// Reads the configuration on every call.
		if (isHidden() &&  PluginConfiguration.getBoolean("toFolder.showHiddenFolders", false) == false )
			return false;
		
		if (isDirectory() == false)
			return false;
		
		if(isPeriodDirectory(name))
			return false;
		
		if (firstFoundedOnly)
			isAlreadyFoundedFirst = true;
			
		return true;
	}

}
