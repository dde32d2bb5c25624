/*
 * Base class for distribution-setting items: each carries a UUID, an item type, a version, a short
 * ID, parent and child UUID lists and a set of attached files kept under one folder path. File
 * changes are staged, not written: setFileStream records a stream by file name, deleteFileStream
 * records a name, and package-private getters hand out those staged collections. The two
 * getFileStream methods read an owned file into memory, first renaming a leftover '<name>_tmp'
 * copy to the real name when only that copy exists, and both are synchronized on the item so
 * renames and reads on one item do not interleave.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.data.Data;

import org.safehaus.uuid.UUIDGenerator;

/**
 * 責務: 配信設定項目の基底クラス.<br>
 *
 * <ul>
 *   <li>項目種別時に共通な情報を持つ.</li>
 * </ul>
 *
 */

public class Item implements Data
{
  /** UUID */
  protected String _UUID = null;

  /** short ID */
  protected String _shortID = null;

  /** 上位のノードUUID */
  protected List _parentItemUUIDList = new ArrayList();

  /** 下位のノードUUID */
  protected List _childrenItemUUIDList = new ArrayList();

  /** 所有している添付ファイルの親フォルダー */
  protected String _attachedFilePath = null;

  /** 削除するファイル名の一覧 */
  protected List _fileStreamToBeDeleted = new ArrayList();

  /** 所有のfile名の列表 */
  protected List _fileNameList = new ArrayList();

  /** 所有のfileを更新する */
  protected boolean _isTemporary = false;

  /** 項目種別 */
  protected String _itemType = null;

  /** 格納するFILEのオブジェクト */
  protected Map _fileStreamToBeUpdated = new HashMap();

  /** バージョン番号 */
  protected String _version = null;

  /**
  * 内容:コンストラクタ
  *
  * @param itemType 項目種別
  */
  protected Item(String itemType){
    // New items get a fresh time-based UUID; the two-argument constructor is used instead when an
    // existing UUID must be kept, as when restoring.
    this._UUID = UUIDGenerator.getInstance().generateTimeBasedUUID().toString();
    this._itemType = itemType;
  }

 /**
  * 内容:コンストラクタ
  *
  * @param itemType 項目種別
  * @param uuid データのUUID
  */
  protected Item(String itemType,String uuid){
    this._UUID = uuid;
    this._itemType = itemType;
  }

  /**
   * フォルダ直下のFileを先に更新する.
   *
   * @return フォルダ直下のFileを先に更新するかどうか
   */
  public boolean getIsTemporary(){
      return _isTemporary;
  }

  /**
   * フォルダ直下のFileを先に更新する.
   *
   * @param isTemp フォルダ直下のFileを先に更新する
   *
   */
  public void setIsTemporary(boolean isTemp){
    _isTemporary = isTemp;
  }

  /** 
   * 内容:項目種別を取得する.
   * 
   * @return String 項目種別 */  
	public String getItemType(){
		return this._itemType;
	}

  /** 
	 * 内容:バージョン番号を取得する.
	 * 
	 * @return バージョン番号 */ 
	public String getVersion(){
    if(this._version == null)
    {
      // Only SYSTEM items default to version "1" when none was set; every other type returns null
      // until setVersion is called.
      if(this._itemType.equals(DistSettingConsts.ItemType.SYSTEM))
      {
        this._version = "1";
      }
    }
	  return this._version;
	}
	
	/**
	 * バージョン番号を設定.
	 * 
	 *@param version_ バージョン番号.
	 */
	final void setVersion(String version_){	  
	  this._version = version_;
	}
	
  /** 
   * 内容:データのUUIDを取得する.
   * 
   * @return uuid UUID */  
	public String getDataID(){
	  return this._UUID;
	}
		
  /** 
	 * 内容:データのshortIDを取得する.
	 * 
	 * @return String shortID */    
	public String getShortID(){
		return this._shortID;
	}
	
  /** 
	 * 内容:ファイルのストリームを設定する 
	 * 
	 * @param fileStream ファイルのストリーム
	 * @param fileName ファイル名 */  
	public void setFileStream(java.io.InputStream fileStream, String fileName){
	  if( fileStream == null ){
       throw new NullPointerException(ErrorMessages.buildNullValueMessage("fileStream"));
  	}   
    if( fileName == null ){
       throw new NullPointerException(ErrorMessages.buildNullValueMessage("fileName"));
  	} 
  	// Staging a second stream under the same file name replaces the first, since the map is keyed
  	// by name.
  	_fileStreamToBeUpdated.put(fileName,fileStream);
	}
	
	/** 
	 * 内容:ファイルのストリームの削除する 
	 * 
	 * @param fileName ファイル名 */ 
	public void deleteFileStream(java.lang.String fileName){
	  if( fileName == null ){
       throw new NullPointerException(ErrorMessages.buildNullValueMessage("fileName"));
  	} 
  	
  	// Names are only queued, duplicates included; nothing is removed from the file name list here.
  	_fileStreamToBeDeleted.add(fileName);
	}

  /** 
	 * 内容:ファイル一覧を取得する 
	 * 
	 * @return List ファイル名の一覧 */  
	public List getFileNameList(){
  	// Callers get a read-only view; changes go through setFileNameList.
  	return Collections.unmodifiableList(_fileNameList);
	}
	
  /** 
	 * 内容:ファイル一覧を設定する 
	 * 
	 * @param fileNameList ファイルのファイル一览 */  
	final void setFileNameList(java.util.List fileNameList){
	  // The given list is stored as is, so later changes the caller makes to it show through
	  // getFileNameList.
	  _fileNameList = fileNameList;
	}	

  /** 
	 * 内容:ファイルのストリームを取得する 
	 * 
	 * @param fileName ファイル名
	 * @throws DistSettingException */ 
	public synchronized java.io.InputStream getFileStream(java.lang.String fileName) throws DistSettingException{

    // A file is readable only when the item has an attached folder and the name is in its file
    // list; otherwise a parameter error is raised before touching the disk.
    if(this._attachedFilePath == null ||
      !this._fileNameList.contains(fileName)){
       throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                                      ErrorMessages.buildFileNotOwnedMessage(_itemType, _UUID, fileName));
    }

    // The folder path is joined by plain concatenation, so it must end with a separator; for
    // example /data/items/abc/ plus logo.png gives /data/items/abc/logo.png.
    String fullPath = this._attachedFilePath + fileName;

    File f =  new File(fullPath);
    // When only the temporary copy exists it is promoted to the real name, so later reads find the
    // file directly.
    if(!f.exists()){
      String tmpFullPath = fullPath+"_tmp";
      File tmpFile =  new File(tmpFullPath);
      if(!tmpFile.exists()){
        // 一時FileもFileも存在しない
        throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                       ErrorMessages.buildFileNotFoundMessage(_itemType, _UUID, fullPath));
      }

      // 一時ファイルを本来のファイル名にrenameする
      boolean result = tmpFile.renameTo(f);
      if(!result){
       throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                      ErrorMessages.buildRenameFailedMessage(_itemType, _UUID, tmpFullPath, fullPath));
      }
    }
    FileInputStream is = null;
    ByteArrayOutputStream os = null;
    ByteArrayInputStream retStream = null;
    try{
    	is = new FileInputStream(fullPath);
    	os = new ByteArrayOutputStream();
    	// The whole file is copied in 4096-byte chunks into memory, so the returned stream does
    	// not depend on the file staying open or unchanged.
    	byte[] bytes = new byte[4096];
    	int count = 0;
    	while((count = is.read(bytes)) != -1){
    		os.write(bytes,0,count);
    	}
    	if(count > 0){
    		os.write(bytes,0,count);
    	}
    	retStream = new ByteArrayInputStream(os.toByteArray());
    }catch(FileNotFoundException e){
    	throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                     ErrorMessages.buildFileNotFoundMessage(_itemType, _UUID, fullPath));
    	
    }catch(IOException e){
    	// ファイルIOがエラー
      throw new DistSettingException(DistSettingExceptionType.IO_EXCEPTION,e.getMessage());
    }
    finally{
    	// ファイルストリームを閉じる
      try{ if(is != null) is.close();}catch(IOException e){e.printStackTrace();}
      // Close failures are printed and not thrown, so a successful read still returns its stream.
      try{ if(os != null) os.close();}catch(IOException e){e.printStackTrace();}
    }
    return retStream;
	}

   /** 
	 * 内容:ファイルのストリームを取得する。offSetはこのストリームの先頭から、fromSizeは読み込むバイトの大きさである。 
	 * 
	 * @param fileName ファイル名   
	 * @param offSet ストリームの先頭のoffSet
   * @param fromSize  読み込むバイトの大きさ
	 * @throws DistSettingException */  
	public synchronized java.io.InputStream getFileStream(java.lang.String fileName,int offSet,int fromSize) throws DistSettingException{
    // Same ownership check and temporary-file promotion as the whole-file read above.
    if(this._attachedFilePath == null ||
      !this._fileNameList.contains(fileName)){
       throw new DistSettingException(DistSettingExceptionType.PARAMETER_ERROR,
                                      ErrorMessages.buildFileNotOwnedMessage(_itemType, _UUID, fileName));
    }
    String fullPath = this._attachedFilePath + fileName;
    File f =  new File(fullPath);
    if(!f.exists()){
      String tmpFullPath = fullPath+"_tmp";
      File tmpFile =  new File(tmpFullPath);
      if(!tmpFile.exists()){
        // 一時FileもFileも存在しない
        throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                       ErrorMessages.buildFileNotFoundMessage(_itemType, _UUID, fullPath));
      }

      // 一時ファイルを本来のファイル名にrenameする
      boolean result = tmpFile.renameTo(f);
      if(!result){
       throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                      ErrorMessages.buildRenameFailedMessage(_itemType, _UUID, tmpFullPath, fullPath));
      }
    }
    RandomAccessFile os = null;
    ByteArrayInputStream retStream = null;
    try{
    	// A negative offset makes seek throw IOException, which is reported as an IO error.
    	os = new RandomAccessFile(fullPath, "r");
    	os.seek(offSet);
    	// The buffer is sized to fromSize up front, so the returned stream is always fromSize
    	// bytes long.
    	byte[] bytes = new byte[fromSize];
    	int count = 0;
    	// read may return fewer bytes than asked, so it loops until the buffer is full or the end
    	// of file; for a 10-byte file, offset 6 and size 8, four bytes are read and the last four
    	// buffer bytes stay zero.
    	while(count < fromSize){
    		int read = 0;
				try{
    			read = os.read(bytes, count,fromSize - count);
    		}catch(EOFException  e){
    			e.printStackTrace();
    		}
    		if(read == -1){
    			break;
    		}
    		count += read;
    	}
    	retStream = new ByteArrayInputStream(bytes);
    }catch(FileNotFoundException e){
    	throw new DistSettingException(DistSettingExceptionType.FILE_NOT_FOUND,
                                     ErrorMessages.buildFileNotFoundMessage(_itemType, _UUID, fullPath));    	
    }catch(IOException e){
    	// ファイルIOがエラー
      throw new DistSettingException(DistSettingExceptionType.IO_EXCEPTION,e.getMessage());
    }
    finally{
    	// ファイルストリームを閉じる
      try{ if(os != null) os.close();}catch(Exception e){e.printStackTrace();}
    }
    return retStream;
	}

  /** 
   * 内容:所有のファイルのPATHを設定する
   * 
   * @param attachedFilePath PATH
   */ 
	final void setAttachedFilePath(String attachedFilePath){
		// Must end with a path separator, because getFileStream appends file names to it directly.
		_attachedFilePath = attachedFilePath;
	}
	
  /** 
   * 内容:ストリームの列表を取得する
   * @return Map ファイルストリームの格納列表
   */   
	final java.util.Map getFileStreamToBeUpdated(){
	  // Returns the live map, so package code sees and can clear the staged streams.
	  return _fileStreamToBeUpdated;
	}

  /** 
   * 内容:ファイルストリームの削除列表を取得する
   * @return List ファイルストリームの削除列表
   */   
	final java.util.List getFileStreamToBeDeleted(){
	  return _fileStreamToBeDeleted;
	}		

  /** 
	 * 内容:上位のノードUUIDを追加する
	 * 
	 * @param uuid UUID 
	 */
  protected void addParentItemUUID(java.lang.String uuid){
    // Null and already present UUIDs are ignored, so each parent appears once in insertion order.
    if(uuid != null && !_parentItemUUIDList.contains(uuid)){
      _parentItemUUIDList.add(uuid);
    }
  }

  /** 
	 * 内容:下位のノードUUIDを追加する
	 * 
	 * @param uuid UUID 
	 */  
  protected void addChildrenItemUUID(java.lang.String uuid){
    if(uuid != null && !_childrenItemUUIDList.contains(uuid)){
  	  _childrenItemUUIDList.add(uuid);
    }
  }

  /** 
	 * 内容:上位ノードのUUIDを取得
	 * 
	 * @return List 上位のノードUUIDの列表 
	 */   
  protected List getParentItemUUID(){
  	// Returns the live list, not a copy.
  	return _parentItemUUIDList;
  }
  
  /** 
	 * 内容:下位のノードUUIDを取得
	 * 
	 * @return List 下位のノードUUIDの列表
	 */   
  protected List getChildrenItemUUID(){
  	return _childrenItemUUIDList;
  }
  
  /** 
   * 内容: shortIDを設定する.
   * 
   * @param shortID shortID
   */   
	final void setShortID(java.lang.String shortID){
	  _shortID = shortID;
	}
}
