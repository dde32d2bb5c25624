package jp.co.velralio.xgp.sdip.log.appender.joblog;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;

/**
 * This class is the writer for joblog (SDIP version) from secondary servers. <BR>
 */
public class SecondaryWriter extends SDIPWriter {

	/**
	 * Servers used at the last initialize or change; compared in checkConfig to detect
	 * configuration changes.
	 */
	private String[] lastServers = {};

	public SecondaryWriter() {
		;
	}

	private boolean hasPrimaryServer() {
		String[] primaryServers = getPrimaryServers();
		// An empty configured list counts as no primary server.
		if(null == primaryServers || primaryServers.length <= 0) {
			return false;
		}
		else {
			return true;
		}
	}

	private static String[] getPrimaryServers() {
		String[] primaryServers = null;
		try {
			GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
			primaryServers = ((GlobalConfiguration) config).getStringArray("local.secondary.primary-server-url", null);
		}
		catch(Exception e) {
			primaryServers = null;
		}
		if(null != primaryServers) {
			return primaryServers;
		}
		else {
			String[] serverList = {};
			return serverList;
		}
	}

	private static String[] getSecondaryServers() {
		String[] secondaryServers = null;
		try {
			GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
			secondaryServers = ((GlobalConfiguration) config).getStringArray("local.secondary.secondary-servers", null);
		}
		catch(Exception e) {
			secondaryServers = null;
		}
		if(null != secondaryServers) {
			return secondaryServers;
		}
		else {
			String[] serverList = {};
			return serverList;
		}
	}

	/**
	 * Initializes SecondaryWriter. <BR>
	 * 
	 * @param basePath
	 *            the base folder path for storing joblog files
	 * @param masks
	 *            the bit-mask for disabling specific logger information
	 * @param servers
	 *            ignored; the servers are taken from the configuration
	 * 
	 * @return true if the initialization is success, or false otherwise
	 */
	public boolean initialize(String basePath, int masks, String[] servers) {
		// Group "primary" and clean=false, unlike the "remote" group used by SDIPWriter.
		return initialize(basePath, "primary", masks, servers, false);
	}

	/**
	 * Initializes SecondaryWriter. <BR>
	 * 
	 * @param basePath
	 *            the base folder path for storing joblog files
	 * @param groupID
	 *            the ID of group of servers to which the log information is to be written
	 * @param masks
	 *            the bit-mask for disabling specific logger information
	 * @param servers
	 *            ignored; the servers are taken from the configuration
	 * @param clean
	 *            passed to the super class
	 * 
	 * @return true if the initialization is success, or false otherwise
	 */
	protected boolean initialize(String basePath, String groupID, int masks, String[] servers, boolean clean) {
		// The servers argument is replaced by the configured ones.
		this.lastServers = selectServers();
		return super.initialize(basePath, groupID, masks, this.lastServers, clean);
	}

	private String[] selectServers() {
		String[] lastServers;
		// Primary servers take precedence; secondary servers are used only when no primary is
		// configured.
		if(hasPrimaryServer()) {
			lastServers = getPrimaryServers();
		}
		else {
			lastServers = getSecondaryServers();
		}

		return lastServers;
	}

	/**
	 * Checks if this writer can output the joblog or detaillog information. <BR>
	 * 
	 * @param logInfo
	 *            the {@link JobLogInfo} or {@link SdipDetailLogInfo} object
	 * 
	 * @return the result of the super class for local log information, or null otherwise
	 */
	public Object isApplicable(Object logInfo) {
		// With no server configured nothing is logged.
		if((false == this.hasPrimaryServer()) && (false == this.hasSecondaryServers())) {
			return null;
		}

		if(logInfo instanceof SdipDetailLogInfo) {
			// Only records not marked as remote are forwarded.
			if(!((SdipDetailLogInfo) logInfo).getRemoteLog()) {
				return super.isApplicable(logInfo);
			}
		}
		else if(logInfo instanceof JobLogInfo) {
			if(!((JobLogInfo) logInfo).getRemoteLog()) {
				return super.isApplicable(logInfo);
			}
		}
		return null;
	}

	/**
	 * Bypassed always for this writer class. <BR>
	 * 
	 * @param access
	 *            unused here
	 * 
	 * @return null
	 * 
	 * @throws IOException
	 * 
	 * @see StandardWriter
	 */
	public Map purge(boolean access) throws IOException {
		// Purging is never done by this writer.
		return null;
	}

	/**
	 * Deletes the log files of this writer when no server is configured. <BR>
	 * 
	 * @param undelete
	 *            unused here
	 * 
	 * @return null
	 * 
	 * @throws IOException
	 * 
	 * @see StandardWriter
	 */
	public Map delete(boolean undelete) throws IOException {
		// Files are removed only when no servers are configured.
		if(0 == this.lastServers.length) {
			super.delete(true);
		}
		return null;
	}

	private boolean hasSecondaryServers() {
		String[] secondaryServers = getSecondaryServers();
		if(null == secondaryServers || secondaryServers.length <= 0) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Reconfigures the logger and calls delete when the selected servers differ in count or,
	 * ignoring case, in order from the last ones.
	 */
	public void checkConfig(int masks, String[] servers) throws IOException {
		String[] newServers = null;

		String[] selected = this.selectServers();
		if(this.lastServers.length != selected.length) {
			newServers = selected;
		}
		else {
			for(int i = 0; i < selected.length; ++i) {
				if(!selected[i].equalsIgnoreCase(this.lastServers[i])) {
					newServers = selected;
					break;
				}
			}
		}

		if(null != newServers) {
			this.lastServers = newServers;
			super.setLogger(masks, newServers);

			delete(true);
		}
	}

}
