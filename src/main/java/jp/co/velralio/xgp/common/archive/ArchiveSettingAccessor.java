package jp.co.velralio.xgp.common.archive;

/**
 * Reads and writes the entries of an archive setting. An entry is a key with an array of
 * columns, the first column being its type (FOL, FIL, IBC, IAC, IBU, IAU).
 */
interface ArchiveSettingAccessor
{
	/**
	 * @param source name of the setting (GC) or path of the setting file (properties)
	 * @return the keys of the entries; an empty array when there are none
	 */
	String[] getObjectList(String source);

	/**
	 * @param source name of the setting or path of the setting file
	 * @param key key of the entry, as returned by getObjectList
	 * @return the columns of the entry; an empty array when it does not exist
	 */
	String[] getObject(String source, String key);

	/**
	 * @param source name of the setting or path of the setting file
	 * @param key key of the entry
	 * @param columns the columns of the entry
	 */
	void setObject(String source, String key, String[] columns);
}
