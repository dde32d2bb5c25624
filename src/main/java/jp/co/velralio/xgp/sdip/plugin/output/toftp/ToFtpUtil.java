package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.perl.Perl5Util;

/**
 * Ftp工具类
 */
public final class ToFtpUtil {

    /**
     * 获取流量控制开始位置
     * @param reqInfo 请求信息
     * @param isSearch 是否是搜索
     * @return 开始位置
     */
    public static int getReqStartPos(Map reqInfo, boolean isSearch) {
        // The result is page index times page size, e.g. nextPage "2" and viewableItemNum "20"
        // give 40. Search requests always start at page 0, and a missing viewableItemNum makes the
        // result 0. Non-numeric values throw NumberFormatException.
        int startPos = 0;
        String nextPageStr = (String) reqInfo.get("nextPage");
        if (null != nextPageStr && !isSearch) {
            startPos = Integer.parseInt(nextPageStr);
        }

        if (startPos < 0) {
            startPos = 0;
        }

        String viewableItemNum = (String) reqInfo.get("viewableItemNum");

        int viewableNum = 0;

        if (null != viewableItemNum) {
            viewableNum = Integer.parseInt(viewableItemNum);
        }

        return startPos * viewableNum;
    }

    /**
     * 获取流量控制一次最多返回文件数
     * @param reqParamMap 参数
     * @param isSearch 是否是搜索，如果是搜索，不限定数量，返回所有符合的文件
     * @return 一次最多返回的文件数
     */
    public static int getReqMaxItemCount(Map reqParamMap, boolean isSearch) {

        // -1 means no limit. It is returned when the configured page count is -1, when the request
        // is a search, or when viewableItemNum is missing or 0. Otherwise, e.g., 3 pages of 20
        // give 60.
        int pages = (int) PluginConfiguration.getLong(
                "toFtp.pages4OneReturn", 1);

        int viewabbleNum = 0;
        String viewableItemNumStr = (String) reqParamMap.get("viewableItemNum");
        if (null != viewableItemNumStr && !isSearch) {
            viewabbleNum = Integer.parseInt(viewableItemNumStr);
        }

        if (pages == -1 || viewabbleNum == 0) {
            return -1;
        }

        return pages * viewabbleNum;
    }
    
    /**
     * A blank keyword matches everything. Otherwise the test is a case-insensitive substring match
     * on the last path segment: "/a/Report" matches "rep". A path ending in "/" is tested whole.
     */
    public static boolean matchKeyword(String fullPath, String keyword) {

        if (null == keyword || "".equals(keyword.trim())) {
            return true;
        }

        String folderName = fullPath;

        int index = fullPath.lastIndexOf('/');

        if (index >= 0 && index != (fullPath.length() - 1)) {
            folderName = fullPath.substring(index + 1);
        }

        if (folderName.toLowerCase().indexOf(keyword.toLowerCase()) > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String urlDecoder(String url, String jobID) {
    	
    	if(url==null) return null;
    	
    	String orig = url;
    	
    	// Each "+" becomes "%2B" before decoding, so URLDecoder yields a literal "+" instead of a
    	// space.
    	while (StringUtils.contains(url, "+")) {
    	    url = StringUtils.replace(url, "+", "%2B");
    	}
    	
        String ret = orig;
        try {
          // On a malformed escape or a charset error, the error is logged and the undecoded
          // original is returned.
          ret = URLDecoder.decode(url,"UTF-8");
    } catch (IllegalArgumentException e) {
         ExceptionHandler.writeError("ToFtpUtil",
                            "urlDecoder",
                            54030009,
                            new StringBuffer().append("Failed to decode URL, ").append(e.toString()).toString(),
                            jobID);
      } catch (UnsupportedEncodingException e) {
          ExceptionHandler.writeError("ToFtpUtil",
                            "urlDecoder",
                            54030009,
                            new StringBuffer().append("Specifed charset is invalid, ").append(e.toString()).toString(),
                            jobID);
      }
      
      return ret;
    	
    }
    
	public static int findPathStart(String str){
		if(str == null || "".equalsIgnoreCase(str.trim()))
			return -1;
		
		int start = str.indexOf("//");
		if(-1 == start)	return -1;
		
		while (start < str.length()) {
			if (str.charAt(start) == '/')
				start++;
			else
				break;
		}
		
		if (start == str.length()) {
			return -1;
		}
		return start;
	}
	
    public static String removeInvalidSplit(String path){
    	int start = findPathStart(path);
    	if(-1 == start){
    		return path;
    	}
    	
    	StringBuffer pathPrefix = new StringBuffer(path.substring(0, start));
    	String pathSuffix = path.substring(start);
    	
    	while(StringUtils.contains(pathSuffix, "//")){
    		pathSuffix = StringUtils.replace(pathSuffix, "//", "/");
    	}
    	
    	pathPrefix.append(pathSuffix);
    	
    	return ToFtpUtil.trimLastSplit(pathPrefix.toString());
    }

    /**
     * The parent's trailing slashes are removed first, e.g. ("/a/", "b") and ("/a", "/b") both
     * give "/a/b".
     */
    public static String appendPath(String parentPath, String subPath) {
        String childPath = null;
        String rawParentPath = ToFtpUtil.trimLastSplit(parentPath);

        if (subPath.startsWith("/")) {
            childPath = new StringBuffer().append(rawParentPath).append(subPath).toString();
        } else {
            childPath = new StringBuffer().append(rawParentPath).append("/").append(subPath).toString();
        }

        return childPath;

    }

    /**
     * 获取列表文件格式对象
     */
    public static Map getMap4List(String id, String value, String path, String label, boolean leaf) {
        Map pv = new HashMap(7);
        pv.put("id", id);
        pv.put("value", value);
        pv.put("path", path);
        pv.put("label", label);
        // isLeaf is stored as the string "true" or "false", not as a Boolean.
        pv.put("isLeaf", new Boolean(leaf).toString());

        return pv;
    }

    /**
     * 获取父路径
     */
    public static String getParentPath(String path) {
        // "/a/b" gives "/a" and "/a" gives "/". A path with no "/" makes substring throw
        // StringIndexOutOfBoundsException.
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        if (parentPath.equals("")) {
            return "/";
        }
        return parentPath;
    }

    public static String getHostPath(String url){
    	int start = url.indexOf("//");
    	int end = url.indexOf("/", start+2);
    	
    	if(-1 == end)
    		return url;
    	
    	return url.substring(0, end);
    }
    
    /**
     * True when the value contains both "{" and "}" anywhere, in any order.
     */
    public static boolean isInvalidMata(String value){
    	if(value != null && -1 != value.indexOf("{") && -1 != value.indexOf("}"))
    		return true;
    	
    	return false;
    }
    
    public static String getPath(String url){
    	
    	if("".equals(url.trim()))
    		return url;
    	
    	int index = url.indexOf("/", url.indexOf("//")+2);
    	
    	if(-1 != index)
    		return url.substring(index);
    	
    	return "/";
    }
    
    /**
    * 获取必填String类型参数
   * @param param 参数Map
   * @param key 键值
   * @return  key对应的值
   * @throws FtpException  参数为空时抛出异常
    */
   public static String getStringMandatoryParam(Map param, String key, String jobID)
   	      throws FtpException {
	   // Blank or whitespace-only values are logged and rejected with FtpException. A non-String
	   // value makes the cast throw ClassCastException.
	   String value = (String) param.get(key);
   
       if (null == value || "".equals(value.trim())) {
    	   throw ExceptionHandler.ftpExceptionAndError(
    	                   "ToFtpUtil",
    	                   "getStringMandatoryParam",
    	                   54030009,
    	                                        new StringBuffer().append("String type parameter ").append(key).append(" can't be null or empty!").toString(), jobID);
            
       }
   
       return value;
   }
   
   /**
    * 获取必填的List类型参数
   * @param param 参数Map
   * @param key 键值
   * @param jobID 
   * @return key对应的值
   * @throws PluginException 参数为空时抛出异常
    */
   public static List getListMandatoryParam(Map param, String key, String jobID)
       throws PluginException
   {
       // Accepts either a List or a CSV string. Null or a blank string throws PluginException of
       // type INVALID_PARAMETER.
       Object value = param.get(key);
   
       if (null == value) 
       {
           throw ExceptionHandler.pluginExceptionWithError(
                   "ToFtpUtil",
                   "getListMandatoryParam" ,
                   54030009,
                   new StringBuffer().append("List type parameter ").append(key).append("can't be null or empty!").toString(), jobID, ExceptionType.INVALID_PARAMETER);
       }
       else if(value instanceof String
                &&("".equals(((String)value).trim())))
       {
           throw ExceptionHandler.pluginExceptionWithError(
                   "ToFtpUtil",
                   "getListMandatoryParam",
                   54030009,
                   new StringBuffer().append("List type parameter ").append(key).append("can't be null or empty!").toString(),
                                        jobID, ExceptionType.INVALID_PARAMETER);
               
       }
       
       if(value instanceof String){

           List list = new ArrayList();
           int trytimes = 0;
           // Increments trytimes until CSVHelper.indexOf returns -1 for it, then passes that count
           // to CSVHelper.values. Empty entries are dropped, and each kept entry has its quotes
           // removed by CSVHelper.trimQuote.
           while(CSVHelper.indexOf((String)value, trytimes) != -1)
        	   ++trytimes;
           String[] temp = CSVHelper.values((String)value, trytimes);
           for(int i=0;i<temp.length;i++){
        	   String t = temp[i];
        	   if(!t.equals("")){
        		   t = CSVHelper.trimQuote(t);
        		   list.add(t); 
        	   }
           }
           
           return list;
       }
       else{
    	   // Any other non-null value is cast to List; a different type throws ClassCastException.
    	   return (List)value;
       }   
   }
   
   /**
    * 获取可选String类型参数
   * @param param 参数Map
   * @param key 键值
   * @param defaultValue 若键值不存在，返回该参数
   * @return key对应的值或者defaultValue
    */
   public static String getStringOptionalParam(Map param, String key,
           String defaultValue)
   {
       // Whitespace-only counts as missing, but a present value is returned untrimmed.
       String value = (String) param.get(key);
   
       if (null == value || "".equals(value.trim())) 
       {
           return defaultValue;
       }
           
       return value;
   }
   
   /**
    * 获取可选List类型参数
   * @param param 参数Map
   * @param key 键值
   * @param defaultList 若为空，则返回defaultList
   * @return key对应的值或者defaultList
    */
   public static List getListOptionalParam(Map param, String key,
           List defaultList)
   {
       // Splits the value the same way as getListMandatoryParam, but returns defaultList where
       // that method would throw.
       Object value = param.get(key);
       
       if (null == value) 
       {
           return defaultList;
       }
       else if(value instanceof String 
                && "".equals(((String)value).trim()))
       {
           return defaultList;
       }
       if(value instanceof String){
           List list = new ArrayList();
           int trytimes = 0;
           while(CSVHelper.indexOf((String)value, trytimes) != -1){
        	   trytimes++;
           }
           String temp[] = CSVHelper.values((String)value, trytimes);
           
           for(int i=0;i<temp.length;i++){
        	   if(!"".equals(temp[i])){
        		   String tempVal = CSVHelper.trimQuote(temp[i]);
        		   list.add(tempVal);
        	   }
           }
           return list;   
       }
       
       return (List) value;
   }
    
   /**
    * 根据url创建url对象
   * @param url url地址
   * @return URL对象
   * @throws FtpException URL不合法时抛出异常
    */
   public static URL urlCreate(String url, String jobID) throws FtpException {
	   
	   URL result = null;
	   // Null or blank input returns null rather than throwing, so callers must check;
	   // getFormatedStartPath does.
	   if( null != url &&  !"".equals(url.trim())){
		   try {
	            // Supplying the handler lets URL parse "sftp" URLs.
	            result = new URL(null, url, new SftpURLStreamHandler());

	        } catch (MalformedURLException e) {

	        	 throw ExceptionHandler.ftpExceptionAndError(
	                   "ToFtpUtil",
	                   "urlCreate",
	                   54030009,
	                   "Specified url isn't correct!", jobID);
	           
	        }
	   }
       return result;
   }
   
   
   /**
    * 去除前缀和后缀"/"
   * @param str 参照物
   * @return 去除前缀和后缀的"/"
    */
   public static String trimSplit(String str)
   {
       // Strips every leading and trailing slash, e.g. "//a/b/" gives "a/b".
       while (str.startsWith("/")) 
       {
           str = str.substring(1);
       }
       while (str.endsWith("/")) 
       {
           str = str.substring(0, str.length() - 1);
       }
   
       return str;
   }
   
   /**
   * 去除后缀的"/"
   * @param str 参照物
   * @return 去除后缀的"/"
   */
  public static String trimLastSplit(String str) {
      if(str == null){ 
          return null;
      }

      while (str.endsWith("/")) 
      {
          str = str.substring(0, str.length() - 1);
      }

      return str;
  }
   
  public static boolean checkUrl(String url)
  {
		// True only for ftp or sftp, in any case, with a host made of letters, digits, "-" and "_"
		// in dot-separated labels, an optional ":" with digits, optional path segments containing
		// no "?", and at most one trailing "/". A "user@host" part makes it false.
		return new Perl5Util().match("/^(ftp|sftp):\\/\\/[0-9a-zA-Z\\-_]+(\\.([0-9a-zA-Z\\-_])+)*(:[0-9]*)?(/([^\\/?])+)*/?$/i", url);  
  }
  
  /**
   * Keeps only the text after the index where Constant.UUIDSPLIT starts, then normalises slashes.
   * Folders without the separator are only normalised.
   */
  public static String getUrlFromTargetFolder(String targetFolder) {
	  if(targetFolder == null) return null;
	  
	  int index = targetFolder.indexOf(Constant.UUIDSPLIT);
	  
	  if (index == -1) {
		  return ToFtpUtil.removeInvalidSplit(targetFolder);
	  } else {
		  return ToFtpUtil.removeInvalidSplit(targetFolder.substring(index + 1,
	              targetFolder.length()));
	  }
  }
  /**
   * Case-insensitive match against the reserved device names: "con" gives true, "con.txt" gives
   * false.
   */
  public static boolean isReserveName(String str) {
      String[] greyList = new String[] { "CON", "AUX", "COM1", "COM2", "COM3",
              "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2",
              "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9", "PRN",
              "NUL" };

      for (int i = 0; i < greyList.length; i++) {
          if (str.equalsIgnoreCase(greyList[i])) {
              return true;
          }
      }

      return false;

  }
  
  public static String getFormatedStartPath(String url, String jobID){
	  URL urlObject = null;
	  
	  try {
         urlObject = urlCreate(url, jobID);
    } catch (Exception e) {
        return url;
    }
      
      if (urlObject == null) {
          return url;
      }
      
      int port = urlObject.getPort();
      if (-1 == port) {
          if ("ftp".equalsIgnoreCase(urlObject.getProtocol())) {
              port = 21;
          } else {
              port = 22;
          }
      }
      
      StringBuffer buffer = new StringBuffer("");
      buffer.append(urlObject.getProtocol()).append("://").append(urlObject.getHost()).append(":").append(port);
      
      String path = ToFtpUtil.getPath(url);
      
      if(!"/".equals(path)){
    	  buffer.append(path);
      }
          
	  return buffer.toString();
  }
  
  public static String getRelativePath(String fullPath, StartPoint startPoint, String jobID)
  {
	  StringBuffer buffer= new StringBuffer();
	  
	  buffer.append("[").append(startPoint.getDisplayName()).append("]");
	  
	  String relativePath = fullPath.substring(getFormatedStartPath(startPoint.getUrl(jobID), jobID).length());
	  
	  if(relativePath.startsWith("/"))
		  buffer.append(relativePath.substring(1));
	  else
		  buffer.append(relativePath);
	  
	  return buffer.toString();
	  
  }
  
   /**
    * Used only for parsing; openConnection always throws IOException.
    */
   public static class SftpURLStreamHandler extends URLStreamHandler
    {
        /**
         * 
         * 不应该调用该方法
        * @param   u   the <code>URL</code> to open a connection to.
        * @throws IOException 始终抛出
         */
        protected URLConnection openConnection(URL u)  throws IOException
        {
            throw new IOException("openConnection was not support for Sftp protocol!");
        }
        
    }
  
}
