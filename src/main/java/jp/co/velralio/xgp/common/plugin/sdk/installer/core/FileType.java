package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * This class corresponds to the type of files which can be added
 */
public final class FileType {
	
	/** File type corresponding to jar files. */
	public final static FileType JAR = new FileType("JAR");
	
	/** File type corresponding to lang files. */
	public final static FileType LANG = new FileType("LANG");
	
	/** File type corresponding to ui files. */
	public final static FileType UI = new FileType("UI");
	
	/** File type corresponding to info files. */
	public final static FileType INFO = new FileType("INFO");
	
	/** File type corresponding to ui lang files. */
	public final static FileType UI_LANG = new FileType("UI_LANG");
	
	/** File type corresponding to icon files. */
	public final static FileType ICON = new FileType("ICON");
	
	private final String name;
	
	/**
	 * The constructor is private, so these six constants are the only FileType instances and
	 * identity comparison is enough.
	 */
	private FileType(final String name) {
		this.name = name;
	}
	
	/**
	 * retrieves file type name.
	 * @return name - file type name
	 */
	public String getName(){
		// The returned name is the same text as the constant's field name, for example "UI_LANG"
		// for UI_LANG.
		return this.name;
	}
}
