/*
 * Combines attached-file handling with the ordered data list contract.
 */
package jp.co.velralio.xgp.common.datastore;

public interface DataWithAttachedFilesList extends AttachedFilesHandler, DataList
{
	
}
