/*
 * Picks a local or remote reader once, when it is built, and sends every paging call to it. If the
 * common.remoteSites setting holds a non-empty array, a RemoteJobLogReader gets a copy of those
 * sites. Otherwise, or if reading the configuration throws, a LocalReader reads the job log files
 * on disk.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.IOException;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

public class ResultSet
{
	private static String remoteSitesKey = "common.remoteSites";
	private LogReader reader = null;
	
	ResultSet(boolean descendingOrder, String deviceId, String projectId, Subject subject, boolean highSecurity)
	{
		String[] remoteSites = null;
		try
		{
			GlobalConfiguration config = GlobalConfigurationFactory.getInstance();
			String[] set = config.getStringArray(remoteSitesKey, null);
			if((null != set) && (0 != set.length))
			{
				remoteSites = new String[set.length];
				// The reader gets its own copy of the site list rather than the array the
				// configuration returned.
				System.arraycopy(set, 0, remoteSites, 0, set.length);
			}
		}catch(Exception ex){}
		
		if(null == remoteSites)
		{
			reader = new LocalReader(descendingOrder, deviceId, projectId, subject, highSecurity);
		}
		else
		{			
			reader = new RemoteJobLogReader(descendingOrder, deviceId, projectId, subject, highSecurity, remoteSites);
		}
	}
	
	public int getSize()
	{
		return reader.getSize();
	}
	
	public SdipJobLogInfo[] readNext(int length) throws IndexOutOfBoundsException, IOException
	{
		return reader.readNext(length);
	}
	
	public SdipJobLogInfo[] readPrevious(int length) throws IndexOutOfBoundsException, IOException
	{
		return reader.readPrevious(length);
	}
	
	public int skip(int delta) throws IndexOutOfBoundsException, IOException
	{
		return reader.skip(delta);
	}
	
	public void refresh()
	{
		reader.refresh();
	}
	
	public void close()
	{
		// For a LocalReader, close does nothing, so the file lock is held only inside each read.
		reader.close();
	}
}
