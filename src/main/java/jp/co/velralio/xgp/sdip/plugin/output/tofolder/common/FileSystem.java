package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Every operation reports failures as FileException so callers see one error code space.
 */
public
interface FileSystem
{
    
    /**
     * get list objects(folder or file)
     *
     * @param smbFolderPath folder
     * @param uuid id of the start point
     * @param startPoint start point settings
     * @return list
     * @throws FileException file io exception 
     */
    public List getList(String smbFolderPath, String uuid, Map startPoint)
        throws FileException;
    
    /**
     * save file to folders
     *
     * @param destinationPath file name
     * @param localPath path of the local file to save
     * @return result of job
     * @throws FileException 
     */
    public String saveFileToFolder(String destinationPath, String localPath)
        throws FileException;

    /**
     * search folder and file in folder
     *
     * @param smbFolderPath folder
     * @param keyword search keyword
     * @param uuid id of the start point
     * @param startPoint start point settings
     * @return list
     * @throws FileException 
     */
    public List searchFolder(String smbFolderPath, String keyword, String uuid, Map startPoint)
        throws FileException;
    
    /**
     * createSubfolder
     *
     * @param path destination of folder
     * @param subFolders names of the subfolders
     * @param flag creation flag
     * @param options additional parameters
     * @return String
     * @throws FileException 
     */
    public String createSubFolders(String path, String[] subFolders, boolean flag, String[] options)
        throws FileException;
    
    /**
     * deleteFolder
     *
     * @param smbFolder folder
     * @param folderNames names of the folders
     * @param options additional parameters
     * @throws FileException 
     */
    public void deleteFolders(String smbFolder, String[] folderNames, String[] options)
        throws FileException;
    
    /**
     * delete file
     *
     * @param fileName file name
     * @throws FileException 
     */
    public void deleteFile(String fileName)
        throws FileException;
    
    /**
     * check connection
     *
     * @param jobId id of job
     * @param subject subject
     * @throws FileException 
     */
    public void checkConn(String jobId, Subject subject)
        throws FileException;    
    
    /**
     * writeTempFile
     *
     * @param tmpFileName the name of tmp file
     * @throws FileException 
     */
    public void writeTmpFile(String tmpFileName)
        throws FileException;
}
