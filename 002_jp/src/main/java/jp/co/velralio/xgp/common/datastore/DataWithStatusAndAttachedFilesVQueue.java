/*
 * Adds per-data attached-file folders to the status-tracking queue and passes the file work to one
 * AttachedFilesHandlingTool. Loading a data first reads its attached-files status from the
 * database and rejects the data unless that status is the correct one. Removing a data clears its
 * files first, then the queue entry and processing-list entry, then its ID in _allDataIds. The
 * folder path is added by the element hooks, refused in map-based user updates and stripped before
 * database writes.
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

public class DataWithStatusAndAttachedFilesVQueue extends DataWithStatusVQueue 
	implements DataWithAttachedFilesList{
	
	private String _attachedFilesBaseFolderPath;
	
	/**
	 * Created once in the constructor and used by every attached-file method and by getDataFromDB.
	 */
	private AttachedFilesHandlingTool _attachedFilesHandlingTool;

	public DataWithStatusAndAttachedFilesVQueue(String dataStoreMgrId, String dataStoreId,
			Accessor accessor, DataFactory dataFactory, Map dataStoreProps) {
		// The superclass constructor already runs its init step, which restores the store. That
		// restore happens before the base folder and the tool below are set.
		super(dataStoreMgrId, dataStoreId, accessor, dataFactory, dataStoreProps);
		
		_attachedFilesBaseFolderPath = getAttachedFilesBaseFolderPath(dataStoreProps);
		
		_attachedFilesHandlingTool = new AttachedFilesHandlingTool(_dataStoreMgrId , 
        		_dataStoreId, _attachedFilesBaseFolderPath, _accessor, dataStoreProps);
	}
	
	/**
	 * Removal runs in this order: files, then the queue's removeData, which also drops the ID from
	 * the processing list, then the finally block. The finally block takes the ID out of
	 * _allDataIds and saves the store info if the ID was there. A DATA_NOT_FOUND from the
	 * superclass is treated as already removed and returns true.
	 */
	public boolean removeData(String dataId) throws DataStoreException {
		
		boolean result = false;
		try{
			_attachedFilesHandlingTool.removeAttachedFiles(dataId);

			try{
	        	result = super.removeData(dataId);
	        }catch(DataStoreException e){
	        	if(e.getType() == DataStoreExceptionType.DATA_NOT_FOUND){
	        		return true;
	        	}else{
	        		throw e;
	        	}
	        }
		}finally{
			boolean removed;
			synchronized (_allDataIds) {
	        	removed = _allDataIds.remove(dataId);
			}
	        if(removed){
	        	updateDataStoreInfoToDB(this);
	        }
		}
		return result;
	}


	public void copyAttachedFile(String sourcdeDataId, String destDataId,
			boolean overWrite, boolean createDestDataId) throws DataStoreException {
		
		_attachedFilesHandlingTool.copyAttachedFile(sourcdeDataId, destDataId, overWrite, createDestDataId);
		
	}


	public void saveAttachedFileStream(String dataId, InputStream fileStream,
			String fileName) throws DataStoreException {
		_attachedFilesHandlingTool.saveAttachedFile(dataId, fileStream, fileName);
	}


	public void copyAttachedFilesFolder(String sourcdeDataId, String destDataId,
			boolean overWrite, boolean createDestDataId) throws DataStoreException {
		
		_attachedFilesHandlingTool.copyAttachedFilesFolder(sourcdeDataId, destDataId, overWrite, createDestDataId);
		
	}


	public InputStream getAttachedFile(String dataId, String fileName)
			throws DataStoreException {
		
		return _attachedFilesHandlingTool.getAttachedFile(dataId, fileName);
	}


	public String getAttachedFilesFolderPath(String dataId)
			throws DataStoreException {
		

		// An unknown ID fails with DATA_NOT_FOUND before the tool builds a path.
		if (!exists(dataId)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        }
		
		return _attachedFilesHandlingTool.getAttachedFilesFolderPath(dataId);
	}
	
	public void updateData(String dataId, Map properties)
	throws DataStoreException {
		// A caller-set folder path is refused with an unchecked exception because the tool owns
		// that path.
		if(properties.containsKey(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH)){
			throw new RuntimeException("ERROR: the path of attached files " +
					"cannot be modified by user!");
		}
		super.updateData(dataId, properties);
	}
	
	protected void updateDataInfoToDB(String dataId, ElemSet properties) throws DataStoreException{
		// Stripped so the derived folder path is never written with the other data properties.
		properties.remove(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
		super.updateDataInfoToDB(dataId, properties);
	}
	
	/**
	 * Anything other than a confirmed correct attached-files status removes the data and throws
	 * ATTACHED_FILES_STATUS_ERROR; nextData reacts to that type by moving on to another data.
	 * A failed status lookup is propagated and leaves the data in place.
	 */
	protected Data getDataFromDB(String dataId) throws DataStoreException{
		String attachedFilesStatus = null;
		try {
			// Because this catches Throwable, even Errors are rewrapped as a RuntimeException
			// carrying the dataId. Only a DataStoreException keeps its own type.
			attachedFilesStatus = _attachedFilesHandlingTool.getAttachedFilesStatusFromDB(dataId);
		}catch (Throwable e) {
			if (e instanceof DataStoreException) {
				throw (DataStoreException) e;
			}
			throw new RuntimeException("ERROR: failed to read the attached files status, dataId :" + dataId, e);
		}
		// A null status also fails this check, so data whose attached-files status was never
		// written is treated as broken.
		if(!DataConsts.ATTACHED_FILES_STATUS_CORRECT.equals(attachedFilesStatus)){
			// This goes through this class's removeData, so the data's files, queue entry and ID
			// are cleared before the error is thrown.
			removeData(dataId);
			throw new DataStoreException(DataStoreExceptionType.ATTACHED_FILES_STATUS_ERROR,
					"ATTACHED_FILES_STATUS_ERROR, dataId :" + dataId);
		}else{
			return super.getDataFromDB(dataId);
		}
	}
	
	/*
     * 从prop中取得附加文件（夹）的基本路径，没有设置时抛出异常；
     * 路径不存在时创建它。该路径下将形成层级结构：
     * ${baseFolder}/${DataStoreMgrId}/${DataStoreId}/：针对每一个DataWithStatusAndAttachedFilesVQueue实例；
     * --------${attachedFiles}/：针对每一个具体的Data实例
	 */
    private String getAttachedFilesBaseFolderPath(Map dataStoreProps){
    	String resultPath = null;
    	String baseFolderPath = (String)dataStoreProps
    		.get(DataStoreConsts.TAG_ATTACHEDFILES_BASEFOLDER);
    	if(baseFolderPath == null){
    		throw new NullPointerException("ERROR: the value of baseFolder can not be null!");
    	}
    	// Example: base "/srv/att" gives "/srv/att/". The trailing separator lets
    	// getAttachedFilesCommonFolderPath append the IDs directly.
    	File tempFile = new File(baseFolderPath);
    	if(!tempFile.exists()){
    		if(!tempFile.mkdirs()){
    			throw new RuntimeException("ERROR: attachedFiles_basefolderpath [" 
    					+ baseFolderPath + "] is not a valid folder path!");
    		}
    	}
    	resultPath = tempFile.getAbsolutePath() + File.separator;
    	return resultPath;
    }
	
	/**
	 * This replaces the parent's version, so the processing-status removal has to be repeated here
	 * together with the attached-files status.
	 */
	protected void cleanDataItems(ElemSet elemSet) {
		//去除不需要保存到数据库里面的信息
		elemSet.remove(DataConsts.TAG_DATAWITHSTATUS_STATUS);
		elemSet.remove(DataConsts.TAG_ATTACHED_FILES_STATUS);
	}
	
	protected void modifyDataItems(String dataId, ElemSet elemSetWithoutDataId){
		_attachedFilesHandlingTool.modifyAttachedFilesPath(dataId, elemSetWithoutDataId);
	}
	
	protected void addExtraDataItems(String dataId, ElemSet elemSetWithoutDataId){
		_attachedFilesHandlingTool.addAttachedFilesPath(dataId, elemSetWithoutDataId);
	}
	
	public String getAttachedFilesCommonFolderPath(){
		// Example: "/srv/att/" with manager "m1" and store "s1" gives "/srv/att/m1/s1/".
		return _attachedFilesBaseFolderPath + _dataStoreMgrId + File.separator 
			+ _dataStoreId + File.separator;
	}

	public void recover() {
		// This does not call the parent recover(). It runs the inherited recover(Map) with the
		// attached-files status set to error, then repeats the parent's reset of PROCESSING data
		// and the processing list.
		Map recoverProps = new HashMap();
		recoverProps.put(DataConsts.TAG_ATTACHED_FILES_STATUS, 
				DataConsts.ATTACHED_FILES_STATUS_ERROR);
		recover(recoverProps);
		recoverDataWithWrongStatus(_allDataIds);
	}
	
	public boolean removeAttahcedFile(String dataId, String attachedFileName) throws DataStoreException{
		// An unknown ID fails with DATA_NOT_FOUND before the tool tries to remove the file.
		if (!exists(dataId)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        }
		
		return _attachedFilesHandlingTool.removeAttahcedFile(dataId, attachedFileName);
	}

}
