/*
 * Combines attached-file handling with the plain data store contract.
 */
package jp.co.velralio.xgp.common.datastore;

public interface DataWithAttachedFilesStore extends AttachedFilesHandler, DataStore
{

}
