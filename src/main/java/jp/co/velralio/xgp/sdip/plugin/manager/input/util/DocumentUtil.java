/*
 * Wraps a DocumentHandler so that callers can read, default and write the document's "basic"
 * properties, and can move its data files and XML form into a target directory. The constructor
 * supplies the handler, and every method reads or writes through it. initialize sets the target
 * directory, which renameDataPath and writeDocumentAsXml both use as the destination. Most getters
 * turn a handler exception, and often a null value, into an empty string and log the case through
 * SystemLog. The write and move methods instead wrap failures in PluginManagerException. A typical
 * flow merges user properties and a document name with addPropertiesList, then calls
 * writeDocumentAsXml, which fills in every required name before producing and moving the XML.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.types.Metadata;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.DateHandler;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;
import jp.co.velralio.xgp.sdip.plugin.manager.input.DocumentKey;
import jp.co.velralio.xgp.sdip.util.LanguagePriority;

import org.apache.commons.lang.time.FastDateFormat;

public class DocumentUtil
{

//	document에서 꺼내는 요소들이 
//	각 애플리케이션에서 sdh에 추가되야하는 metadata에 포함되어 있어야 한다
	
	private String[] requiredPropertyNames =
	{	"name",
		"generationDate",
		"generationEpoch",
		"sourceTimeZone",
		"application",
		"userName",
		"pageCount",
		"contentSize",
		"adminMailAddress",
		"profileId",
		"groupId",
		"projectId",
		"language",
		"contentType",
		"dayOfWeek",
		"generationDateLocal"
	};
	
	/**
	 * Public property-name constants. Within this class, only APPLICATION is read, by
	 * getApplication; the other getters take their keys from DocumentKey or from literals.
	 */
	public static final String USERNAME = "userName";
	public static final String USERPRINCIPAL = "userPrincipal";
	public static final String PROFILEID = "profileId";
	public static final String PROJECTID = "projectId";
	public static final String PAGECOUNT = "pageCount";
	public static final String COUNTSIZE = "contentSize";
	public static final String PROJECTNAME = "projectName";
	public static final String PAGESIZE = "pageSize";
	public static final String SCANJOBID = "scanJobId";
	public static final String FAXJOBID = "faxJobId";
	public static final String MACHINEID = "machineId";
	public static final String APPLICATION = "application";
	public static final String GENERATIONDATE = "generationDate";
	
	
	/**
	 * The single handler that every method here reads from and writes to. It is set once in the
	 * constructor and never replaced.
	 */
	private DocumentHandler documentHandler = null;
	/**
	 * Destination directory for moved files. It stays null until initialize runs.
	 */
	private String targetDirectory = null;
	
	/**
	 * A property type separate from "basic". getNoDeviceInfoFlag reads it together with
	 * DOCUMENT_UCPLUGIN_NODEVICE.
	 */
	public static final String DOCUMENT_UCPLUGIN_INFO = "ucPluginInfo";
	
	public static final String DOCUMENT_UCPLUGIN_NODEVICE = "noDevice";
	
	/**
	 * Keeps the handler as given, with no null check. Any later call with a null handler fails at
	 * its first handler access.
	 */
	public DocumentUtil(DocumentHandler documentHandler)
	{
		this.documentHandler = documentHandler;
	}
	
	/**
	 * Call this before renameDataPath or writeDocumentAsXml. With a null parent, new File(parent,
	 * child) resolves the child name on its own, relative to the working directory.
	 */
	public void initialize(String targetDirectory)
	{
		this.targetDirectory = targetDirectory;
	}
	
	//	Moves the primary data file of every section into the target directory
	//	and returns the list of moved files
	public List renameDataPath()throws PluginManagerException
	{
		// Sections are numbered from 1 through the section count. A failed move does not stop the
		// loop; it only sets a flag, so the method tries every section before it reports failure.
		int numberOfSection 		= 0;
		String pathBeforeRename		= null;
		File fileBeforeRename 		= null;
		File afterRenameFile		= null;
		List dataFileList 			= new ArrayList();
		boolean renameMoveErrorflag = false;
		
		try
		{
			// If the section count cannot be read, the method fails at once as FATAL_ERROR, before
			// any file is moved.
			numberOfSection = documentHandler.getSectionCount();
		}
		catch (Exception i_Exception)
		{
			i_Exception.printStackTrace();
			String errorMessage	= "i_sdhDocument.getSectionCount Exception =" 
				+ i_Exception.getMessage();
			SystemLog.writeError(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"renameDataPath()",
				52000010,
				0,
				errorMessage);
			throw new PluginManagerException(
				ExceptionType.FATAL_ERROR,
				errorMessage,
				ConfigurationKey.COMPONENT_ID,
				52000010,
				0);
		}
		
		for (int i = 1; i <= numberOfSection; i++)
		{
			try
			{
				pathBeforeRename = documentHandler.getFilePath(i, "Primary");
				fileBeforeRename = new File(pathBeforeRename);
				// Only the directory changes and the file name is kept, so the target path is
				// targetDirectory plus the original base name.
				afterRenameFile = new File(targetDirectory, fileBeforeRename.getName());
				// A file that did not move is reported as an error and not listed.
				if (!fileBeforeRename.renameTo(afterRenameFile))
					throw new Exception("renameTo returned false");
				dataFileList.add(afterRenameFile);
			}
			catch (Exception i_Exception)
			{
				i_Exception.printStackTrace();
				String errorMessage = "new File(pathBeforeRename) or new File(afterRenameFile)" +
				" or dataFileList.add()Exception=" 
					+ i_Exception.getMessage()
					+ "pathBeforeRename="
					+ pathBeforeRename
					+ "  "
					+ "afterRenameFile="
					+ afterRenameFile;
				// Setting the flag instead of throwing lets the remaining sections still be moved.
				// Files that were moved before or after a failure stay in the target directory.
				renameMoveErrorflag = true;
				SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"renameDataPath()",
					52000010,
					0,
					errorMessage);
			}
		}
		
		// If any section failed, the caller gets only this exception and never the list of files
		// that did move.
		if(renameMoveErrorflag==true)
		{
			throw new PluginManagerException(
					ExceptionType.FATAL_ERROR,
					"when rename Data from sdh to inputManger tempfolder exception,throw exception",
					ConfigurationKey.COMPONENT_ID,
					52000010,
					0);
		}
		
		return dataFileList;
	}
	
	/**
	Adds the given properties to the document under the given property type.
	A map value may be a single string or a list.
	**/
	public void addProperties(String parameterType, Map parameter)
	{
		// Passes the map straight to the handler under the caller's property type. Unlike
		// addProperties(Map), it does no null or empty check and does not wrap failures.
		documentHandler.addProperties(parameterType,  parameter);
	}
	
	//	Data file의 size는 모든 파일 크기의 합
	//	parameters: document에 기록된 path 목록
	//	return: fileSize
	public long getFileSize(List filePathList)throws PluginManagerException
	{
		// Adds up File.length over every path in the list. For example, paths of 100 bytes, a
		// missing file and 50 bytes give 100 + 0 + 50 = 150. A null or empty list returns 0
		// without touching the file system.
		long fileTotalSize = 0;
		/* File operation class[PlgManager]*/
		File fileForSize = null;
		/* File size[PlgManager]*/
		long singleFileSize = 0;
		/* Path of file[PlgManager]*/
		String filePath = "";
		
		
		// A null list is logged as an error and an empty list only as info, but both return 0.
		if(filePathList==null)
		{
			SystemLog.writeError(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"getFileSize()",
				52000010,
				0,
				"filePathList==null, set fileSize=0");
			
			return fileTotalSize;
		}
		else if(filePathList.size()==0)
		{
			SystemLog.writeInfo(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"getFileSize()",
				52000022,
				0,
				" filePathList.size()==0, set fileSize=0");
			return fileTotalSize;
		}
		
		for (int i = 0; i < filePathList.size(); i++)
		{
			singleFileSize = 0;
			filePath = "";
			
			
			try
			{
				// A null list element makes toString throw here. That is caught below and rethrown
				// as FATAL_ERROR, so the whole sum is abandoned.
				filePath = filePathList.get(i).toString();
				fileForSize = new File(filePath);
				// File.length returns 0 for a path that does not exist, so a missing file does not
				// throw; it reaches the zero branch below.
				singleFileSize = fileForSize.length();
				
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "new File(filePath) or file.length exception=" 
					+ i_Exception.getMessage()
					+"   filePath="
					+filePath;
					
				SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getFileSize",
					52000010,
					0,
					errorMessage);
				throw new PluginManagerException(
					ExceptionType.FATAL_ERROR,
					errorMessage,
					ConfigurationKey.COMPONENT_ID,
					52000010,
					0);
			}
			
			// A zero size adds nothing to the total and is logged as info, so missing files and
			// empty files both count as 0.
			if (singleFileSize==0)
			{
				SystemLog.writeInfo(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getFileSize()",
					0,
					0,
					"fileSize==0,couldnt get the file which be recorded in document.xml? ");
			}
			else
			{
				fileTotalSize = fileTotalSize + singleFileSize;
			}
		}
		
		return fileTotalSize;
	}
	
	//	이름을 document에서 추출한다
	//	return: name
	public String getDocumentName()
	{
		// Returns "" instead of null when the name is absent. An exception from the handler is not
		// caught here and reaches the caller.
		String name = null;
		
		name = documentHandler.getPropertyByString("basic", DocumentKey.NAME);
		if(name==null)
		{
			SystemLog.writeInfo(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getDocumentName()",
					0,
					0,
					"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,NAME) is null,set name as empty");
			name="";
		}
		
		return name;
	}
	
	
	//	language를 document에서 추출한다
	//	없으면 시스템 기본 언어를 document에 설정한다
	//	return: language
	public String getLanguage()throws PluginManagerException
	{
		// Returns the document's language, or picks one when the document has none and stores that
		// choice back into the document. Any exception along the way is logged and makes the
		// method return "".
		String languageInDoc = null;
		List languagePriority = null;
		try
		{
			languageInDoc = documentHandler.getPropertyByString("basic", DocumentKey.LANGUAGE);
			if (languageInDoc==null || languageInDoc.equals(""))
			{
				// The fallback order is the system default language, then the first entry of the
				// priority list. An empty priority list makes get(0) throw, which ends in the
				// catch below.
				languageInDoc = LanguagePriority.getSystemDefaultLanguage();
				if((languageInDoc==null)||(languageInDoc.equals("")))
				{
					languagePriority = LanguagePriority.getLanguagesInPriorityOrder();
					languageInDoc = (String)languagePriority.get(0);
				}
				if(SystemLog.isDebugEnabled())
				{
					String debugMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,LANGUAGE) is null,set Language="+languageInDoc;
					SystemLog.writeDebug(
							"",
							ConfigurationKey.COMPONENT_ID,
							"DocumentUtil.java",
							"getLanguage()",
							0,
							0,
							debugMessage);
				}
				// Writing the chosen language back means later reads of the property find it
				// instead of choosing again. The one-entry map always passes the non-empty check
				// in addProperties(Map).
				Map languageMap = new HashMap();
				languageMap.put(DocumentKey.LANGUAGE, languageInDoc);
				addProperties(languageMap);
			}
			
		}
		catch(Exception i_Exception)
		{
			String errorMessage = "i_sdhDocument.getPropertyByString(laungage)" +
			" or getSystemDefaultLanguage() or getLanguagesInPriorityOrder()" +
			" or addProperties(languageInDoc)"+
			" exception=" 
				+ i_Exception.getMessage()
				+ ",put lanaguage=empty";
				// This reset also covers failures that happen after a fallback language was
				// picked, for example in addProperties, so the result is "" and not the picked
				// value.
				languageInDoc = "";
			SystemLog.writeError(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"getLanguage()",
				52000010,
				0,
				errorMessage);
		}
	
		return languageInDoc;
	}
	
	
	/**
	 * A null device name becomes "" and is logged as an error. A present value is logged at debug
	 * level with no isDebugEnabled check. Handler exceptions are not caught here.
	 */
	public String getDeviceName()
	{
		String deviceName = null;
		
		deviceName = documentHandler.getPropertyByString("basic", DocumentKey.DEVICENAME);
		if(deviceName==null)
		{
			String errorMessage="i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,deviceName) is null";
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getLanguage()",
					52000010,
					0,
					errorMessage);
			deviceName = "";
		}
		else
		{
			String debugMessage = "get from sdh,deviceName="+deviceName;
			SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getDeviceName()",
					0,
					0,
					debugMessage);
		}
		return deviceName;
	}
	//
	//	Fax: maps the X/Y resolution to a named mode, otherwise "X*Y"
	//	Scan or Capture: returns the X resolution
	public String getResolution(String applicationType)
	{
		// Returns "" for a null application type and for any type other than fax, scan or capture.
		// Fax maps the pair of resolutions to a named mode, while scan and capture return the raw
		// X value.
		String resolution ="";
		String xResolution ="";
		String yResolution ="";

		
		if(applicationType==null)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getResolution()",
					52000010,
					0,
					"application==null,couldnt confirm fax or scan, return empty");
			return resolution;
		}
		
		if(applicationType.equals(DocumentKey.APPLICATION_TYPE_FAX))
		{
			
			try
			{
				// If either read throws, the values stay "" and the parse below fails, so the fax
				// result ends up "".
				xResolution = documentHandler.getPropertyByString("basic", DocumentKey.XRESOLUTION);
				yResolution = documentHandler.getPropertyByString("basic", DocumentKey.YRESOLUTION);
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "when Fax,i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,XRESOLUTION) or YRESOLUTION exception="+
					i_Exception.getMessage();
					
				SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getResolution()",
					52000010,
					0,
					errorMessage);
			}
			
			
			try
			{
				String Y = yResolution;
				String X = xResolution;
				int int_x =0;
				int int_y =0;
				
				// parseInt throws on null, on "" and on non-digits. The catch below then leaves
				// the resolution at "". For example, X "200" and Y "100" parse to 200 and 100.
				int_x = Integer.parseInt(X);
				int_y = Integer.parseInt(Y);
				
				
				
				// Each band allows plus or minus 10. For example, X 200 with Y 100 gives Standard,
				// Y 200 gives Detail and Y 400 gives Fine, while X 400 with Y 400 gives Super
				// fine.
				if (int_x <= 210 && int_x>= 190) 
				{
					if (int_y <= 110 && int_y >= 90) 
					{
						resolution = "Standard";
					}
					else if (int_y <= 210 && int_y >= 190) 
					{
						resolution = "Detail";
					}
					else if (int_y <= 410 && int_y >= 390) 
					{
						resolution = "Fine";
					}
					else
					{
						// Outside the named bands, the original strings are joined. For example,
						// 300 and 300 give "300*300", and 200 and 300 give "200*300".
						resolution = X+"*"+Y;
					}
				}
				else if (int_x <= 410 && int_x >= 390) 
				{
					if (int_y <= 410 && int_y >= 390) 
					{
						resolution = "Super fine";
					}
					else
					{
						resolution = X+"*"+Y;
					}

				}
				else
				{
					resolution = X+"*"+Y;
				}
	
			}
			catch (Exception i_Exception)
			{
				// Parse failures are logged only at debug level, and the resolution keeps its
				// initial "".
				String errorMessage = "disposal resoultion exception,"+
					"From Fax,xResolution="+xResolution+" yResolution="+yResolution+
					" exception="+i_Exception.getMessage();
					
				SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getResolution()",
					52000010,
					0,
					errorMessage);
			}
		}
		else if(applicationType.equals(DocumentKey.APPLICATION_TYPE_SCAN)||
				applicationType.equals(DocumentKey.APPLICATION_TYPE_CAPTURE))
		{
			try
			{
				// Only the X resolution is used for these types. It is returned unchanged,
				// including null when the property is absent.
				resolution = documentHandler.getPropertyByString("basic", DocumentKey.XRESOLUTION);
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "when Scan,i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,XRESOLUTION) exception="+
				i_Exception.getMessage();
					
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getResolution()",
						52000010,
						0,
						errorMessage);
			}
		}
		
		return resolution;
	}
	
	public String getPageSize()
	{
		String pageSize = null;
		
		
		
		try
		{
			// Only an exception becomes "". A null from the handler is returned as null.
			pageSize = documentHandler.getPropertyByString("basic", DocumentKey.PAGESIZE);
		}
		catch (Exception i_Exception)
		{
			String errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,DocumentKey.PAGESIZE)" +
				"exception,set as empty="+
				i_Exception.getMessage();
					
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getPageSize()",
					52000010,
					0,
					errorMessage);
			pageSize = "";
		}
		
		return pageSize;
	}
	
	public String getApplicationJobId(String application)
	{
		// Chooses the job-id key by application type: fax reads FAXJOBID, scan reads SCANJOBID and
		// capture reads CAPTUREJOBLOGID. A null property value is returned as null, while an
		// exception becomes "".
		String applicationJobId = "";
		
		
		
		if(application==null)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getApplicationJobId()",
					52000010,
					0,
					"getApplicationJobId(String application),application=null; return applicationJobId=empty");
			return applicationJobId;
		}
		
		if(application.equals(DocumentKey.APPLICATION_TYPE_FAX))
		{
			try
			{
				applicationJobId = documentHandler.getPropertyByString("basic", DocumentKey.FAXJOBID);
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,DocumentKey.FAXJOBID)" +
					" exception="+
					i_Exception.getMessage();
						
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getApplicationJobId()",
						52000010,
						0,
						errorMessage);
				applicationJobId = "";
			}
		}
		else if(application.equals(DocumentKey.APPLICATION_TYPE_SCAN))
		{
			try
			{
				applicationJobId = documentHandler.getPropertyByString("basic", DocumentKey.SCANJOBID);
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,DocumentKey.SCANJOBID) exception,it is OK";
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getApplicationJobId()",
						52000010,
						0,
						errorMessage);
				applicationJobId = "";
			}
		}
		else if(application.equals(DocumentKey.APPLICATION_TYPE_CAPTURE))
		{
			try
			{
				applicationJobId = documentHandler.getPropertyByString("basic", DocumentKey.CAPTUREJOBLOGID);
			}
			catch (Exception i_Exception)
			{
				String errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,DocumentKey.CAPTUREJOBLOGID) exception,it is OK";
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getApplicationJobId()",
						52000010,
						0,
						errorMessage);
				applicationJobId = "";
			}
		}
		else
		{
			// Any other application type keeps the initial "" and is logged only at debug level.
			String debugMessage = "application!=scan or fax,set application's JobId as empty,application="+application;
			SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getApplicationJobId()",
					0,
					0,
					debugMessage);
		}
		
		return applicationJobId;
	}
	
	public String getGenerationDate()
	{
		
		// An exception gives ""; a null value from the handler is passed through unchanged.
		String generationDate = null;
		String errorMessage = null;
		try
		{
			generationDate = documentHandler.getPropertyByString("basic", DocumentKey.GENERATIONDATE);
			
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,generationDate)" +
					" exception,set as empty,exception="+
					i_Exception.getMessage();
				generationDate = "";
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getGenerationDate()",
						52000010,
						0,
						errorMessage);
			
		}
		return generationDate;
	}
	
	public String getGenerationDateLoca()
	{
        // Both lookups and the DateHandler conversion run with no exception handling, so any
        // failure reaches the caller.
        return DateHandler.convertUTC(documentHandler.getPropertyByString("basic", "generationDate"),documentHandler.getPropertyByString("basic", "sourceTimeZone"),"yyyyMMdd'T'HHmmss");
	}
	
	public String getMachineID()
	{
		
		// An exception and a null value both end as "". Unlike the page-count and address getters,
		// a null value is logged here as an error rather than at debug level.
		String MachineID = null;

		String errorMessage = null;
		try
		{
			MachineID = documentHandler.getPropertyByString("basic", DocumentKey.MACHINEID);
			
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,MACHINEIDe)" +
					" exception,set as empty,exception="+
					i_Exception.getMessage();
					
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getMachineID()",
						52000010,
						0,
						errorMessage);
				MachineID = "";
		}
		
		if(MachineID==null)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,MACHINEID ) is null,set MACHINEID as empty";
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getMachineID()",
					52000010,
					0,
					errorMessage);
			
			MachineID="";
		}
		return MachineID;
	}

	
	public int getDistributionPageCount()
	{
		// Uses the pageCount property when it parses as an integer. Otherwise it falls back to the
		// section count. For example, "3" gives 3, while null or "abc" gives getSectionCount(),
		// which is itself 0 when that count fails.
		String pageCountStr = null;
		int pageCount = 0;
		
		
		try
		{
			pageCountStr = documentHandler.getPropertyByString("basic", DocumentKey.PAGECOUNT);
			
			if(pageCountStr==null)
			{
				pageCount = getSectionCount();
			}
			else
			{
				try
				{
					pageCount = Integer.parseInt(pageCountStr);
				}
				catch (NumberFormatException numberException)
				{
					// not a number: fall back to the section count
					pageCount = getSectionCount();
				}
				
			}
			
		}
		catch (Exception i_Exception)
		{
			// This catch is reached only when the property read throws, because getSectionCount
			// already handles its own exceptions.
			pageCount = 0;
			String errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,PAGE_COUNT) exception,set as empty,exception="+
				i_Exception.getMessage();
					
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getPageCount()",
					52000010,
					0,
					errorMessage);
		}
		
		// Logs a zero result whatever its cause, whether a stored "0", zero sections or a failed
		// read.
		if(pageCount==0)
		{
			SystemLog.writeInfo(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"getPageCount()",
				0,
				0,
				"i_sdhDocument.getSectionCount()=0");
		}
		return pageCount;
	}
	
	public int getSectionCount()
	{
		// Any exception is logged and gives 0, so callers never see a failure here. A zero result,
		// from either source, is also logged as info.
		int sectionCount =0;
		try
		{
			sectionCount  = documentHandler.getSectionCount();
		}
		catch (Exception i_Exception)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getSectionCount()",
					52000010,
					0,
					"i_sdhDocument.getSectionCount() exception,set as 0");
			sectionCount = 0;
		}
		if(sectionCount==0)
		{
			SystemLog.writeInfo(
				"",
				ConfigurationKey.COMPONENT_ID,
				"DocumentUtil.java",
				"getSectionCount()",
				0,
				0,
				"i_sdhDocument.getSectionCount()=0");
		}
		
		return sectionCount;
	}
	
	public String getScanPageCount()
	{
		// An exception and a null value both end as "". The exception is logged as an error, the
		// null only at debug level.
		String scanPageCount = null;
		String errorMessage = null;
		
		try
		{
			scanPageCount = documentHandler.getPropertyByString("basic", 
				DocumentKey.SCAN_PAGE_COUNT);
			
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,SCAN_PAGE_COUNT) exception,set as empty,exception="+
				i_Exception.getMessage();
					
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getScanPageCount()",
					52000010,
					0,
					errorMessage);
			scanPageCount = "";
		}
		
		if(scanPageCount==null)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,SCAN_PAGE_COUNT) is null,set SCAN_PAGE_COUNT as empty";
			SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getScanPageCount()",
					52000010,
					0,
					errorMessage);
			
			scanPageCount="";
		}
		return scanPageCount;
	}
	
	public String getMacAddress()
	{
		// Same pattern as getScanPageCount: exception or null becomes "", with the null case
		// logged at debug level.
		String macAddress = null;
		String errorMessage = null;
		
		try
		{
			macAddress = documentHandler.getPropertyByString("basic", 
				DocumentKey.MAC_ADDRESS);
			
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,MAC_ADDRESS) exception,set as empty,exception="+
				i_Exception.getMessage();
					
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getMacAddress()",
					52000010,
					0,
					errorMessage);
			macAddress = "";
		}
		
		if(macAddress==null)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,MAC_ADDRESS) is null,set MAC_ADDRESS as empty";
			SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getMacAddress()",
					52000010,
					0,
					errorMessage);
			
			macAddress="";
		}
		return macAddress;
	}
	
	public String getHostAddress()
	{
		// Same pattern again: exception or null becomes "". Callers can therefore treat an empty
		// string as "absent".
		String hostAddress = null;
		String errorMessage = null;
		
		try
		{
			hostAddress = documentHandler.getPropertyByString("basic", 
				DocumentKey.HOST_ADDRESS);
			
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,HOST_ADDRESS) exception,set as empty,exception="+
				i_Exception.getMessage();
					
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getHostAddress()",
					52000010,
					0,
					errorMessage);
			hostAddress = "";
		}
		
		if(hostAddress==null)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,HOST_ADDRESS) is null,set HOST_ADDRESS as empty";
			SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getHostAddress()",
					52000010,
					0,
					errorMessage);
			
			hostAddress="";
		}
		return hostAddress;
	}
	
	public boolean hasBasicProperty(String propertyName)
	{
		// True for any non-null value, including an empty string, so a property that
		// writeDocumentAsXml filled in as "" counts as present.
		boolean flag = false;
		if(documentHandler.getPropertyByString("basic", propertyName)!=null)
		{
			flag = true;
		}
		return flag;
	}
	
	public String getApplication()
	{
		// Unlike most getters here, a null value is returned as null. Only an exception is mapped
		// to "".
		String application = null;
		
		
		
		try
		{
			application = documentHandler.getPropertyByString("basic", APPLICATION);
		}
		catch(Exception e)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getApplication",
					52000010,
					0,
					"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,APPLICATION) exception,set as empty");
			application="";
		}
		return application;
	}
	
	public void addProperties(Map properties)throws PluginManagerException
	{
		String errorMessage = null;
		
		// Rejects a null or empty map with INVALID_PARAMETER before touching the handler. The
		// properties always go to the "basic" type.
		if(properties==null ||properties.size()==0)
		{
			errorMessage = "properties=null or size=0 when addProperties";
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"addProperties()",
					52000010,
					0,
					errorMessage);
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
				errorMessage,
				ConfigurationKey.COMPONENT_ID,
				52000010,
				0);
		}
		
		try
		{
			documentHandler.addProperties("basic", properties);
		}
		catch (Exception i_Exception)
		{
			// A handler failure is also reported as INVALID_PARAMETER, so callers cannot tell it
			// apart from the empty-map case by type alone.
			i_Exception.printStackTrace();
			errorMessage = "i_sdhDocument.addProperties(DOCUMENT_BASIC,properties) exception:" 
				+ i_Exception.getMessage();
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"addProperties()",
						52000010,
						0,
						errorMessage);
				throw new PluginManagerException(
					ExceptionType.INVALID_PARAMETER,
					errorMessage,
					ConfigurationKey.COMPONENT_ID,
					52000010,
					0);
		}
	}
	//add dayofweek information
	public String getDayOfWeek()
	{
		// Returns "" unless both generationEpoch and sourceTimeZone are present. For example,
		// epoch "0" with zone "UTC" falls on a Thursday and gives "thursday".
		String generationTime = documentHandler.getPropertyByString("basic", "generationEpoch");
		String timeZone = documentHandler.getPropertyByString("basic", "sourceTimeZone");
		String weekDay = "";
		
		if((generationTime!=null)&&(timeZone!=null))
		{
			// TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so a bad zone shifts
			// the weekday instead of failing.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			// The epoch is read as milliseconds. A non-numeric value makes parseLong throw
			// NumberFormatException, which is not caught here.
			cal.setTime(new Date(Long.parseLong(generationTime)));
			int day = cal.get(Calendar.DAY_OF_WEEK);
			switch( day )
			{
				case Calendar.SUNDAY: weekDay="sunday"; break; 
				case Calendar.MONDAY: weekDay="monday"; break;
				case Calendar.TUESDAY: weekDay="tuesday";  break;
				case Calendar.WEDNESDAY: weekDay="wednesday"; break;
				case Calendar.THURSDAY: weekDay="thursday";  break;
				case Calendar.FRIDAY: weekDay="friday"; break;
				case Calendar.SATURDAY: weekDay="saturday"; break;
				default: weekDay="error"; break;
			}
		}
		return weekDay;
	}
	
	/**
	 * Resolves the user property XML into a map, makes sure the document has a name, then adds
	 * only the map entries whose keys are not yet basic properties. Any failure while adding is
	 * rethrown as FATAL_ERROR.
	 */
	public void addPropertiesList(List userPropertyXml,String sourceTimeZone,String type,String application)throws PluginManagerException
	{
		Map originalMetadataMap = null;
		PropertiesXMLResoluter resoluter = null;
		String generationTime = null;
		String timeZone = null;
		if((userPropertyXml!=null)&&(!userPropertyXml.isEmpty()))
		{
			// The resolver gets a two-element list under the target "today", epoch at index 0 and
			// time zone at index 1. Either element may be null if the document lacks it.
			resoluter = new PropertiesXMLResoluter(userPropertyXml);
			generationTime = documentHandler.getPropertyByString("basic", "generationEpoch");
			timeZone = documentHandler.getPropertyByString("basic", "sourceTimeZone");
			List time = new ArrayList();
			time.add(0, generationTime);
			time.add(1, timeZone);
			resoluter.setResoluteTarget("today", time);
			originalMetadataMap = resoluter.getProperties();
		}
		if(originalMetadataMap==null)
		{
			originalMetadataMap = new HashMap();
		}
		// The name is settled before the basic names are listed below, so once a name exists, a
		// "name" entry in the map is skipped as already present.
		addDocumentName(originalMetadataMap, type, application);
		Set set  = originalMetadataMap.keySet();
		Iterator iterator = set.iterator();
		String key="";
		Object value = null;
//		利用过程的DocumentHandler来获得 basic 属性名称型 
		List basicProperty = documentHandler.getPropertyNames("basic");
		List valueList = null;
		String valueString = null;
		try
		{
			while(iterator.hasNext())
			{
				key = (String)iterator.next();
				// Existing basic properties are never overwritten. Null values and values that are
				// neither String nor List are skipped without a log entry.
				if(!basicProperty.contains(key))
				{
					value = originalMetadataMap.get(key);
					if(value!=null)
					{
						if(value instanceof String)
						{
							// A single string is wrapped in a one-element list so that addProperty
							// always receives a list.
							valueString = (String)value;
							valueList = new ArrayList(1);
							valueList.add(valueString);
							documentHandler.addProperty("basic", key, valueList);
						}
						else if(value instanceof List)
						{
							valueList = (List)value;
							documentHandler.addProperty("basic", key, valueList);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Properties added before the failing key stay in the document; only the remaining
			// keys are skipped.
			String errorMessage = " when addPropertiesList(),exception="+e.getMessage();
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"addPropertiesList()",
					52000010,
					0,
					errorMessage);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,
				errorMessage,
				ConfigurationKey.COMPONENT_ID,
				52000010,
				0);
		}
	}
	
	public void writeDocumentAsXml()throws PluginManagerException
	{
		//利用过程的DocumentHandler来获得 basic 属性名称型
		// 每次添加都保证了document.xml中有这些属性的存在，这些都是插件需要的
		File renameBefore = null;
		// Every name in requiredPropertyNames that is missing from the basic properties is added
		// as "" first. The handler's XML file is then moved into targetDirectory, keeping its file
		// name.
		File renameAfter = null;
		String errorMessage = null;
		List basicProperty = documentHandler.getPropertyNames("basic");
		for(int index = 0; index<requiredPropertyNames.length;index++)
		{
			// Only absent names are filled, so existing values, including empty ones, are left as
			// they are.
			if(!basicProperty.contains(requiredPropertyNames[index]))
			{
				documentHandler.addProperty("basic", requiredPropertyNames[index], "");
				SystemLog.writeDebug(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"supplementMissingRequiredProperty()",
						52000013,
						0,
						"The metadata [" + requiredPropertyNames[index] + "] is missing. The metadata is supplemented by the system.");
			}
		}
		try
		{
			//get document.xml file from document handler
			String originalDocuentXmlPath = documentHandler.toXml();
			// A null path is only logged here. The new File(null) call below then throws, which
			// the catch turns into FATAL_ERROR.
			if(originalDocuentXmlPath==null)
			{
				errorMessage = "couldnt get filePaht after call this.i_sdhDocument.toXml() ";
				SystemLog.writeError(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"writeDocumentAsXml()",
						52000010,
						0,
						errorMessage);
			}
			renameBefore = new File(originalDocuentXmlPath);
			renameAfter = new File(targetDirectory,renameBefore.getName());
			
			renameBefore.renameTo(renameAfter);
		}
		catch (Exception i_Exception)
		{
			String exceptionMessage = "write document.xml into ="+(renameAfter == null ? null : renameAfter.getPath())+"\t" +
				" exception="+i_Exception.getMessage();
				
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"writeDocumentAsXml()",
					52000010,
					0,
					exceptionMessage);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR,
				exceptionMessage,
				ConfigurationKey.COMPONENT_ID,
				52000010,
				0);
		}
	}
	public String getSdhWorkArea()throws PluginManagerException
	{
		return documentHandler.getWorkAreaPath();
	}
	/**
	 * Gives the document a name only when it has none or has an empty one. The name is built from
	 * metaData's name entry and a 14-digit timestamp taken from the third argument, or from the
	 * current time when that argument is null or "".
	 */
	public void addDocumentName(Map metaData,String applicationType,String generationData)
	{
		// 如果第一次不校验已有document的name，可能会丢掉名字	
		String documentName = "";
		String timeCurrnet_yyyyMMddHHmmss = null;
		if((generationData!=null)&&(!generationData.equals("")))
		{
			// This date parsing runs before the try, so a value that DateHandler cannot convert
			// fails here and reaches the caller.
			Calendar Ucal = DateHandler.convertToCalendar(generationData, DateHandler.UTC_TIME_ZONE, DateHandler.DEFAULT_UTC_PATTERN);
			FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss");
			timeCurrnet_yyyyMMddHHmmss = format.format(Ucal.getTime());
		}
		else
			timeCurrnet_yyyyMMddHHmmss = FastDateFormat.getInstance("yyyyMMddHHmmss").format(new Date());
		try
		{
			documentName = documentHandler.getPropertyByString("basic", DocumentKey.NAME);
			if((documentName==null)||(documentName.equals("")))
			{
				SystemLog.writeDebug(
						"",
						ConfigurationKey.COMPONENT_ID,
						"DocumentUtil.java",
						"getDocumentName()",
						0,
						0,
						"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC,NAME) is null or empty,get name from meteda or generationDate");
				String projectName = "";
				if((metaData!=null)&&(metaData.size()!=0))
				{
					// The cast throws ClassCastException for a non-string name entry. That lands
					// in the catch below, which falls back to the timestamp alone.
					projectName = (String)metaData.get(DocumentKey.NAME);
				}
				documentName = documentNameStructure(timeCurrnet_yyyyMMddHHmmss, applicationType, projectName);
				// Deleting first keeps an old empty value from staying alongside the new name.
				documentHandler.deleteProperty("basic", DocumentKey.NAME);
				documentHandler.addProperty("basic", DocumentKey.NAME, documentName);
			}
		}
		catch (Exception i_Exception)
		{
			i_Exception.printStackTrace();
			String errorMessage = "[InputManager]documentUtil.addDoumentName(Map metaData, String documentType) Exception=" 
				+ i_Exception.getMessage()+", put documentName=empty into document.xml";
			
			//如果修改name异常，则添加时间
			if((documentName==null)||(documentName.equals("")))
			{
				Map nameMap = new HashMap();
				//use the timestamp as document.xml's name field
				nameMap.put(DocumentKey.NAME, timeCurrnet_yyyyMMddHHmmss);
				try
				{
					documentHandler.deleteProperty("basic", DocumentKey.NAME);
					addProperties(nameMap);
				}
				catch (PluginManagerException e)
				{
					errorMessage = "after exception,addProperties(DocumentKey.NAME, empty) PluginManagerException="+e.getMessage();
					SystemLog.writeError(
							"",
							ConfigurationKey.COMPONENT_ID,
							"DocumentUtil.java",
							"addDoumentName()",
							52000010,
							0,
							errorMessage);
				}
			}
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"addDoumentName()",
					52000010,
					0,
					errorMessage);
		}
	}
	// type "1": projectName_timestamp, otherwise projectName; timestamp when no projectName
	private String documentNameStructure(String timeYyyyMMddHHmmss,
		String applicationType,String projectName)
	{
		// With type "1", a project name gives projectName plus "_" plus the timestamp. Any other
		// type uses the project name alone. A null or empty project name gives the timestamp in
		// both cases; for example, project "Alpha" with type "2" gives "Alpha".
		String documentName = timeYyyyMMddHHmmss;
		if(true=="1".equals(applicationType))
		{
			if((projectName!=null)&&(!"".equals(projectName)))
			{
				documentName = projectName+"_"+timeYyyyMMddHHmmss;
			}
		}
		else
		{
			if((projectName!=null)&&(!"".equals(projectName)))
			{
				documentName = projectName;
			}
		}
		return documentName;
	}
	
	/**
	 * Only an exception is mapped to "false". Any other result, including null, is returned
	 * unchanged.
	 */
	public String getNoDeviceInfoFlag()
	{
		String noDeviceFlag = null;
		String errorMessage = null;
				
		try
		{
			noDeviceFlag = documentHandler.getPropertyByString(DOCUMENT_UCPLUGIN_INFO, 
				DOCUMENT_UCPLUGIN_NODEVICE);
		}
		catch (Exception i_Exception)
		{
			errorMessage = "i_sdhDocument.getPropertyByString(DOCUMENT_UCPLUGIN_INFO,DOCUMENT_UCPLUGIN_NODEVICE) exception="
				+ i_Exception.getMessage()						
				+ "maybe wrong transmission happen";
					
			System.out.println(errorMessage);
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getNoDeviceInfoFlag()",
					52000010,
					0,
					errorMessage);
			noDeviceFlag = "false";
		}
		
		return noDeviceFlag;
	}
	public String getMetadataForLog()
	{
		String error = "";
		try
		{
			// Copies every basic property, as a list, into a Metadata object and returns its
			// string form. Any exception returns "" and is not logged.
			Metadata metadata = new Metadata();
			List basicList = documentHandler.getPropertyNames("basic");
			for(int i=0;i<basicList.size();i++)
			{
				String key = (String)basicList.get(i);
				metadata.add(
					"basic",
					key,
					documentHandler.getPropertyByList("basic", key));			
			}
			return metadata.toString();
		}
		catch(Exception i_Exception)
		{
			return error;
		}
	}

	public String getScanType() {
		// Exception or null becomes "", logged as an error and at debug level respectively.
		String ret = null;
		try
		{
			ret = documentHandler.getPropertyByString("basic", DocumentKey.SCAN_TYPE);
		}
		catch (Exception i_exception)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
							"DocumentUtil.java",
							"getScanType()",
							52000010,
							0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, SCAN_TYPE) exception, set as empty, exception=" + i_exception.getMessage());
			ret = "";
		}
			
			if(ret==null)
			{
				SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getScanType()",
					52000010,
					0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, SCAN_TYPE) is null, set SCAN_TYPE as empty");
					ret="";
		}
		return ret;
	}
	public String getColorPageCount() {
		// Same exception-or-null-to-"" handling as getScanType, but for the colour page count.
		String ret = null;
		try
		{
			ret = documentHandler.getPropertyByString("basic", DocumentKey.COLOR_PAGE_COUNT);
		}
		catch (Exception i_exception)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
							"DocumentUtil.java",
							"getColorPageCount()",
							52000010,
							0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, COLOR_PAGE_COUNT) exception, set as empty, exception=" + i_exception.getMessage());
			ret = "";
		}
			
			if(ret==null)
			{
				SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getColorPageCount()",
					52000010,
					0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, COLOR_PAGE_COUNT) is null, set COLOR_PAGE_COUNT as empty");
					ret="";
		}
		return ret;
	}
	public String getBwPageCount() {
		// Same handling again, for the black-and-white page count. The value is returned as the
		// stored string and is not parsed.
		String ret = null;
		try
		{
			ret = documentHandler.getPropertyByString("basic", DocumentKey.BW_PAGE_COUNT);
		}
		catch (Exception i_exception)
		{
			SystemLog.writeError(
					"",
					ConfigurationKey.COMPONENT_ID,
							"DocumentUtil.java",
							"getBwPageCount()",
							52000010,
							0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, BW_PAGE_COUNT) exception, set as empty, exception=" + i_exception.getMessage());
			ret = "";
		}
			
			if(ret==null)
			{
				SystemLog.writeDebug(
					"",
					ConfigurationKey.COMPONENT_ID,
					"DocumentUtil.java",
					"getBwPageCount()",
					52000010,
					0,
							"i_sdhDocument.getPropertyByString(DOCUMENT_BASIC, BW_PAGE_COUNT) is null, set BW_PAGE_COUNT as empty");
					ret="";
		}
		return ret;
	}
	
}
