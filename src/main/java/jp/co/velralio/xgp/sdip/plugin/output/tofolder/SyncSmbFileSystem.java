/*
 * Wraps another SmbFileSystem so that each of its operations runs while holding one monitor shared
 * by every instance in the JVM. Each wrapped call follows the same order: get and register the
 * monitor, synchronize on it, point the Kerberos configuration at the target's subject (not done
 * in init), apply the jcifs properties for Kerberos targets, delegate, then restore those
 * properties. The monitor is released in an outer finally. The jcifs Config properties are global,
 * so serializing the calls keeps one job's settings from leaking into another's.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jcifs.Config;
import jcifs.smb.SmbFile;

import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SyncObjectList;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

public class SyncSmbFileSystem implements SmbFileSystem {
	
    /** SyncSmbFileSystemのクラス名
     */     
	private final String source = "SyncSmbFileSystem";
	
	/**
	 * Class object of the JDK Kerberos Config, loaded when this class initializes; used only as a
	 * monitor. Because the field is static and a constructor may replace it, one constructor call
	 * changes the lock for every instance.
	 */
	private static Object SYNC_OBJ = loadClass("sun.security.krb5.Config");
	private static final String GC_SYNCMODE_FOR_KRB5 = "common.auth.Krb5.systemsync";
	/**
	 * Registry of the monitor while an operation runs: getSyncObject adds it and releaseSyncObject
	 * removes it.
	 */
	private static SyncObjectList krbJobRunnings = new SyncObjectList();
	private static SyncObjectList ntJobRunnings = new SyncObjectList();
	private static final String CAPABILITIES_NAME = "jcifs.smb.client.capabilities";
    private static final String FLAGS2_NAME = "jcifs.smb.client.flags2";
    private static final String SIGNINGPREFERRED_NAME = "jcifs.smb.client.signingPreferred";

    /**
     * Returns SYNC_OBJ for both values of isKrb. Being static synchronized, the wait on
     * ntJobRunnings and the add to krbJobRunnings happen for one caller at a time, before that
     * caller synchronizes on the returned object.
     */
    private static synchronized Object getSyncObject(boolean isKrb) {
    	Object ret = null;
    	if (!isKrb){
    		if (krbJobRunnings.isEmpty()) {
        	}
    	}
		ret = SYNC_OBJ;
		ntJobRunnings.waitAllCleared();
    	krbJobRunnings.add(ret);
		return ret;
    }
    
    /**
     * Decides which list to remove from by comparing with the current SYNC_OBJ; a match goes to
     * krbJobRunnings.
     */
    private static void releaseSyncObject(Object syncObj) {
    	if (syncObj.equals(SYNC_OBJ)) {
    		krbJobRunnings.remove(syncObj);
    	} else {
    		ntJobRunnings.remove(syncObj);
    	}
    }
	
	private SmbFileSystem target;
	private boolean isKrbFileSystem;
	/**
	 * Caches the jcifs Config class after the first load, so later constructors reuse it instead
	 * of calling loadClass again.
	 */
	static Class jcifsConfigClass;

	public SyncSmbFileSystem(NtlmSmbFileSystem target) {
		// The setting defaults to true; only an explicit false switches the shared monitor to the
		// jcifs Config class.
		if (!PluginConfiguration.getBoolean(GC_SYNCMODE_FOR_KRB5, true)){
			SYNC_OBJ = jcifsConfigClass == null ? (jcifsConfigClass = loadClass("jcifs.Config")) : jcifsConfigClass;
		}
		this.target = target;
		isKrbFileSystem = false;
	}

	public SyncSmbFileSystem(Krb5SmbFileSystem target) {
		if (!PluginConfiguration.getBoolean(GC_SYNCMODE_FOR_KRB5, true)){
			SYNC_OBJ = jcifsConfigClass == null ? (jcifsConfigClass = loadClass("jcifs.Config")) : jcifsConfigClass;
		}
		this.target = target;
		isKrbFileSystem = true;
	}
	
	/**
	 * Runs only for Kerberos targets, and only inside the shared monitor, because
	 * Config.setProperty changes process-wide jcifs settings.
	 */
	private void configureSecuritySettings() {
		if (!isKrbFileSystem) return;
      
		Config.setProperty(CAPABILITIES_NAME, "-2147483436");
        Config.setProperty(FLAGS2_NAME, "55301");
        Config.setProperty(SIGNINGPREFERRED_NAME, "true");
	}
	
	/**
	 * Puts back the SmbFile default capabilities and flags2 and signingPreferred true; callers
	 * invoke it from finally so this happens even if the target throws.
	 */
	private void restoreSecuritySettings() {
		if (!isKrbFileSystem) return;
		
		Config.setProperty(CAPABILITIES_NAME, String.valueOf(SmbFile.DEFAULT_CAPABILITIES));
        Config.setProperty(FLAGS2_NAME, String.valueOf(SmbFile.DEFAULT_FLAGS2));
        Config.setProperty(SIGNINGPREFERRED_NAME, String.valueOf(true));
	}

	// *****************************************************************************
	// SmbFileSystem Interface
	// *****************************************************************************
	public String createSubFolders(String parentPath, String[] subFolders, boolean addSuffix, String existingFolders[])
			throws FileException {
		Object syncRetObj = null;
		Object retObj = null;
		// The outer try makes sure the monitor is released even if the target call or the restore
		// throws. syncRetObj is assigned inside that try.
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				// The Kerberos configuration is set before the security settings and the delegated
				// call, both inside the monitor.
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					retObj = target.createSubFolders(parentPath, subFolders, addSuffix, existingFolders);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
		// Result is held as Object between the blocks and cast back to the interface's return
		// type.
		return (String)retObj;
	}

	public List getList(String path, String uuid, Map startPoint)
			throws FileException {
		Object syncRetObj = null;
		Object retObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					retObj = target.getList(path, uuid, startPoint);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
		return (List)retObj;
	}

	/**
	 * Unlike the other operations, init does not call setKrb5ConfPath before delegating.
	 */
	public void init(Subject subject, String jobId, String authType)
			throws FileException {
		Object syncRetObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				try {
					configureSecuritySettings();
					target.init(subject, jobId, authType);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
	}

	public void init(String userName, String password, String domainName, String jobId)
			throws FileException {
		Object syncRetObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				try {
					configureSecuritySettings();
					target.init(userName, password, domainName, jobId);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
	}

	public String saveFileToFolder(String destinationPath, String localPath)
			throws FileException {
		Object syncRetObj = null;
		Object retObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					retObj = target.saveFileToFolder(destinationPath, localPath);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
		return (String)retObj;		
	}

	public List searchFolder(String path, String keyword, String uuid, Map startPoint)
			throws FileException {
		Object syncRetObj = null;
		Object retObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					retObj = target.searchFolder(path, keyword, uuid, startPoint);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
		return (List)retObj;
	}
	
	public void deleteFile(String fileName) throws FileException {
		Object syncRetObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					target.deleteFile(fileName);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
	}

	public void deleteFolders(String parentPath, String[] subFolders, String existingFolders[])
			throws FileException {
    	Object syncRetObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					target.deleteFolders(parentPath, subFolders, existingFolders);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
	}

	public void checkConn(String path, Subject subject) throws FileException {
		Object syncRetObj = null;
		syncRetObj = getSyncObject(isKrbFileSystem);
		synchronized (syncRetObj) {
			setKrb5ConfPath();
			target.checkConn(path, subject);
		}
	}

	public void writeTmpFile(String folderName) throws FileException {
		Object syncRetObj = null;
		try {
			syncRetObj = getSyncObject(isKrbFileSystem);
			synchronized (syncRetObj) {
				setKrb5ConfPath();
				try {
					configureSecuritySettings();
					target.writeTmpFile(folderName);
				} finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncRetObj);
		}
	}
	
	/**
	 * Acts only when the target is a Krb5SmbFileSystem, passing its subject to Krb5Environment.
	 * Any exception is written to the debug log with its message, and the operation carries on.
	 */
	private void setKrb5ConfPath() {
		if (target != null && target instanceof Krb5SmbFileSystem){
			Krb5SmbFileSystem krbTarget = (Krb5SmbFileSystem)target;
			try {
				Krb5Environment.setKrb5Config(krbTarget.getSubject());
			} catch (Exception e) {
				FileSystemLog.writeDebugLog(source, "setKrb5ConfPath", e.getMessage(), "");
			}
		}
	}

	public boolean isKrbFileSystem() {
		return isKrbFileSystem;
	}

	public SmbFileSystem getTarget() {
		return target;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the method can be
	 * used in static field initializers.
	 */
	static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
