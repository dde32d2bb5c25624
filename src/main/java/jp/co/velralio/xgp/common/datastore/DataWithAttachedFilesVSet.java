/*
 * Adds per-entry attached files to a DataVSet by handing file work to an AttachedFilesStore rooted
 * at a base folder taken from factoryConfig. Removing an entry deletes its files before its
 * record, and afterwards always drops the id from _allDataIds. The folder path item stays under
 * the manager's control: callers may not set it, addExtraDataItems and modifyDataItems fill it
 * from the manager, and updateDataInfoToDB strips it before writing. cleanDataItems removes the
 * attached-files status item.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

public class DataWithAttachedFilesVSet extends DataVSet implements DataWithAttachedFilesStore
{	
	private String attachedFilesBaseFolder;
	
	private AttachedFilesStore attachedFilesManager;
	
	/**
	 * factoryConfig must be non-null and hold the base folder path. An absent folder is created
	 * together with its parents, and a failure to create it is a RuntimeException. The stored path
	 * is absolute and ends with a separator, which getAttachedFilesCommonFolderPath relies on when
	 * it appends the ids.
	 */
	public DataWithAttachedFilesVSet(	String dataStoreID,
										String dataStoreMgrId, 
										Accessor Accessor, 
										DataFactory dataFactory, 
										Map factoryConfig)
	{
		super(dataStoreID, dataStoreMgrId, Accessor, dataFactory, factoryConfig);

		String baseFolderPath = (String)factoryConfig.get(DataStoreConsts.TAG_ATTACHEDFILES_BASEFOLDER);
		
		if(baseFolderPath == null)
			throw new NullPointerException("ERROR: the value of baseFolder can not be null!");

		File baseFolder = new File(baseFolderPath);
			
		if (!baseFolder.exists()) 
        {
            if (!baseFolder.mkdirs()) 	            
    			throw new RuntimeException("ERROR: attachedFiles_basefolderpath [" + baseFolderPath + "] is not a valid folder path!");
        }
		
		this.attachedFilesBaseFolder = baseFolder.getAbsolutePath() + File.separator;

		this.attachedFilesManager = new AttachedFilesStore(_dataStoreMgrId, _dataStoreId, attachedFilesBaseFolder, _accessor);
	}

	/**
	 * Deletes the files first, then the record. A DATA_NOT_FOUND from the record removal counts as
	 * success and returns true; any other failure is printed and rethrown.
	 */
	@Override
	public boolean removeData(String dataID) throws DataStoreException 
	{
		boolean removed;
		
		try
		{
			this.attachedFilesManager.removeAttachedFiles(dataID);
			
			try
			{
				removed = super.removeData(dataID);
			}
			catch(DataStoreException exception)
			{
				if(exception.getType() == DataStoreExceptionType.DATA_NOT_FOUND)
					return true;
				else
				{
					exception.printStackTrace();
					throw exception;
				}
			}
		}
		finally
		{
			// The finally block runs on every path, including the early return and a failure while
			// deleting files, so the id never stays listed. Store info is saved only if the id was
			// actually in the list.
			boolean toUpdate = false;
			
			synchronized (_allDataIds)
			{
				toUpdate = _allDataIds.remove(dataID);
			}

			if(toUpdate)
				this.updateDataStoreInfoToDB(this);
		}
		
		return removed;
	}
	
	public void copyAttachedFile(String dataID, String filePath, boolean setAsDefault, boolean moveOriginal) throws DataStoreException
	{
		this.attachedFilesManager.copyAttachedFile(dataID, filePath, setAsDefault, moveOriginal);
	}	
	
	public void saveAttachedFileStream(String dataID, InputStream inputStream, String newFileName) throws DataStoreException
	{
		this.attachedFilesManager.saveAttachedFile(dataID, inputStream, newFileName);

	}
	
	public void copyAttachedFilesFolder(String dataID, String FilesFolderPath, boolean setAsDefault, boolean moveOriginal) throws DataStoreException
	{
		this.attachedFilesManager.copyAttachedFolder(dataID, FilesFolderPath, setAsDefault, moveOriginal);
	}
	
	public InputStream getAttachedFile(String dataID, String fileID) throws DataStoreException
	{
		return this.attachedFilesManager.openAttachedFile(dataID, fileID);	
	}

	public String getAttachedFilesFolderPath(String dataId) throws DataStoreException 
	{
		if (!this.exists(dataId)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        } else {
            return this.attachedFilesManager.getAttachedFolderPath(dataId);
        }
	}
	
	public void updateData(String dataID, Map dataItems) throws DataStoreException
	{
		// A caller-supplied folder path is refused before anything is written.
		if(dataItems.containsKey(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH))
			throw new RuntimeException("ERROR: the path of attached files cannot be modified by user!");
			
		super.updateData(dataID, dataItems);
	}
		
	protected void cleanDataItems(ElemSet elemSet)
	{
		elemSet.remove(DataConsts.TAG_ATTACHED_FILES_STATUS);
	}
	
	@Override
	protected void modifyDataItems(String dataId,ElemSet elemSet)
	{		
		this.attachedFilesManager.updateFolderPath(dataId, elemSet);
	}
	
	protected void addExtraDataItems(String dataId,ElemSet elemSet) 
	{
		this.attachedFilesManager.putFolderPath(dataId, elemSet);
	}
	
	protected void updateDataInfoToDB(String dataID, ElemSet elemset) throws DataStoreException
	{
		// The folder path comes from the manager's hooks, so it is kept out of the stored record.
		elemset.remove(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
		super.updateDataInfoToDB(dataID, elemset);
	}
	

	public String getAttachedFilesCommonFolderPath()
	{
		// With base /data/files/, manager id m1 and store id s1, this gives /data/files/m1/s1/.
		return	this.attachedFilesBaseFolder +
				this._dataStoreMgrId + 
				File.separator + 
				this._dataStoreId +
				File.separator;
	}
	
	public void recover()
	{
    	// Delegates to the inherited recover(Map), with the attached-files status set to the error
    	// value.
    	Map map = new HashMap();
    	map.put(DataConsts.TAG_ATTACHED_FILES_STATUS, DataConsts.ATTACHED_FILES_STATUS_ERROR);
    	this.recover(map);
	}


	public boolean removeAttahcedFile(String dataID, String fileID) throws DataStoreException
	{
		// The existence check comes first, so an unknown data id raises DATA_NOT_FOUND; otherwise
		// the result is the manager's boolean.
		if (!this.exists(dataID)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        } else {
            return this.attachedFilesManager.deleteAttachedFile(dataID, fileID);
        }
	}
}
