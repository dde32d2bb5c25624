/*
 * Entry point for job log queries: query returns a ResultSet, which picks a local or remote reader
 * for the given device, project, subject and ordering.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import javax.security.auth.Subject;

public class JoblogReader {
	public JoblogReader()
	{
		
	}
	
	public static ResultSet query(String deviceId, String projectId, Subject subject, boolean descendingOrder, boolean highSecurity)
	{
		return new ResultSet(descendingOrder, deviceId, projectId, subject, highSecurity);
	}

}
