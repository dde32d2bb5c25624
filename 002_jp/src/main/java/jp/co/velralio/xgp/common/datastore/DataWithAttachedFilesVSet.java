/*
 * Keeps all data in one DataVSet and gives each data its own folder of attached files, managed
 * together with the data's elements. Per-data file work (saving, reading, copying, removing files
 * and resolving folder paths) is passed to one AttachedFilesHandlingTool. That tool is built from
 * the store IDs, the accessor and a base folder read from the store properties. The attached-files
 * folder path is added to elements through the protected hooks, refused in map-based user updates
 * and stripped before database writes.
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

/*
 * 所有的Data放到一个VSet中；该VSet可以拥有自己的文件（夹）
 * 该文件（夹）与Data的元素一起被管理
 */
public class DataWithAttachedFilesVSet extends DataVSet implements DataWithAttachedFilesStore{
	
	//所有data的附加文件（夹）存放的路径
	private String _attachedFilesBaseFolderPath;
	
	/**
	 * Built once in the constructor and shared by every attached-file operation. It takes the base
	 * folder, so it can only be created after that path is resolved.
	 */
	private AttachedFilesHandlingTool _attachedFilesHandlingTool; 


	public DataWithAttachedFilesVSet(String dataStoreMgrId, String dataStoreId, Accessor accessor,
			DataFactory dataFactory, Map dataStoreProps) {
		// The inherited _dataStoreMgrId, _dataStoreId and _accessor are read below for the tool,
		// so they are used only after this call.
		super(dataStoreMgrId, dataStoreId, accessor, dataFactory, dataStoreProps);
		
		_attachedFilesBaseFolderPath = getAttachedFilesBaseFolderPath(dataStoreProps);
		
		_attachedFilesHandlingTool = new AttachedFilesHandlingTool(_dataStoreMgrId , 
        		_dataStoreId, _attachedFilesBaseFolderPath, _accessor, dataStoreProps);
	}

	/**
	 * Files are removed before the stored data. The finally block then drops the ID from
	 * _allDataIds and saves the store info whether the removals succeed or fail. A DATA_NOT_FOUND
	 * from the superclass counts as success and returns true.
	 */
	public boolean removeData(String dataId) throws DataStoreException {
		
		boolean result = false;
		try{
			_attachedFilesHandlingTool.removeAttachedFiles(dataId);

			try{
	        	result = super.removeData(dataId);
	        }catch(DataStoreException e){
	        	// Reaching this catch means the file removal above has finished, so data that is
	        	// already gone still ends as a successful removal.
	        	if(e.getType() == DataStoreExceptionType.DATA_NOT_FOUND){
	        		return true;
	        	}else{
	        		throw e;
	        	}
	        }
		}finally{
			boolean removed;
			// The ID list is also locked by other code, so only the removal itself holds the lock.
			// The store info is saved outside the lock and only when the ID was actually present.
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
			boolean overWrite, boolean createDestDataId) 
			throws DataStoreException {
		
		_attachedFilesHandlingTool.copyAttachedFile(sourcdeDataId, destDataId, overWrite, createDestDataId);
		
	}

	public void saveAttachedFileStream(String dataId, InputStream fileStream,
			String fileName) throws DataStoreException {
		
		_attachedFilesHandlingTool.saveAttachedFile(dataId, fileStream, fileName);
	}

	public void copyAttachedFilesFolder(String sourcdeDataId,
			String destDataId, boolean overWrite, boolean createDestDataId)
			throws DataStoreException {
		
		_attachedFilesHandlingTool.copyAttachedFilesFolder(sourcdeDataId, destDataId, overWrite, createDestDataId);
		
	}

	public InputStream getAttachedFile(String dataId, String fileName)
			throws DataStoreException {
		
		return _attachedFilesHandlingTool.getAttachedFile(dataId, fileName);
	}

	public String getAttachedFilesFolderPath(String dataId)
			throws DataStoreException {
		
		// An unknown ID fails with DATA_NOT_FOUND before the tool is asked for its folder.
		if (!exists(dataId)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        }
		
		return _attachedFilesHandlingTool.getAttachedFilesFolderPath(dataId);

	}

	public void updateData(String dataId, Map properties)
			throws DataStoreException {
		// The folder path belongs to the tool, so a value supplied by the caller is refused with
		// an unchecked exception before anything is written.
		if(properties.containsKey(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH)){
			throw new RuntimeException("ERROR: the path of attached files " +
					"cannot be modified by user!");
		}
		super.updateData(dataId, properties);
	}
	
	
	/*
     * 从prop中取得附加文件（夹）的基本路径，没有设置时抛出异常；
     * 路径不存在时创建它。该路径下将形成层级结构：
     * ${baseFolder}/${DataStoreMgrId}/${DataStoreId}/：针对每一个DataWithAttachedFilesVSet实例；
     * --------${attachedFiles}/：针对每一个具体的Data实例
	 */
    private String getAttachedFilesBaseFolderPath(Map dataStoreProps){
    	String resultPath = null;
    	String baseFolderPath = (String)dataStoreProps
    		.get(DataStoreConsts.TAG_ATTACHEDFILES_BASEFOLDER);
    	if(baseFolderPath == null){
    		throw new NullPointerException("ERROR: the value of baseFolder can not be null!");
    	}
    	// Example: a base of "att" with working folder "/srv" gives "/srv/att/". The result is
    	// absolute and ends with the separator, so IDs can be appended directly.
    	File tempFile = new File(baseFolderPath);
    	if(!tempFile.exists()){
    		// mkdirs also creates missing parent folders. A false result means the folders could
    		// not be made, and this is reported as an invalid path.
    		if(!tempFile.mkdirs()){
    			throw new RuntimeException("ERROR: attachedFiles_basefolderpath [" 
    					+ baseFolderPath + "] is not a valid folder path!");
    		}
    	}
    	resultPath = tempFile.getAbsolutePath() + File.separator;
    	return resultPath;
    }
	
	protected void cleanDataItems(ElemSet elemSet) {
		// Drops the attached-files status element so it is not kept with the data's other
		// elements.
		elemSet.remove(DataConsts.TAG_ATTACHED_FILES_STATUS);
	}
	
	protected void modifyDataItems(String dataId, ElemSet elemSetWithoutDataId){
		_attachedFilesHandlingTool.modifyAttachedFilesPath(dataId, elemSetWithoutDataId);
	}
	
	protected void addExtraDataItems(String dataId, ElemSet elemSetWithoutDataId){
		_attachedFilesHandlingTool.addAttachedFilesPath(dataId, elemSetWithoutDataId);
	}
	
	protected void updateDataInfoToDB(String dataId, ElemSet properties) throws DataStoreException{
		// The folder path is derived per data by the tool, so it is removed before the properties
		// are written.
		properties.remove(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
		super.updateDataInfoToDB(dataId, properties);
	}
	

	public String getAttachedFilesCommonFolderPath(){
		// Example: base "/srv/att/", manager "m1" and store "s1" give "/srv/att/m1/s1/", the
		// folder shared by all data of this store.
		return _attachedFilesBaseFolderPath + _dataStoreMgrId + File.separator 
			+ _dataStoreId + File.separator;
	}
	
	public void recover(){
		// The recovery props mark the attached-files status as error and are handed to the
		// inherited recover(Map).
		Map recoverProps = new HashMap();
		recoverProps.put(DataConsts.TAG_ATTACHED_FILES_STATUS, 
				DataConsts.ATTACHED_FILES_STATUS_ERROR);
		recover(recoverProps);
	}
	
	public boolean removeAttahcedFile(String dataId, String attachedFileName) throws DataStoreException{
		// Same existence check as getAttachedFilesFolderPath, so missing data fails with
		// DATA_NOT_FOUND before the tool is called.
		if (!exists(dataId)) {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND);
        }
		
		return _attachedFilesHandlingTool.removeAttahcedFile(dataId, attachedFileName);
	}

}
