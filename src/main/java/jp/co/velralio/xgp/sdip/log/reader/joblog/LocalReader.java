/*
 * Reads job log records from comma-separated lines in the files whose names contain "joblog" under
 * the logs/joblog directory of the data path, filtered by device and project, and pages through
 * them forward or backward. readNext and readPrevious both go through readBatch. readBatch takes a
 * shared file lock, opens the files from the one named for the anchor date, skips past the anchor
 * job ID, collects up to the requested number of matching records and stores the new top and end
 * anchors through setLast. getSize counts matching lines once and caches the count, and refresh
 * drops the cached file list and count and resets paging. Each line is parsed by selectLog, which
 * masks user and target names under high security unless the credentials match.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.log.types.AbstractLogInfo;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;

import org.apache.commons.lang.time.FastDateFormat;

public class LocalReader extends LogReader
{
	
	private String logSubDir = "logs/joblog";
	private String tmpSubDir = "tmp";
	private String logDir = null;
	private SharedLock fileLock = null;
	
	private String[] logFileNames = null;
	
	/**
	 * Shared placeholder that selectLog returns when it is only counting, so no record is built
	 * for each counted line.
	 */
	private static final SdipJobLogInfo countOnlyInfo = new SdipJobLogInfo();
	/**
	 * -1 means the count has not been computed since construction or the last refresh.
	 */
	private int cachedSize = -1;
	private void initPaths()
	{
		try
		{
			String dataPath = System.getProperty("xgp.dataPath");
			// No separator is inserted, so xgp.dataPath and xgp.installPath must already end with
			// one for these paths to be valid.
			logDir = new StringBuffer().append(dataPath).append(logSubDir).toString();
			String installPath = System.getProperty("xgp.installPath");
			String lockDir = new StringBuffer().append(installPath).append(tmpSubDir).toString();
			fileLock = new SharedLock(lockDir, "JOBLOG_LOCK");
		}
		catch(Exception ex)
		{
			// Any failure while building the paths or the lock is rethrown as a bare
			// NullPointerException.
			throw new NullPointerException();
		}
		
	}
	/**
	 * Starts with no anchors and the base class's default end flags.
	 */
	LocalReader(boolean descendingOrder, String deviceId, String projectId, Subject subject, boolean highSecurity) {
		super(descendingOrder, deviceId, projectId, subject, highSecurity, null);
		initPaths();
	}
	
	/**
	 * Rebuilds a reader from saved paging state: principal names, top and end anchors, and both
	 * end flags.
	 */
	public LocalReader(boolean descendingOrder, String deviceId, String projectId, String[] prins,
            boolean highSecurity, long lastTopDate, String lastTopId, long lastEndDate,
            String lastEndId, boolean endOfPrev, boolean endOfNext) {
		super(descendingOrder, deviceId, projectId, prins, highSecurity, null, 
				lastTopDate, lastTopId, lastEndDate, lastEndId, endOfPrev, endOfNext);
		initPaths();
	}
	
	
    /**
     * The list is built on first use and reused until refresh clears it. Names start with
     * yyyyMMdd, so sorting by name puts the files in date order.
     */
    private String[] listLogFiles() {
    	if(null == logFileNames)
    	{
    		NameContainsFilter acceptAll = new NameContainsFilter("joblog");
    		File f = new File(logDir);
    		String[] names = f.list(acceptAll);
    		// File.list returns null when the directory is missing or cannot be read. That case
    		// becomes an empty list, so readBatch returns no records.
    		if(null == names)
    		{
    			names = new String[0];
    		}
    		else
    		{
    			Arrays.sort(names);
    		}
    		logFileNames = names;
    	}
        return logFileNames;
    }
    
	public SdipJobLogInfo[] readNext(int length) throws IndexOutOfBoundsException, IOException
	{
		// Moving forward means earlier records exist again, so the previous direction is reopened.
		_endOfPrev = false; // reset _endOfPrev flag if it was ever 'true.'
		
		if(_endOfNext)
		{
			return new SdipJobLogInfo[0];
		}
		
		boolean inflateTokens;
		// The flag passed to JobLogFileReader is the opposite of the one readPrevious passes for
		// the same ordering, and it flips when the order is descending.
		if(_descendingOrder)
		{
			inflateTokens = false;
		}
		else
		{
			inflateTokens = true;
		}
		// Anchoring at the end date and ID of the last batch makes this batch continue after the
		// last record already returned.
		SdipJobLogInfo[] newBatch = readBatch(length, inflateTokens, _lastEndDate, _lastEndId);
		if(0 == newBatch.length)
		{
			// Once set, later readNext calls return an empty array at once until readPrevious or
			// refresh clears the flag.
			_endOfNext = true;
		}
		
		return newBatch;
	}
	
	public SdipJobLogInfo[] readPrevious(int length) throws IndexOutOfBoundsException, IOException
	{
		_endOfNext = false; // reset _endOfNext flag if it was ever 'true.'
		
		if(_endOfPrev)
		{
			return new SdipJobLogInfo[0];
		}
		
		boolean inflateTokens;
		if(_descendingOrder)
		{
			inflateTokens = true;
		}
		else
		{
			inflateTokens = false;
		}
		
		// Anchored at the first record of the last batch, so reading moves back from the top of
		// what was shown.
		SdipJobLogInfo[] newBatch = readBatch(length, inflateTokens, _lastTopDate, _lastTopId);
		if(0 == newBatch.length)
		{
			_endOfPrev = true;
		}
		return newBatch;
	}	
	
	private SdipJobLogInfo[] readBatch(int length, boolean inflateTokens, long date, String id) throws IndexOutOfBoundsException, IOException
	{
		ArrayList newBatch = new ArrayList();
		
		try
		{
			fileLock.lock();
			
			String[] fileNames = listLogFiles();
			if(0 == fileNames.length)
			{
				return new SdipJobLogInfo[0];
			}
			
			JobLogFileReader logReader = new JobLogFileReader(logDir, fileNames, inflateTokens);
			// A date of 0 means there is no anchor, so a null start file is passed. Otherwise the
			// file name comes from the anchor's date, for example yyyyMMdd followed by
			// "joblog.log".
			String startFile = (0 == date) ? null : makeLogFileName(date);
			try
			{
				logReader.open(startFile);
				
				String line;
				// Lines are skipped until the job ID in the third column equals the anchor ID,
				// ignoring case. The anchor line itself is consumed, so it is not returned again.
				boolean tryLookup = (null != id);
				
				if(tryLookup)
				{
					while(null != (line = logReader.readLine()))
					{
						if(isLog(line, id))
						{
							tryLookup = false;
							break;
						}
					}
					
					if(tryLookup) // ID not found
					{
						// The anchor ID was not found: the anchors are cleared but the end flags
						// kept, and the exception reaches the caller after both finally blocks
						// have closed the reader and released the lock.
						reset(false);
						throw new IndexOutOfBoundsException();
					}
				}
				
				// Only records that pass the filter use up length, so a batch may read many more
				// lines than it returns.
				while(length > 0)
				{
					line = logReader.readLine();
					if(null == line)
					{
						break;
					}
					
					SdipJobLogInfo info = selectLog(line, false);
					if(null == info) // filtered out
					{
						continue;
					}
					newBatch.add(info);
					
					--length;
				}
			}
			finally
			{
				logReader.close();
			}
		}
		finally
		{
			fileLock.unlock();
		}
				
		SdipJobLogInfo[] cols = (SdipJobLogInfo[])newBatch.toArray(new SdipJobLogInfo[newBatch.size()]);
		// setLast moves the anchors to this batch's first and last records, and an empty batch
		// clears them.
		setLast(cols);
		
		return cols;
		
	}
	
	/**
	 * Reads and discards records to move the paging position: a positive delta goes forward, and
	 * zero or a negative delta goes backward by -delta. Any exception is swallowed, so 0 comes
	 * back on failure, and otherwise the result is the number of records actually passed.
	 */
	public int skip(int delta) throws IndexOutOfBoundsException, IOException
	{
		int batchSize = 0;
		
		try
		{
			fileLock.lock();
			SdipJobLogInfo[] skippedBatch;
			if(delta > 0)
			{
				skippedBatch = readNext(delta);
			}
			else
			{
				skippedBatch = readPrevious(-delta);
			}
			batchSize = skippedBatch.length;
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			fileLock.unlock();	
		}
		return batchSize;
	}
	
	public void refresh()
	{
		// Clearing the cached file list makes the next read list the directory again, so files
		// added since then are picked up.
		logFileNames = null;
		cachedSize = -1;
		reset(true);
	}
	
    public void close() {
    }

    protected String makeLogFileName(long date)
    {
    	// Uses the default time zone, so the date in the name is the local calendar day of the
    	// anchor's generation time.
    	FastDateFormat fmt = FastDateFormat.getInstance("yyyyMMdd", TimeZone.getDefault());
    	return new StringBuffer().append(fmt.format(new Date(date))).append("joblog").append(".log").toString();
    }
    
	protected boolean isLog(String line, String id)
	{
		boolean matched = false;
		// The job ID is column index 2, the same column that setJobId reads in selectLog.
		String idInLog = CSVHelper.valueOf(line, 2);
		if(id.equalsIgnoreCase(idInLog))
		{
			matched = true;
		}
		return matched;
	}
	
	
	protected SdipJobLogInfo selectLog(String line, boolean countOnly)
	{
		
		// The line is split into 25 columns, and indices 0 to 24 are used below.
		String[] columns = CSVHelper.values(line, 25);
		boolean included = true;
		
		if(null != _deviceId)
		{
			// Device filter: column 10, with its quotes removed, must end with the device ID in
			// brackets, so device "dev1" matches "Scanner[dev1]".
			String machineName = new StringBuffer().append("[").append(_deviceId).append("]").toString();
			if(!CSVHelper.trimQuote(columns[10]).endsWith(machineName))
			{
				included = false;
			}
		}
		
		// The project ID is compared to column 17 as it stands, ignoring case and without removing
		// quotes.
		if(included && (null != _projectId) && !_projectId.equalsIgnoreCase(columns[17]))
		{
			included = false;
		}
		
		if(!included) // filtered out
		{
			return null;
		}
		
		if(countOnly)
		{
			return countOnlyInfo;
		}
		
		// Names stay masked unless the credential check below passes or high security is off.
		String userName = "********";
		String targetName = "********";
		if(_highSecurity)
		{
			// necessary credentials matching
			String credentialList = CSVHelper.trimQuote(columns[14]);
			boolean ok;
			
			// When the gsnx.edition property is "ris", one matching principal is enough. Otherwise
			// every listed credential must match.
			String isRIS = System.getProperty("gsnx.edition"); 
			if ("ris".equals(isRIS)) {
				ok = matchCredPartial(_prins, credentialList);
			}
			else {
				ok = matchCred(_prins, credentialList);
			}
			
			// An empty credential list keeps the names masked, although both match methods return
			// true for it.
			if(credentialList.length() > 0 && ok)
			{
				targetName = CSVHelper.trimQuote(columns[11]);
				userName = CSVHelper.trimQuote(columns[9]);
			}
		}
		else
		{
			targetName = CSVHelper.trimQuote(columns[11]);
			userName = CSVHelper.trimQuote(columns[9]);
		}
		
		String jobStatus;
		// Status codes 0 to 7 map to names, and any other number gives "unknown". A non-numeric
		// column throws NumberFormatException, which ends the read or count in progress.
		switch(Integer.parseInt(columns[3].trim()))
		{
		case 0: jobStatus="complete"; break;
		case 1: jobStatus="error";    break;
		case 2: jobStatus="fatal";    break;
		case 3: jobStatus="ready";    break;
		case 4: jobStatus="cancel";   break;
		case 5: jobStatus="processing"; break;
		case 6: jobStatus="suspended"; break;
		case 7: jobStatus="delete";   break;
		default: jobStatus="unknown";
		}
		
		SdipJobLogInfo info = new SdipJobLogInfo();
		Calendar cal = Calendar.getInstance();
		
		// Columns 4, 5 and 6 hold millisecond timestamps for generation, registration and last
		// modification.
		cal.setTime(new Date(Long.parseLong(columns[4].trim())));
		info.setGenerationDate(cal);

		cal.setTime(new Date(Long.parseLong(columns[5].trim())));
		info.setRegistrationDate(cal);

		cal.setTime(new Date(Long.parseLong(columns[6].trim())));
		info.setLastModifiedDate(cal);
		
		info.setPkey(Integer.valueOf(columns[0].trim()));
		info.setLogId(columns[1]);
		info.setJobId(columns[2]);
		info.setJobStatus(jobStatus);
		info.setRetryCount(Integer.parseInt(columns[7].trim()));
		info.setJobType(columns[8]);
		info.setUserName(userName);
		info.setMachineName(CSVHelper.trimQuote(columns[10]));
		info.setTargetName(targetName);
		info.setTargetCount(Integer.parseInt(columns[12].trim()));
		info.setTargetSize(SdipXMLBinder.getMalformedInt(columns[13]));
		info.setGenerationJobId(columns[15]);
		info.setProjectName(CSVHelper.trimQuote(columns[16]));
		info.setProjectId(columns[17]);
		info.setProfileInfo(columns[18]);
		info.setHeadPageSize(CSVHelper.trimQuote(columns[19]));
		info.setHeadPageResolution(CSVHelper.trimQuote(columns[20]));
		info.setScanPageCount(columns[21]);
		info.setMacAddress(columns[22]);
		info.setHostAddress(columns[23]);
		info.setDeviceName(CSVHelper.trimQuote(columns[24]));
		return info;		
	}
	
	/**
	 * Counts matching lines across all files from the start, in countOnly mode so no records are
	 * built. The result is reused until refresh.
	 */
	public int getSize()
	{
		if(cachedSize >=0)
		{
			return cachedSize;
		}
		int size = 0;
		
		try
		{
			fileLock.lock();
			String[] fileNames = listLogFiles();
			// Counting always opens from the first file and always passes true for the token flag,
			// whatever the order.
			JobLogFileReader logReader = new JobLogFileReader(logDir, fileNames, true);
			try
			{
				logReader.open(null);
				String line;
				while(null != (line = logReader.readLine()))
				{
					if(null != selectLog(line, true))
					{
						++size;
					}
				}
			}catch(Exception ex){}
			finally
			{
				logReader.close();
			}
		}
		finally
		{
			fileLock.unlock();
		}
		cachedSize = size;
		return size;
	}
	
    /**
     * Accepts any file name that contains the given text anywhere, with no check of prefix or
     * extension.
     */
    private static final class NameContainsFilter implements FilenameFilter
    {
        public NameContainsFilter(String spec) {
            this.text = spec;
        }
        private String text;

        public final boolean accept(File dir, String name) {
        	if(-1 != name.indexOf(text))
        	{
        		return true;
        	}
        	return false;
        }
    }	
}
