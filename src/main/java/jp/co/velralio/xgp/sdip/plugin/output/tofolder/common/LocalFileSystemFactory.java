package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.LocalFileSystem;

/**
 * A factory class for LocalFileSystem
 *
 */
public class LocalFileSystemFactory {

    /**
     * Created eagerly at class load; the public constructor still allows other instances.
     */
    private static LocalFileSystemFactory fileSystemFactory = new LocalFileSystemFactory();

	/**
	 * Create a local file system for the job.
	 * 
	 * @param jobId
	 *          Job ID
	 * @return file system
	 */
    public synchronized FileSystem createFileSystem(String jobId)
    {        
        // A fresh instance is made per call, so jobs never share a LocalFileSystem.
        LocalFileSystem recordedLocalFileSystem = new LocalFileSystem();
        recordedLocalFileSystem.setJobId(jobId);
        return recordedLocalFileSystem;
    }

    /**
     * @return instance
     */
    public static LocalFileSystemFactory getInstance()
    {
    	return fileSystemFactory;
    }
}
