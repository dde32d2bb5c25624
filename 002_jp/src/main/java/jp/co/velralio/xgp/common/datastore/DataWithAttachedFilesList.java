package jp.co.velralio.xgp.common.datastore;

/**
 * Attach文件的DataList
 * 
 */
public interface DataWithAttachedFilesList extends DataList, AttachedFilesHandler
{

}
