/*
 * Wraps an NTLM or Kerberos SMB file system and runs each delegated operation, except checkConn,
 * while holding one process-wide lock: the jcifs Config class object. Each wrapped call follows
 * the same order. getSyncObject registers the call and returns the lock, and the call synchronizes
 * on it. configureSecuritySettings writes the Kerberos-specific jcifs properties, then the target
 * does the work. restoreSecuritySettings writes the defaults back in a finally block, and
 * releaseSyncObject unregisters the call in an outer finally. Because jcifs Config properties are
 * static and shared by every thread, holding the lock keeps one call's Kerberos settings from
 * reaching another running call.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jcifs.Config;
import jcifs.smb.SmbFile;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SyncObjectList;

public class SyncSmbFileSystem implements SmbFileSystem {

	/**
	 * Every wrapped call synchronizes on the Class object for jcifs.Config, which is loaded once
	 * through classForName and cached in configClass. configClass is still null when this
	 * initializer runs, so the loading branch is the one taken.
	 */
	private static final Object SYNC_OBJ = null == SyncSmbFileSystem.configClass ? SyncSmbFileSystem.configClass = classForName("jcifs.Config") : SyncSmbFileSystem.configClass;
	
	/**
	 * Tracks calls that are between getSyncObject and releaseSyncObject; getSyncObject adds
	 * SYNC_OBJ here for every call, whatever kind of target is wrapped.
	 */
	private static SyncObjectList krbJobRunnings = new SyncObjectList();
	
	/**
	 * getSyncObject waits until this list reports all entries cleared before it registers a call;
	 * releaseSyncObject removes from it any object other than SYNC_OBJ.
	 */
	private static SyncObjectList ntJobRunnings = new SyncObjectList();
	
	/**
	 * These jcifs property names are rewritten by configureSecuritySettings and restored by
	 * restoreSecuritySettings.
	 */
	private static final String CAPABILITIES_NAME = "jcifs.smb.client.capabilities";
	private static final String FLAGS2_NAME = "jcifs.smb.client.flags2";
	private static final String SIGNINGPREFERRED_NAME = "jcifs.smb.client.signingPreferred";

	/**
	 * Static synchronized, so registration runs one thread at a time on the class monitor, and
	 * other callers block on entry while one thread waits here for the NTLM list to clear. The
	 * isKrbFileSystem argument is not consulted, and both kinds of target get SYNC_OBJ.
	 */
	private static synchronized Object getSyncObject(boolean isKrbFileSystem) {
		
		Object syncObj = SYNC_OBJ;
		
		// Wait until the running NTLM jobs have been cleared
		ntJobRunnings.waitAllCleared();
		
		krbJobRunnings.add(syncObj);
		
		return syncObj;
	}
	
	/**
	 * Unregisters a call: SYNC_OBJ entries come out of krbJobRunnings, anything else out of
	 * ntJobRunnings. It is not synchronized on the class, so it can run while another thread waits
	 * inside getSyncObject.
	 */
	private static void releaseSyncObject(Object syncObj) {
		
		if(syncObj.equals(SYNC_OBJ)) {
			krbJobRunnings.remove(syncObj);
		}
		else {
			ntJobRunnings.remove(syncObj);
		}
	}
	
	/**
	 * Fixed by the constructor overload chosen; when false, configureSecuritySettings and
	 * restoreSecuritySettings return at once.
	 */
	private boolean isKrbFileSystem;

	private SmbFileSystem target;

	/**
	 * With an NTLM target the property writes are skipped, but calls are still serialized on
	 * SYNC_OBJ.
	 */
	public SyncSmbFileSystem(NtlmSmbFileSystem target) {
		this.target = target;
		this.isKrbFileSystem = false;
	}

	/**
	 * With a Kerberos target, the capabilities, flags2 and signing properties are rewritten around
	 * each delegated call.
	 */
	public SyncSmbFileSystem(Krb5SmbFileSystem target) {
		this.target = target;
		this.isKrbFileSystem = true;
	}
	
	private void configureSecuritySettings() {
		
		if(!isKrbFileSystem) {
			return;
		}
		
		// These values stay in effect for the whole JVM until restoreSecuritySettings runs, so
		// this is only called while SYNC_OBJ is held.
		Config.setProperty(CAPABILITIES_NAME, "-2147483436");
        Config.setProperty(FLAGS2_NAME, "55301");
        Config.setProperty(SIGNINGPREFERRED_NAME, "true");
	}
	
	private void restoreSecuritySettings() {
		
		if(!isKrbFileSystem) {
			return;
		}
		
		// Writes back the SmbFile default capabilities and flags2. signingPreferred is set to true
		// here as well, so it ends up true after both methods.
		Config.setProperty(CAPABILITIES_NAME, String.valueOf(SmbFile.DEFAULT_CAPABILITIES));
        Config.setProperty(FLAGS2_NAME, String.valueOf(SmbFile.DEFAULT_FLAGS2));
        Config.setProperty(SIGNINGPREFERRED_NAME, String.valueOf(true));
	}

	/**
	 * The inner finally restores the properties while the lock is still held, so the next call to
	 * enter sees the defaults. A FileException from the target propagates only after both the
	 * restore and the unregistration have run.
	 */
	@Override
	public String createSubFolders(String startpoint,
			String[] metaDataPathArray, boolean isInterrupted, String[] logId)
			throws FileException {

		String temp = null;
		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					temp = target.createSubFolders(startpoint, metaDataPathArray, isInterrupted,
							logId);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
		
		return temp;
	}

	/**
	 * Uses the same register, lock, configure, delegate, restore and release sequence, and returns
	 * whatever list the target produced.
	 */
	@Override
	public List getList(String startpoint, String baseUrl, Map queryParamsMap)
			throws FileException {

		List temp = null;
		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			
			synchronized (syncObj) {

				try {
					configureSecuritySettings();
					temp = target.getList(startpoint, baseUrl, queryParamsMap);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
		
		return temp;
	}

	/**
	 * Connection setup with the supplied Subject also runs under the Kerberos properties.
	 */
	@Override
	public void init(Subject subject, String server, String share) throws FileException {

		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);

			synchronized (syncObj) {

				try {
					configureSecuritySettings();
					target.init(subject, server, share);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
	}

	/**
	 * The user name and password variant of init, serialized the same way.
	 */
	@Override
	public void init(String userName, String password, String server, String share) throws FileException {

		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);

			synchronized (syncObj) {

				try {
					configureSecuritySettings();
					target.init(userName, password, server, share);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
	}

	/**
	 * Returns the target's result string once both cleanups have run.
	 */
	@Override
	public String saveFileToFolder(String filePath, String folderPath)
			throws FileException {

		String temp = null;
		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					temp = target.saveFileToFolder(filePath, folderPath);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
		
		return temp;
	}

	@Override
	public List searchFolder(String startpoint, String baseUrl, String word, Map queryParamsMap)
			throws FileException {

		List temp = null;
		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					temp = target.searchFolder(startpoint, baseUrl, word, queryParamsMap);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
		
		return temp;
	}

	/**
	 * A failed delete still restores the properties and unregisters the call before the exception
	 * leaves.
	 */
	@Override
	public void deleteFile(String filePath) throws FileException {

		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					target.deleteFile(filePath);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
	}

	@Override
	public void deleteFolders(String startpoint, String[] metaDataPathArray,
			String[] logId) throws FileException {

		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					target.deleteFolders(startpoint, metaDataPathArray, logId);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
	}

	/**
	 * Calls the target directly: no lock is taken and no jcifs properties are rewritten, so this
	 * can run at the same time as wrapped calls.
	 */
	@Override
	public void checkConn(String path, Subject subject)
			throws FileException {

		target.checkConn(path, subject);
	}

	@Override
	public void writeTmpFile(String path) throws FileException {

		Object syncObj = null;
		
		try {
			syncObj = getSyncObject(isKrbFileSystem);
			synchronized (syncObj) {
				
				try {
					configureSecuritySettings();
					target.writeTmpFile(path);
				}
				finally {
					restoreSecuritySettings();
				}
			}
		}
		finally {
			releaseSyncObject(syncObj);
		}
	}
	
	/**
	 * Lets callers tell which constructor built this wrapper.
	 */
	public boolean isKrbFileSystem() {
		return isKrbFileSystem;
	}
	
	/**
	 * Calls made directly on the returned object skip the lock and the property handling.
	 */
	public SmbFileSystem getTarget() {
		return target;
	}
	
	/**
	 * Holds the jcifs.Config Class once SYNC_OBJ's initializer has loaded it; it has no
	 * initializer of its own, so that assignment is not overwritten.
	 */
	static Class configClass;
	
	/**
	 * Turns a missing class into NoClassDefFoundError; when this happens during static
	 * initialization, this class fails to load.
	 */
	static Class classForName(String element) {
		try {
			return Class.forName(element);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
