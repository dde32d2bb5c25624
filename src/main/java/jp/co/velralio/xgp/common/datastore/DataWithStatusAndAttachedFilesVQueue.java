/*
 * Joins the status-aware queue of DataWithStatusVQueue with per-entry attached files, handled as
 * in DataWithAttachedFilesVSet through an AttachedFilesStore under a configured base folder.
 * Reading an entry first checks its attached-files status. An entry whose files are not in the
 * correct state is removed, files and all, instead of being returned. cleanDataItems strips both
 * the data status item and the attached-files status item. recover adds a pass of
 * recoverDataWithWrongStatus over _allDataIds after the attached-files recovery.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

public class DataWithStatusAndAttachedFilesVQueue extends DataWithStatusVQueue implements DataWithAttachedFilesList
{
	
	private String attachedFilesBaseFolder;
	
	private AttachedFilesStore attachedFilesManager;
	
	/**
	 * factoryConfig must be non-null and hold the base folder path. An absent folder is created
	 * with its parents, and a failure to create it is a RuntimeException.
	 */
	public DataWithStatusAndAttachedFilesVQueue(	String dataStoreID,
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
	 * Deletes the files before the record and treats DATA_NOT_FOUND as success. Unlike the set
	 * variant, other failures are rethrown without printing.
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
					throw exception;
			}
		}
		finally
		{
			// The finally block runs even on the early return or a file-deletion failure, so the
			// id always leaves the list; store info is saved only if the id was present.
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
		// The folder path is owned by the manager, so a caller-supplied value is refused before
		// the update.
		if(dataItems.containsKey(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH))
			throw new RuntimeException("ERROR: the path of attached files cannot be modified by user!");
			
		super.updateData(dataID, dataItems);
	}
	
	protected void updateDataInfoToDB(String dataID, ElemSet elemset) throws DataStoreException
	{
		// Keeps the manager-filled folder path out of the stored record.
		elemset.remove(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
		super.updateDataInfoToDB(dataID, elemset);
	}
	
	/**
	 * Any status other than correct removes the entry and throws; a failed status read is passed
	 * on and leaves the entry. Through takeData this reaches callers of nextData as a RuntimeException.
	 */
	protected Data getDataFromDB(String dataID) throws DataStoreException
	{
		String attachedFilesStatus = null;
		
		try
		{
			// A DataStoreException from the status read is rethrown by the first catch before the
			// broader catch can see it.
			attachedFilesStatus = attachedFilesManager.getAttachedFilesStatus(dataID);
		}
		catch(DataStoreException e)
		{
			throw e;
		}
		catch(Throwable e)
		{
		}
		
		if( !DataConsts.ATTACHED_FILES_STATUS_CORRECT.equals(attachedFilesStatus))
		{
			// removeData deletes the files and the record, and drops the id from _allDataIds,
			// before the error is thrown.
			this.removeData(dataID);
			throw new DataStoreException(DataStoreExceptionType.ATTACHED_FILES_STATUS_ERROR, "ATTACHED_FILES_STATUS_ERROR, dataId :" + dataID);
		}
		
		// Only entries whose status is correct reach the inherited read.
		return super.getDataFromDB(dataID);
	}

	protected void cleanDataItems(ElemSet elemSet)
	{
		elemSet.remove(DataConsts.TAG_DATAWITHSTATUS_STATUS);
		elemSet.remove(DataConsts.TAG_ATTACHED_FILES_STATUS);
	}
	
	protected void modifyDataItems(String dataId,ElemSet elemSet)
	{
		this.attachedFilesManager.updateFolderPath(dataId, elemSet);
	}
	
	protected void addExtraDataItems(String dataId,ElemSet elemSet) 
	{
		this.attachedFilesManager.putFolderPath(dataId, elemSet);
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
    	Map map = new HashMap();
    	map.put(DataConsts.TAG_ATTACHED_FILES_STATUS, DataConsts.ATTACHED_FILES_STATUS_ERROR);
    	this.recover(map);
    	this.recoverDataWithWrongStatus(_allDataIds);
	}


	public boolean removeAttahcedFile(String dataID, String fileID) throws DataStoreException
	{
		// The existence check comes first, so an unknown data id raises DATA_NOT_FOUND before the
		// manager is asked to delete anything.
		if (!this.exists(dataID)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        } else {
            return this.attachedFilesManager.deleteAttachedFile(dataID, fileID);
        }
	}
}
