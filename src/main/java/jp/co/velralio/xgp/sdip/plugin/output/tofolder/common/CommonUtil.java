package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.perl.Perl5Util;

/**
 * Description: The CommonUtil class contains common methods for the plug-in.
 */
public class CommonUtil {
	
	/**
	 * Description: Converts a string to an int.
	 * @param strInt string
	 * @return int
	 */
	public static int converString2Int(String strInt) {
		int result = 0;
		if(null != strInt && !"".equals(strInt) && !"0".equals(strInt)){
			try {
				result = Integer.parseInt(strInt);
			}catch(NumberFormatException ex){
				result = 0;
			}
		}
		// Anything that fails to parse, and any negative number, comes back as 0, so callers
		// cannot tell "0", "" or "abc" apart from a real zero.
		return result >= 0 ? result : 0;
	}
	
	/**
	 * Description: Converts a path into a Samba authentication path.
	 * @param originalPath original path
	 * @return Samba authentication path
	 */
  public static String getSmbPath(String originalPath) {
    StringBuffer buf = new StringBuffer("smb://");
    String workStr = StringUtils.replace(StringUtils.removeStart(originalPath,
        "\\\\"), "\\",
        "/");
    buf.append(workStr);
    if (!workStr.endsWith("/")) {
      buf.append("/");
    }
    return buf.toString();
  }
	
	/**
	 * Description: Gets the value from the mapping file.
	 * @return value from the mapping file
	 */
	public static List getAuth(){
		GlobalConfiguration globalconfiguration = null; 
		try{
			globalconfiguration = GlobalConfigurationFactory.getInstance();
		}catch(GlobalConfigurationException e){
			return new ArrayList();
		}
		String[] allKeyPair = globalconfiguration.getKeys("auth.list.*");
		// The keys are sorted so the list order follows the key names and not whatever order the
		// configuration returns.
		Arrays.sort(allKeyPair);
		List resultList = new ArrayList();
		String value = null;
		
		for(int i = 0; i < allKeyPair.length; i++) {
			try {
				// A key whose value cannot be read is left out, so the list can be shorter than
				// the number of matched keys.
				value = globalconfiguration.getString(allKeyPair[i]); 
				resultList.add(value);
			}catch (Exception e) {
				// skip keys that cannot be read
			}
		}
		return resultList;
	}
	
	/**
	 * Description: Checks whether a path is a path on a local file system.
	 * @param path path
	 * @return true - the path is on a local file system; false - the path is not on a local file system 
	 */
	public static boolean isLocalFileSystem(String path){
		// Throws NullPointerException on null; getFormatedPath checks for null before calling
		// this.
		return !path.startsWith("\\\\") && !path.startsWith("//");
	}
	
	/**
	 * Description: Formats a path.
	 * @param originalpath original path
	 * @return formatted path
	 */
	public static String getFormatedPath(String originalpath) {
		if(null == originalpath){
			return null;
		}
		StringBuffer formatPath = new StringBuffer("");
		String tmp = StringUtils.replace(originalpath,
        "/", "\\");

		// Slashes are already turned into backslashes, so the local check and the relative check
		// both see one separator style.
		if (isLocalFileSystem(tmp)){
			// if is relative path, return it
			if (isRelativePath(tmp)){
				return tmp;
			}
			// Local absolute paths go through File so they come back in the platform's absolute
			// form before the trailing backslash is cut; on a platform whose separator is "/" the
			// path goes to File in that form and comes back in the backslash form.
			tmp = StringUtils.replace(new File(tmp.replace('\\', File.separatorChar))
					.getAbsolutePath(), File.separator, "\\");
		} else {
			// A network path is rebuilt as "\\" plus the cleaned host and share, so
			// "//srv//share/" becomes "\\srv\share".
			formatPath.append("\\\\");
			tmp = removeInvalidSlash(tmp);
		}
		// Only one trailing backslash is removed here; for a network path removeInvalidSlash has
		// already stripped it.
		if (tmp.endsWith("\\")) {
			formatPath.append(tmp.substring(0, tmp.length() - 1));
		} else {
			formatPath.append(tmp);
		}
		return formatPath.toString();
	}
	
    /**
     * Description: Gets a start point relative path.
     * @param absPath absolute path
     * @param startPointName start point name
     * @param startPointPath start point path
     * @return relative path
     */
	public static String getStartPointRelativePath(String absPath, String startPointName, String startPointPath) {
		//root name
		StringBuffer buf = new StringBuffer();
		buf.append("[").append(startPointName).append("]");

		String relativePath = "";
		// The start point path is cut off by length alone and its content is not compared; a path
		// no longer than the start point yields just "[name]". For example "C:\a\b" with start
		// point "C:\a" and name "top" gives "[top]b".
		if (absPath.length() > startPointPath.length()) {
			relativePath = absPath.substring(startPointPath.length());
		}
		
		if (relativePath.startsWith("\\")) {
			buf.append(relativePath.substring(1));
		} else {
			buf.append(relativePath);
		}
		return buf.toString();
	}
	
	/**
	 * Description: Removes invalid slashes.
	 * @param matePath path
	 * @return path
	 */
	public static String removeInvalidSlash(String matePath){
		if(null == matePath){
			return null;
		}
		String tmp = matePath;
		// Replacing once is not enough: "\\\\\\\\" (four backslashes) becomes two after one pass,
		// so the loop repeats until no doubled backslash is left.
		while(StringUtils.contains(tmp, "\\\\")){
			tmp = StringUtils.replace(tmp, "\\\\", "\\");
		}
    // Leading and trailing single backslashes are dropped, so "\\srv\\share\\" comes back as
    // "srv\share" and the caller adds the "\\" prefix itself.
    return StringUtils.removeEnd(StringUtils.removeStart(tmp,
        "\\"), "\\");
	}

  /**
   * Description: Checks whether a path is a relative path.
   * @param path path to be checked
   * @return true - the path is a relative path; false - the path is not a relative path
   */
	public static boolean isRelativePath(String path){
		Perl5Util util=new Perl5Util(); 
		// The pattern matches a drive path such as "C:\x" or "C:/x", or a path starting with two
		// slashes of either kind; anything else, including "\x" or "x\y", counts as relative,
		// except on a platform without drives (separator "/"), where "\x" is absolute.
		if ('/' == File.separatorChar && util.match("/^[\\\\/][^\\\\/]/", path)) {
			return false;
		}
		return !util.match("/^([a-zA-Z]:[\\\\/].*)|([\\\\/]{2}.*)$/", path);
	}
	
	/**
	 * Description: Gets the final authenticated list to be used.
	 * @param visibleAuthList authenticated list that can be used
	 * @return the final authenticated list to be used
	 */
	public static List getOrderedAuthList(List visibleAuthList){
		List priorityList = getPriorityList();
		List rlst = new ArrayList();
		if(priorityList.size() > 0){
			int index = 0;
			for(int i=0; i<priorityList.size();i++){
				
				// Removing each match from visibleAuthList changes the caller's list, and only the
				// first occurrence of each priority entry moves to the front.
				index = visibleAuthList.indexOf(priorityList.get(i));
				if (index != -1) {
					rlst.add(visibleAuthList.get(index));
					visibleAuthList.remove(index);
				}
			}
		}
		// Entries not named in the priority list keep their original order after the prioritized
		// ones.
		rlst.addAll(visibleAuthList);
		return rlst;
	}
	
	/**
	 * Description: Gets the authentication priority list.
	 * @return the priority list
	 */
	public static List getPriorityList() {
		GlobalConfiguration globalconfiguration = null; 
		try{
			globalconfiguration = GlobalConfigurationFactory.getInstance();
		}catch(GlobalConfigurationException e){
			return new ArrayList();
		}
		String[] rlt = null;
		try{
			// A missing or unreadable setting leaves rlt null, which gives an empty list and no
			// priority ordering.
			rlt = globalconfiguration.getStringArray("Plugins.authPriorityArray");
		}catch(Exception e){ 
			//do nothing
		}
		
		List returnList = new ArrayList();
		if (rlt != null && rlt.length > 0) {
			for(int j=0; j<rlt.length;j++){
				returnList.add(rlt[j]);
			}
		}
		return returnList;
	}

    /**
     * Description: Gets resource of string.
     * 
     * @param lang language
     * @param resId resource ID
     * @return the string resource
     */
    public static String getResString(String lang, String resId) {
        String result = "";
        if (null == resId || 0 == resId.length()) {
            return result;
        }
        String pluginConfigPath = PluginConfiguration.getPluginHomeDirPath("@ToFolder");

        ResourceBundle resource = null;
        // The language-specific file is tried first; if it cannot be read, the file without a
        // language suffix is used.
        if (null != lang) {
            String file = "";
            try {
                file = new StringBuffer().append(pluginConfigPath).append("plgousmb_local")
                        .append("_").append(lang).append(".properties").toString();
                resource = new PropertyResourceBundle(new FileInputStream(new File(file)));
            } catch (IOException e) {
                resource = null;
                FileSystemLog.writeDebugLog("ToFolder.java", "getResString",
                        new StringBuffer("IOException occured while reading :").append(file).toString(), null);
            }
        }
        if (null == resource) {
            String file = "";
            try {
                file = new StringBuffer().append(pluginConfigPath).append("plgousmb_local")
                        .append(".properties").toString();
                resource = new PropertyResourceBundle(new FileInputStream(new File(file)));
            } catch (IOException e) {
                FileSystemLog.writeDebugLog("ToFolder.java", "getResString",
                        new StringBuffer("IOException occured while reading :").append(file).toString(), null);
                // If neither file can be read, the empty string is returned rather than null.
                return result;
            }
        }
        // A missing key is logged and the result stays "", so callers always get a non-null
        // string.
        try {
            result = resource.getString(resId);
        } catch (NullPointerException e) {
            FileSystemLog.writeDebugLog("ToFolder.java", "getResString",
                    new StringBuffer("NullPointerException occured at getString()")
                            .toString(), null);
        } catch (MissingResourceException e) {
            FileSystemLog.writeDebugLog("ToFolder.java", "getResString",
                    new StringBuffer("MissingResourceException occured at getString()")
                            .toString(), null);
        } catch (ClassCastException e) {
            FileSystemLog.writeDebugLog("ToFolder.java", "getResString",
                    new StringBuffer("ClassCastException occured at getString()")
                            .toString(), null);
        }
        return result;
    }
	
	/**
	 * Description: Checks whether the application is being run in the embedded environment.
     * @return true - embedded environment; false - network environment
     */
	public static boolean isEmbedded() {
		boolean result = false;
		
		String gsnxType_P2P = System.getProperty("gsnx.type");
		String embedded = PluginConfiguration.getString("XG-SDiP_Application.Environment.Mode");
		FileSystemLog.writeDebugLog("ToFolder.java", "isEmbedded", new StringBuffer("version=").append(gsnxType_P2P).append(", ").append("mode=").append(embedded).toString(), null);
		// Both conditions must hold: the "gsnx.type" property must equal "p2p" and the mode
		// setting must equal "embedded", ignoring case.
		if ((null != gsnxType_P2P) && "p2p".equalsIgnoreCase(gsnxType_P2P)){
			if ((null != embedded) && "embedded".equalsIgnoreCase(embedded)){
				result = true;
				
			}
		}
		return result;
	}
	
	/**
	 * Description: Checks whether the search processing time exceeds the time-limit T(timeout).
     * @param startTime start time
     * @param time timeout 
     * @param folderCount folder count
	 * @throws FileException exception
     */
    public static void checkExceedTimeLimit(long startTime, long time,long folderCount,
        String path, String objectId, String keyword) throws FileException {
		long processTime = System.currentTimeMillis() - startTime;
        FileSystemLog.writeDebugLog("ToFolder.java", "checkExceedTimeLimit", new StringBuffer("time=").append(processTime).append(", ").append("limit=").append(time).toString(), null);
		// The check passes while the elapsed time equals the limit and fails only once it is
		// strictly over.
		if (time < processTime){
			//time out
			int errCode = 99999999;
			String param1 = new StringBuffer("search failed! folder is: ").append(path).append("; keyword is: ").append(keyword).append("  detail: ").toString();
			String param2 = new StringBuffer("The process has been suspended because timeout has occurred. (time:").append(processTime)
					.append(" ms, folder:").append(folderCount).append(")").toString();
			FileSystemLog.writeErrorLog(54010008, "SmbFileSystem.java", "checkExceedTimeLimit",
			        new StringBuffer(param1).append(param2).toString(), objectId);
            throw new FileException(errCode, new StringBuffer(param1).append(param2).toString());
		}
	}
	
	/**
	 * Description: Checks whether the search processing folder exceeds the upper limit M of retrievable folders.
     * @param folderCount folder count
     * @param maxCount maximum count 
     * @param spentTime spent time
     * @param time time
     * @throws FileException exception
     */
    public static void checkExceedFolderNumLimit(long folderCount, long maxCount,
        long spentTime, long time, String path, String objectId, String keyword) throws FileException {
        FileSystemLog.writeDebugLog("ToFolder.java", "checkExceedFolderNumLimit", new StringBuffer("num=").append(folderCount).append(", ").append("max=").append(maxCount).toString(), null);
		// A count equal to maxCount is still allowed; the exception is thrown only when the count
		// is above it.
		if (maxCount < folderCount){
			int errCode = 99999999;
            String param1 = new StringBuffer("search failed! folder is: ").append(path).append("; keyword is: ").append(keyword).append("  detail: ").toString();
			String param2 =  new StringBuffer("The numbers of search folders exceeds the limit. (time:").append(spentTime).append(" ms, folder:").append(folderCount).append(")")
			.toString();
			FileSystemLog.writeErrorLog(54010008, "SmbFileSystem.java", "checkExceedFolderNumLimit",
	                new StringBuffer(param1).append(param2).toString(), objectId);
            FileSystemLog.writeDebugLog("ToFolder.java", "checkExceedFolderNumLimit",
                    new StringBuffer("Search time limit:").append(time).append(" ms").toString(), objectId);
			throw new FileException(errCode, new StringBuffer(param1).append(param2).toString());
		}
	}
	
	 /**
     * Description: Get DSDK version.
     * @return DSDK version information
     */
    public static Map getDsdkVersion() {
        String dsdkVersion = System.getProperty("dsdk.dsdk.version");
        FileSystemLog.writeDebugLog("CommonUtil", "getDsdkVersion()", "dsdk version=" + dsdkVersion, null);
        String majorVersion = "0";
        String minorVersion = "0";
        if (null != dsdkVersion) {
            // Only the first two dot-separated parts are used, so "10.2.7" gives major "10" and
            // minor "2", and a missing part stays "0".
            StringTokenizer st = new StringTokenizer(dsdkVersion, ".");
            int tokenCount = st.countTokens();
            for (int i = 0; i < tokenCount; i++) {
                if (i == 0) {
                    majorVersion = st.nextToken();
                } else if (i == 1) {
                    minorVersion = st.nextToken();
                } else {
                    break;
                }
            }
        }
        
        Map versionMap = new HashMap();
        versionMap.put("major_version", majorVersion);
        versionMap.put("minor_version", minorVersion);
        return versionMap;
    }

    /**
     * Description: getDsdkMajorVersion.
     * @param versionMap versionMap
     * @return DSDK major version
     */
    public static int getDsdkMajorVersion(Map versionMap) {
        String majorVersion = (String) versionMap.get("major_version");
        if (null != majorVersion) {
            // A non-numeric major part such as "10a" throws NumberFormatException here and is not
            // caught.
            return Integer.parseInt(majorVersion);
        }
        return 0;
    }

    /**
     * Description: isGWplus.
     * @return results of the check.
     */
    public static boolean isGWplus() {
        //SDK version
        Map versionMap = getDsdkVersion();
        int dsdkMajorVersion = getDsdkMajorVersion(versionMap);
        //GW platform
        if (dsdkMajorVersion >= 10) {
            return true;
            // FMP platform
        } else {
            return false;
        }
    }
}
