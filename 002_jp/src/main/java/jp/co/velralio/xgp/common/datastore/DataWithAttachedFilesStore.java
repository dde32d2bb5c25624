package jp.co.velralio.xgp.common.datastore;

/**
 * Attach文件的DataStore
 * 
 */
public interface DataWithAttachedFilesStore extends DataStore, AttachedFilesHandler
{

}
