package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.sdk.SDHHelper;

/**
 * a StartPoint is served as "StartPoint" Object. StartPoint is the basic-directory of the destination, various
 * parameters are able to get from the StartPoint.
 * 
 */
@SuppressWarnings("unchecked")
public class StartPoint {

    /** Represents config Map like, "properties / Webdav" */
    private Map startPoint;

    /** Is Krb auth? */
    private boolean   isKrbAuth  = false;

    /** KrbAuth mode (KrbFirst/KrbOnly) */
    private String    krbAuthMode  = "KrbFirst";

    /** job id for log */
    private String jobId = null;

    /**
     * 
     * @param startPoint
     *            the startPoint
     * @param isKrbAuth 
     *            krb auth true/false
     * @param krbAuthMode
     *            krb auth mode            
     * @param jobId 
     *           jobId job id for log           
     */
    public StartPoint(Map startPoint,
    		          boolean isKrbAuth,
    		          String krbAuthMode,
    		          String jobId) {
        // The map is kept by reference, so setAuthMode and setAuthProfileID write straight into
        // the caller's configuration map.
        this.startPoint = startPoint;
        this.jobId = jobId;
        // This assigns the parameter, not the field, so this.jobId stays null when null is passed;
        // later logging from isKrbAuth(Subject) receives that null.
        if(null == this.jobId) {
         jobId = ""; 
        }
        setIsKrbAuth(isKrbAuth);
        // An unknown mode falls back to KrbFirst here, and a null mode throws NullPointerException
        // inside setKrbAuthMode.
        setKrbAuthMode(krbAuthMode);
    }

    /**
     * Getting URL parameter of startPoint.
     * @return url the url
     */
    public String getUrl(String jobId) {
        // The URL is decoded with the stored encoding rules before the trailing separator is
        // trimmed, so matching in StartPointManager compares decoded text against the target
        // folder.
        return ToWebdavUtil.trimLastSplit(ToWebdavUtil
                .urlDecoder(ToWebdavUtil.getStringOptionalParam(startPoint, "url", ""), jobId));
    }

    /**
     * Return displayName from configMap.
     * 
     * @return the displayName from configMap.
     */
    public String getDisplayName() {
        return ToWebdavUtil.getStringOptionalParam(startPoint, "displayName", "");
    }

    /**
     * Getting filename(s) parameters as file name or metadata.
     * 
     * @param handler
     *            handler to get metadata
     * @param jobId
     *            the job Id
     * @return fileName a collection of filename parameters.
     * @throws WebdavException
     */
    public List getFileName(DocumentHandler handler, String jobId) throws WebdavException {

        // Characters illegal in file names are replaced with "_" while the sections are resolved;
        // the same set is applied again after re-encoding below.
        List fileName = SDHHelper.getSectionNames(ToWebdavUtil
                .getStringOptionalParam(startPoint, "fileName", null), handler,
                "\\/:*?\"<>|", "_");

        String encode = getEncoding();
        for (int i = 0; i < fileName.size(); i++) {
            // A null entry in the list would make getEncodedContent return null and the next line
            // throw NullPointerException.
            String content = getEncodedContent((String) fileName.get(i), encode,jobId);

            // Only the part before the last dot is tested against reserved names, so "aux.txt" is
            // rejected while a bare "aux" with no dot passes this check.
            int type = content.lastIndexOf(".");
            if (-1 != type) {
                String name = content.substring(0, type);
                if (ToWebdavUtil.isReserveName(name)) {
                    throw ExceptionHandler.webdavExceptionAndError(
                                                                   "StartPoint",
                                                                   "getFileName",
                                                                   54040019, 
                                                                   new StringBuffer("File name ")
                                                                       .append(content)
                                                                       .append(" is illegal.")
                                                                       .toString(), 
                                                                   jobId);
                }
            }

            // ドットで始まっている場合、先頭を"_"に変更
            if (content.startsWith(".")) {
                // A single leading dot is replaced, e.g. ".profile" becomes "_profile"; "..x"
                // becomes "_.x".
                content = new StringBuffer("_").append(content.substring(1)).toString();
            }

            // ドットで終わっている場合、末尾を"_"に変更
            if (content.endsWith(".")) {
                // Runs after the leading check, so "." alone first becomes "_" and is then left
                // unchanged, since it no longer ends with a dot.
                content = new StringBuffer(content.substring(0, (content.length() - 1)))
                        .append("_").toString();
            }

            // The list returned by SDHHelper is modified in place and returned as the result.
            fileName.set(i, content);
        }
        return fileName;
    }

    /**
     * Return authMode from configMap.
     * 
     * @return the authMode from configMap.
     */
    public String getAuthMode(String jobId) throws WebdavException {
        return ToWebdavUtil.getStringMandatoryParam(startPoint, "authMode", jobId);
    }

    /**
     * Set authMode into configMap.
     * 
     */
    public void setAuthMode(String authMode) {
        startPoint.put("authMode", authMode);
    }

    /**
     * @return UUID of the start point
     */
    public String getUUID() {
    	return ToWebdavUtil.getStringOptionalParam(startPoint, "uuid", null);
    }

    /**
     * Return userName from configMap.
     * 
     * @return the userName from configMap.
     */
    public String getUserName(String jobId) throws WebdavException {
        return ToWebdavUtil.getStringOptionalParam(startPoint, "userName", "");
    }

    /**
     * Return password from configMap.
     * 
     * @return the password from configMap.
     */
    public String getPassword() {
        return ToWebdavUtil.getStringOptionalParam(startPoint, "password", "");
    }

    /**
     * check if a subfolder is to be created.
     * 
     * @return the flag of which indicates if a subfolder is to be created.
     */
    public boolean isCreateSubFolder() {
    	// Only the string "1" enables this; a missing key or any other value means no subfolder.
    	if ("1".equalsIgnoreCase((String) startPoint.get("createSubFolder"))) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * 是否对子文件夹名称添加后缀.
     * 
     * @return true：添加  false：不添加
     */
    public boolean isAddSuffixForSubFolder() {
    	if ("1".equalsIgnoreCase((String) startPoint.get("addSuffixForSubFolder"))) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * check the flag of which indicates if there any need to move data into a subfolder.
     * 
     * @return the flag of which indicates if there any need to move data into a subfolder.
     */
    public boolean isMoveIntoSubFolder() {
        // Unlike the other flags this defaults to true; only an explicit "0" turns it off, so a
        // missing key still moves data into the subfolder.
        if ("0".equalsIgnoreCase((String) startPoint.get("moveIntoSubFolder"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the proxyPort from configMap.
     * @param map Configuration map of Webdav system.
     * @return the proxyPort of Webdav.
     */
    private static int getProxyPort(Map map) {

        String pxy = ToWebdavUtil.getStringOptionalParam(map, "proxyPort", "");
        int port = 0;
        if (pxy == null || "".equals(pxy)) {
            // An empty or missing port defaults to 8080. A non-numeric value throws
            // NumberFormatException out of getProxyConfguration.
            port = 8080;
        } else {
            port = Integer.parseInt(pxy);
        }
        return port;
    }

    /**
     * Return a new instance of ProxyConfiguration of StartPoint.
     * @param map Configuration map of Webdav system.
     * @return A new instance of ProxyConfiguration.
     */
    public static ProxyConfiguration getProxyConfguration(Map map) {

        ProxyConfiguration c = null;

        // 項目「Proxy Host」が指定があった場合のみ、PROXYを生成処理実行

        // Proxy Host
        String proxyHost = ToWebdavUtil.getStringOptionalParam(map, "proxyHost", null);

        // Without a proxy host, null is returned and all other proxy settings are ignored, even if
        // present.
        if (!(null == proxyHost || "".equals(proxyHost))) {
            // Proxy Port
            int proxyPort = getProxyPort(map);

            // Proxy Username
            String proxyUsername = ToWebdavUtil.getStringOptionalParam(map, "proxyUserName", "");
            // Proxy Password
            String proxyPassword = ToWebdavUtil.getStringOptionalParam(map, "proxyPassword", "");
            // nonProxyHost
            String nonProxyHost = ToWebdavUtil.getStringOptionalParam(map, "nonProxyHost", "");

            c = new ProxyConfiguration(proxyHost, proxyPort, proxyUsername, proxyPassword,nonProxyHost);

        }

        return c;
    }

    /**
     * @return the sub folder path below the target folder, or null if no sub folder is configured.
     */
    public String getSubFolderName(String targetFolder, String jobId) 
    	throws WebdavException {
        // create string buffer

        StringBuffer path = new StringBuffer("");

        // get Sub Folder from Configmap
        String[] name = null;
        
		// The name is split on "/" into path segments, with illegal characters replaced by "_".
		if (isCreateSubFolder()) {
			name = SDHHelper
					.convertName(
							ToWebdavUtil.getStringOptionalParam(startPoint,
									"subFolderName", ""),
							"/",
							"\\/:*?\"<>|",
							"_");
        }
        if (name == null || name.length == 0) {
            // Null means no subfolder, either because it is disabled or because the name produced
            // no segments.
            return null;
        }
        
        // edition sub folder as path;
        String encode = getEncoding();

        for (int i = 0, k = name.length; i < k; i++) {
            String content = getEncodedContent(name[i], encode, jobId);

            // 予約語フォルダー作成チェック
            if (ToWebdavUtil.isReserveName(content)) {
                // Unlike getFileName, the whole segment is tested here, since folder names have no
                // extension to strip.
                throw ExceptionHandler.webdavExceptionAndError(
                                                               "StartPoint",
                                                               "getSubFolderName",
                                                               54040019,
                                                               new StringBuffer("Subfolder name ")
                                                                   .append(content)
                                                                   .append(" is illegal.")
                                                                   .toString(), 
                                                               jobId);
            }

            // スペースまたはドットで始まっている場合、先頭を"_"に変更
            if (content.startsWith(".") || content.startsWith(" ")) {
                // Folders also reject a leading or trailing space, which file names are allowed to
                // keep; one character is replaced at each end.
                content = new StringBuffer("_").append(content.substring(1)).toString();
            }

            // スペースまたはドットで終わっている場合、末尾を"_"に変更
            if (content.endsWith(".") || content.endsWith(" ")) {
                content = new StringBuffer(content.substring(0, (content.length() - 1))).append("_")
                        .toString();
            }

            // Each segment is followed by "/", so the result always ends in a single separator,
            // removed before the overlap check.
            path.append(content).append("/");
        }
        // remove last "/" and return
        return getSubFolderNameNoInTargetFolder(targetFolder,
                path.substring(0, (path.length() - 1)).toString());

    }

    /**
     * @return Sub Folder Name which does not exists in the targetFolder.
     */
    private String getSubFolderNameNoInTargetFolder(String targetFolder, String subFolderName) {

        String result = subFolderName;
        // A leading "/" is added so segments are compared on whole-name boundaries against the
        // path of the target folder.
        if (!result.startsWith("/")) {
            result = new StringBuffer("/").append(result).toString();
        }

        // 比较时不区分大小写
        String subName = result.toLowerCase();
        // Case is ignored. The loop cuts the last segment off the subfolder path until the target
        // path ends with what remains.
        String target = ToWebdavUtil.getPathFromURL(targetFolder).toLowerCase();
        // 逐层上溯到targetFolder
        while (!target.endsWith(subName)) {
            int index = subName.lastIndexOf("/");
            // 扫到根目录也没有发现targetFolder,则将子文件夹路径名称都视为有效
            if (-1 == index || 0 == index) {
                subName = null;
                break;
            }
            subName = subName.substring(0, index);
        }

        if (null == subName) {
            // 返回最上级文件夹名称
            return result.substring(1);
        }

        // The target already ends with the full subfolder path, so the empty string means nothing
        // further is to be created.
        if (subName.equalsIgnoreCase(result)) {
            // 返回某文件夹名称
            return "";
        }
        // 返回targetFolder以下的文件夹结构
        int len = subName.length();

        // Strips the overlapping prefix and the following "/". Example: target "/a/b", subfolder
        // "/b/c" gives overlap "/b", so the result is "c".
        return result.substring(len).substring(1);
    }

    /**
     * Return propertyBind List from configMap.
     * @return the propertyBind from configMap.
     */
    public java.util.List getPropertyBindList() {

        java.util.List keyList = null;

        Object obj = startPoint.get("bindProperty");
        if (null == obj) {
            return null;
        }

        // A value of any other type is treated the same as a missing one.
        if (obj instanceof java.util.List) {
            keyList = (java.util.List) obj;
        } else {
            return null;
        }

        return keyList;
    }

    /**
     * Return selected property-bind index from configMap.
     * 
     * @return the selected property-bind index from configMap.
     */
    public int getSelectedBind() {

        String select = (String) startPoint.get("bindProperty_adds");

        // Throws NumberFormatException when the key is missing or not numeric; no default is
        // applied.
        return Integer.parseInt(select);
    }

    /**
     * @param subject
     *            the Kerberos authentication subject
     * @return boolean indicating whether Kerberos authentication is to be used
     */
    public boolean isKrbAuth(Subject subject) {
    	return isKrb5AuthCondition(subject, isKrbAuth, jobId);
    }

    /**
     * @return boolean isKrbAuth
     */
    public boolean isKrbAuth() {
        return isKrbAuth;
    }

    /**
     * @return krbAuthMode
     */
    public String getKrbAuthMode() {
        return krbAuthMode;
    }

    /**
     * setter boolean isKrbAuth
     * @param isKrbAuth 
     *           krb auth true OR false            
     */
    public void setIsKrbAuth(boolean isKrbAuth) {
        this.isKrbAuth = isKrbAuth;
    }

    /**
     * setter String krbAuthMode
     * @param krbAuthMode 
     *           krb auth mode KrbFirst OR KrbOnly            
     */
    public void setKrbAuthMode(String krbAuthMode) {
    	// The match ignores case but keeps the caller's spelling, so "krbonly" is stored as
    	// passed.
    	if ((0 == krbAuthMode.compareToIgnoreCase("KrbFirst") 
    			|| (0 == krbAuthMode.compareToIgnoreCase("KrbOnly")))){
            this.krbAuthMode = krbAuthMode;
    	} else {
    		this.krbAuthMode = "KrbFirst";
    	}
    }

    /**
     * Kerberos 認証判定
     * @param subject
     *           Kerberos認証用subject            
     * @param isKrbAuth
     *            Kerberos 認証使用するか
     * @param jobId
     *            job id for log
     * @return true/false
     */
    private boolean isKrb5AuthCondition(Subject subject, boolean isKrbAuth, String jobId) {

        // Kerberos 確認
        if (!isKrbAuth) {
            // When Kerberos is disabled this returns before the subject is touched, so a null
            // subject is allowed only in that case.
            return false;
        }

        // Private credentials are checked first; reading them may be refused, and the catch below
        // then turns any failure, including a null subject, into false.
        try {
        	Iterator it = null;
            // PrivateCredentials中のKerberosTicket存在確認
	    	it = subject.getPrivateCredentials().iterator();
	    	while(it.hasNext()) {
	    	    if(it.next() instanceof KerberosTicket) {
	    	        return true;
	    	    }
	    	}
	    	// PublicCredentials中のKerberosTicket存在確認
	    	it = subject.getPublicCredentials().iterator();
	    	while(it.hasNext()) {
	    	    if(it.next() instanceof KerberosTicket) {
	    	        return true;
	    	    }
	    	}
	    } catch (Exception e) {
	    	ExceptionHandler.writeDebug("StartPoint.java", 
	    			      				"isKrb5AuthCondition", 
	    			      				54040005, 
	    			      				0, 
	    			      				"Cancel kerberos auth bacause of any credentials permission.",
	    			      				jobId);
	    	return false;
        }
        // Reached only when Kerberos is enabled but neither credential set holds a KerberosTicket.
        ExceptionHandler.writeDebug("StartPoint.java", 
        		      				"isKrb5AuthCondition", 
        		      				54040005, 
        		      				0, 
        		      				"Cancel kerberos auth bacause of any credentials missing.",
        		      				jobId);
        return false;
    }

    /**
     * fetch encode
     * @return encode
     */
    public String getEncoding() {
        String encode = null;

        // get encoding from config map
        encode = ToWebdavUtil.getStringOptionalParam(startPoint, "encoding", "UTF-8");

        return encode;
    }

    /**
     * get content info
     * @param content 
     *          document content             
     * @param encode
     *         encode,such as UTF-8              
     * @param jobId
     * 			the job Id          
     * @return result
     *         the encoded content, or null if content or encode is null
     */
    private String getEncodedContent(String content,
	    String encode,
	    String jobId) { 
	    
		if (null == content || null == encode) {
			return null;
		}
		
		String encodedStr = null;
		try {
			// Round-tripping through the charset turns characters it cannot encode into that
			// charset's replacement character.
			encodedStr = new String(content.getBytes(encode), encode);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset is logged and not rethrown; the original content is then returned
			// without the character replacement below.
			ExceptionHandler.writeError("StartPoint", "getEncodedContent",
										54040015,
										new StringBuffer("Encoding ").append(encode)
												.append(" is illegal.")
												.toString(), 
										jobId); 
		}
		
		if (null == encodedStr) {
			return content;
		}
		
		// Illegal characters are replaced again, since the round trip above may have introduced
		// new ones.
		String result = SDHHelper.replaceUnavailableChars(encodedStr,
				"\\/:*?\"<>|",
				"_"); 
		
        return result;
	}
    
    /**
     * get authProfID
     * @return authProfID
     */
    public String getAuthProfileID() {	    	
		return (String) startPoint.get("authProf");    		
    }
    
    /**
     * set authProfID
     * @param authProfID
     *         authProfID(authenticationAccountID)
     * @return result
     *         the previous authProfID
     */
    public String setAuthProfileID(String authProfID) {	    	
		// Writes into the shared configuration map and returns the value it replaced, or null if
		// there was none.
		return (String) startPoint.put("authProf",authProfID);    		
    }
}
