/*
 * Shared base for the ToFolder output that finds a user's home folders, rewrites their UNC hosts
 * and runs folder-creation and upload steps as commands. The constructor reads one global flag
 * once; it decides whether each home-folder path from UserInfo has its NetBIOS host rewritten to
 * an FQDN or to an IP address. The rewrite tries up to three lookup methods (DNS, configured
 * default domains, the user's own domain) in an order read from plugin configuration, and keeps
 * the first non-empty result. Home-folder entries are String arrays whose slot 0 holds the user
 * name and slot 1 the path; slot 1 is overwritten in place. Subclasses supply the FileSystem, and
 * each step is added to a shared Commands list before it runs.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.event.userinfo.UserInfoAppender;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.CreateFolderCommand;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.UploadFileCommand;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Common base for the ToFolder output's folder handling.
 */

public abstract class CommonFolder {

    /**
     * Looked up once in the constructor and only used there to read the home-folder flag.
     */
    private GlobalConfiguration globalConfiguration = null;
    /**
     * Source name passed to every FileSystemLog call through _source or a local copy.
     */
    private final String SOURCE = "CommonFolder.java";
    /** 
     * Whether home folder hosts are converted to FQDN rather than to an IP address.
     */
    private boolean toHomeWithFQDN = true;

    /**
     * The constructor needs InstanceProvider to return a GlobalConfiguration; a null result would
     * fail with a NullPointerException at the getBoolean call below.
     */
    public CommonFolder() {
        globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        // Defaults to true, so home folder hosts get FQDNs unless the setting is turned off; the
        // getHomeDirectories methods branch on this value.
        toHomeWithFQDN = globalConfiguration.getBoolean("toFolder.scanToHomeUseFQDN", true);
    }

    /**
     * A String constant for the key of the keyed parameter map. It indicates the starting point paths.
     */
    protected static final String START_POINTS = "startPoints";

    /**
     * A String constant for the key of the keyed parameter map. It indicates the search condition.
     */
    protected static final String SEARCH_CONDITION = "searchCondition";

    /**
     * A String constant for the key of the keyed parameter map. It indicates the search folder paths.
     */
    protected static final String SEARCH_FOLDER_PATHS = "SearchFolderPaths";

    /**
     * Package-visible copy of SOURCE used as the log source by the host conversion methods.
     */
    String _source = SOURCE;
    
    /**
     * Parses the full UNC path and returns the sub-folder names of the home path
     * that are not already part of it.
     * @param pathName
     * @param homePath
     * @return
     */
    private String[] smartChooseSubfolder(String pathName, String homePath) {

	// Two backslashes, the prefix that starts a UNC path.
	String SYM = new StringBuffer("\\")
	    .append("\\")
	    .toString();
	// Drops everything through the leading double backslash, so "\\srv\share\a\b" becomes
	// "srv\share\a\b".
	int hostIndex = pathName.indexOf(SYM);
	pathName = pathName.substring(hostIndex + 2);
	
	// Cuts off the host and keeps the backslash before the share, giving "\share\a\b"; a path with
	// no backslash after the host gives index -1 and substring throws.
	int shareIndex = pathName.indexOf("\\");
	pathName = pathName.substring(shareIndex);

	// Only a path with a separator past position 0 is converted to slashes, so a bare "\share"
	// keeps its backslash.
	if (pathName.lastIndexOf("\\") > 0) {
	    pathName = StringUtils.replace(pathName, "\\", "/");	
	}

	// The trailing slash is removed so the suffix comparison in getOverlapString lines up with the
	// normalized home path.
	if (pathName.endsWith("/") == true) {
	    pathName = pathName.substring(0, pathName.length() - 1);
	}

	// The name list that will be necessary for creation.
	
	String expectedResult = this.getExpectedString(homePath);
	// Example: pathName "/share/users/bob" and homePath "users\bob\docs" give expected
	// "/users/bob/docs"; the full string is not a suffix, but "/users/bob" is, so that is the
	// intersection.
	String intersection = this.getOverlapString(pathName, expectedResult);

	// Continuing the example, "/docs" remains, and after the leading slash is stripped the result
	// is ["docs"].
	expectedResult = expectedResult.substring(intersection.length());
	if (expectedResult.length() == 0) {
	    // The whole home path is already at the end of the UNC path, so nothing needs creating.
	    return new String[0];
	}

	if (expectedResult.startsWith("/")) {
	    expectedResult = expectedResult.substring(1);
	}

	return StringUtils.split(expectedResult, "/");
    }
    
    /**
     * Returns the longest leading part of s that the path name ends with.
     */
    private String getOverlapString(String pathName, String s) {
	// Compared case-insensitively; each recursion drops the last "/segment" of s, so the call
	// always ends, at the latest when s is "" and endsWith is true.
	if(pathName.toLowerCase().endsWith(s.toLowerCase()) == true) {
	    return s;
	}
	if (s.indexOf("/") >= 0) {
	    // Because s keeps its leading slash, a match must start on a segment boundary:
	    // "/xusers/bob" does not end with "/users/bob".
	    return getOverlapString(pathName, s.substring(0, s.lastIndexOf("/")));
	}
	return "";
    }
    
    /**
     * Normalizes a path to slashes with a leading and without a trailing slash.
     */
    private String getExpectedString(String s) {
	// Example: "a\b\" becomes "a/b/", then "/a/b/", then "/a/b"; only one trailing slash is
	// removed.
	String path = StringUtils.replace(s, "\\", "/");
	// An empty input becomes "/" here and "" after the trailing-slash step, which getPathArray
	// relies on.
	if (!path.startsWith("/")) {
	    path = new StringBuffer("/")
	    			    .append(path)
	    			    .toString();
	}

	if (path.endsWith("/")) {
	    path = path.substring(0, path.length() - 1);
	}
	return path;
    }

    /**
     * Get the Path lists of all pages in document
     * @param dh
     * @return
     */
    protected String[] getOrignalFilePaths(DocumentHandler dh) {
        // A null handler yields an empty array rather than null, so callers can loop without a
        // check.
        if (dh == null) {
            return new String[0];
        }

        // The Path list of all pages for use.
        List pathList = new ArrayList();

        // Get the current sectionCount
        int sectionCount = dh.getSectionCount();
        // Sections are counted from zero here, but getFilePath takes section numbers starting at
        // 1, hence i + 1.
        for (int i = 0; i < sectionCount; i++) {
            // Section numbers passed to getFilePath start at 1.
            String path = dh.getFilePath(i + 1, DhConsts.PRIMARY);
            // Add the path to pathList.
            if (null != path) {
                // Sections without a primary path are skipped, so the array can be shorter than
                // the section count.
                pathList.add(path);
            }
        }
        // List->Array
        return (String[]) pathList.toArray(new String[pathList.size()]);
    }

    /**
     * Builds one map per lookup method, each with a priority from plugin configuration defaulting
     * to 0, and returns only the enabled ones (priority above 0) sorted by ascending priority
     * through a selection sort.
     */
    private List createPriorityListForNetBIOSConversion() {
        // Priority order
        final String METHODNAME = "methodName";
        final String PRIORITYVALUE = "priorityOrder";

        List priorityList = new ArrayList();

        // DNS
        long priorityOrderFromDNS = 0;
        // The DNS method is enabled only when this value is positive.
        priorityOrderFromDNS = PluginConfiguration.getLong("toFolder.priorityForFQDNConversion.useDNS", 0);
        Map m0 = new HashMap();
        m0.put(METHODNAME, "useDNS");
        m0.put(PRIORITYVALUE, new Long(priorityOrderFromDNS));
        priorityList.add(m0);

        // Default domain from global configuration
        long priorityOrderFromDefaultDomain = 0;
        priorityOrderFromDefaultDomain = PluginConfiguration.getLong("toFolder.priorityForFQDNConversion.useDefaultDomain", 0);
        Map m1 = new HashMap();
        m1.put(METHODNAME, "useDefaultDomain");
        m1.put(PRIORITYVALUE, new Long(priorityOrderFromDefaultDomain));
        priorityList.add(m1);

        // User's domain from user's attribute
        long priorityOrderFromUsersDomain = 0;
        priorityOrderFromUsersDomain = PluginConfiguration.getLong("toFolder.priorityForFQDNConversion.useLoginUsersDomain", 0);
        Map m2 = new HashMap();
        m2.put(METHODNAME, "useUsersDomain");
        m2.put(PRIORITYVALUE, new Long(priorityOrderFromUsersDomain));
        priorityList.add(m2);

        // Re-arrange the priority list.
        List sortedPriorityList = new ArrayList();
        // Example: DNS=2, default domain=0, user's domain=1. The first pass starts with DNS, skips
        // the disabled entry, picks user's domain (1<2). The second pass keeps DNS. The third
        // removes the disabled entry. The result is [user's domain, DNS].
        while (priorityList.size() > 0) {
            Map m = (Map) priorityList.get(0);
            long priorityValue = ((Long) m.get(PRIORITYVALUE)).longValue();
            // A disabled entry is dropped only once it reaches the head; until then the inner scan
            // just skips it.
            if (0 >= priorityValue) {
                // Lowest value means it is disabled.
                priorityList.remove(m);
                continue;
            }
            
            /* 
             * Update the priority list.
             */
            for (int i = 1; i < priorityList.size(); i++) {
                Map m2i = (Map) priorityList.get(i);
                long priorityValue2i = ((Long) m2i.get(PRIORITYVALUE)).longValue();
                if (0 >= priorityValue2i) {
                    // Lowest value means it is disabled.
                } else {
                    // Strict comparison, so on equal priorities the method built earlier (DNS,
                    // then default domain, then user's domain) comes first.
                    if (priorityValue > priorityValue2i) {
                        m = m2i;
                        priorityValue = priorityValue2i;
                    }
                }
            }
            
            /* 
            * Set the latest priority list.
            */
            sortedPriorityList.add(m);
            // List.remove matches by map equality; the three maps differ in method name, so
            // exactly the chosen entry is removed.
            priorityList.remove(m);
        }

        return sortedPriorityList;
    }

    /**
     * Returns the path in homeDirectory[1] with a NetBIOS host replaced by the first FQDN a lookup
     * method yields; slot 0 is read only by the user's-domain method.
     */
    public String convertHostNameToFQDN(Subject subject, String[] homeDirectory, String HF_PATH) {
        /*
         * 1. Parse homeDirectory. 2. If parsed "targetHost" included "." nothing to do. return homeDirectory. 3.
         * Canonicalize "targetHost".
         */

        String pathStr = homeDirectory[1];
        // A local path is returned unchanged.
        if (CommonUtil.isLocalFileSystem(pathStr)) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDN",
                "The path is local folder.", HF_PATH);
            return pathStr;
        }
        
        // Assumes the path starts with the UNC double backslash and strips those two characters.
        pathStr = pathStr.substring("\\\\".length());
        
        /* 
         * Get "targetHost", means IP address or computer host name.
         */
        int idx = pathStr.indexOf("\\");
        // A path with no backslash after the host gives index -1 here, and substring throws.
        String targetHost = pathStr.substring(0, idx);
        // Any dot marks the host as an IP address or FQDN, and the original path is returned as
        // given.
        if (targetHost.indexOf(".") != -1) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDN",
                "The path is specified as IP address or FQDN.", HF_PATH);
            return homeDirectory[1];
        }
        
        /* 
         * NetBIOS to FQDN
         */
        String targetFolder = pathStr.substring(idx + 1);
        
        /* 
         * Convert in the priority order.
         */
        // Priority order
        final String METHODNAME = "methodName";
        String newTargetHost = null;
        List sortedPriorityList = createPriorityListForNetBIOSConversion();
        // The first method returning a non-empty string wins; later methods are not tried.
        for (int i = 0; i < sortedPriorityList.size(); i++) {
            Map m = (Map) sortedPriorityList.get(i);
            String resultStringFromTheMethod = convertHostNameByMethod(subject, targetHost, homeDirectory, m, HF_PATH, true);
            if (null != resultStringFromTheMethod && resultStringFromTheMethod.length() > 0) {
                newTargetHost = resultStringFromTheMethod;
                FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDN",
                        new StringBuffer().append("The path was converted by using ")
                            .append(m.get(METHODNAME))
                            .append(" method from ")
                            .append(targetHost)
                            .append(" to ")
                            .append(newTargetHost)
                            .toString(), HF_PATH);
                break;
            }
        }
        // If every method failed or none is enabled, the original NetBIOS name is kept.
        if (null != newTargetHost) {
            targetHost = newTargetHost;
        }
        
        // Example: "\\fs01\home\bob" with DNS yielding "fs01.example.com" becomes
        // "\\fs01.example.com\home\bob".
        return new StringBuffer()
        	.append("\\\\")
        	.append(targetHost)
        	.append("\\")
        	.append(targetFolder)
        	.toString();
    }

    /**
     * Same parsing and priority loop as convertHostNameToFQDN, but each method is asked for an IP
     * address (isFQDN false).
     */
    public String convertHostNameToIPAddr(Subject subject, String[] homeDirectory, String HF_PATH) {
        /*
         * 1. Parse homeDirectory. 2. If parsed "targetHost" included "." nothing to do. return homeDirectory. 3.
         * Resolve "targetHost" to an IP address.
         */

        String pathStr = homeDirectory[1];
        if (CommonUtil.isLocalFileSystem(pathStr)) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToIPAddr",
                "The path is local folder.", HF_PATH);
            return pathStr;
        }
        
        pathStr = pathStr.substring("\\\\".length());
        
        /* 
         * Get "targetHost", means IP address or computer host name.
         */
        int idx = pathStr.indexOf("\\");
        String targetHost = pathStr.substring(0, idx);
        if (targetHost.indexOf(".") != -1) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToIPAddr",
                "The path is specified as IP address or FQDN.", HF_PATH);
            return homeDirectory[1];
        }
        
        String targetFolder = pathStr.substring(idx + 1);

        /* 
         * NetBIOS to IP address
         */
        // Priority order
        final String METHODNAME = "methodName";
        String newTargetHost = null;
        List sortedPriorityList = createPriorityListForNetBIOSConversion();
        for (int i = 0; i < sortedPriorityList.size(); i++) {
            Map m = (Map) sortedPriorityList.get(i);
            // Each method resolves to a textual IP here, so a method succeeds only when a name
            // lookup succeeds.
            String resultStringFromTheMethod = convertHostNameByMethod(subject, targetHost, homeDirectory, m, HF_PATH, false);
            if (null != resultStringFromTheMethod && resultStringFromTheMethod.length() > 0) {
                newTargetHost = resultStringFromTheMethod;
                FileSystemLog.writeDebugLog(_source, "convertHostNameToIPAddress",
                        new StringBuffer().append("The path was converted by using ")
                            .append(m.get(METHODNAME))
                            .append(" method from ")
                            .append(targetHost)
                            .append(" to ")
                            .append(newTargetHost)
                            .toString(), HF_PATH);
                break;
            }
        }
        if (null != newTargetHost) {
            targetHost = newTargetHost;
        }
        
        return new StringBuffer()
        	.append("\\\\")
        	.append(targetHost)
        	.append("\\")
        	.append(targetFolder)
        	.toString();
    }

    /**
     * Runs the single lookup method named in m and returns the new host, or null or "" on failure,
     * which the caller treats as a cue to try the next method.
     */
    private String convertHostNameByMethod(Subject subject, String targetHost, String[] homeDirectory,
            Map m, String HF_PATH, boolean isFQDN) {
        final String METHODNAME = "methodName";
        final String USEDNS = "useDNS";
        final String USEDEFAULTDOMAIN = "useDefaultDomain";
        final String USEUSERSDOMAIN = "useUsersDomain";

        String newTargetHost = null;        
        // Starts as the bare host; the user's-domain branch extends it, and the failure log below
        // prints its final content.
        StringBuffer sb = new StringBuffer(targetHost);
        String methodName = (String) m.get(METHODNAME);
        String canonicalHostName = null;
        if (methodName.equals(USEDNS)) {
            /*
             * Host resolving.
             */
            try {
                // DNS in FQDN mode asks for the canonical name; in IP mode it asks for the
                // address.
                if (isFQDN) {
                    canonicalHostName = getFQDNFromHostName(sb.toString(), HF_PATH);
                } else {
                    canonicalHostName = getIPAddressFromHostName(sb.toString(), HF_PATH);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Failed to FQDN.
                FileSystemLog.writeInfoLog(54010055, "CommonFolder",
                        "convertHostNameByMethod",
                        "Failed to convert a host name or an IP address to FQDN.",
                        "");
            }
            if (null != canonicalHostName) {
                newTargetHost = canonicalHostName;
            }
        } else if (methodName.equals(USEDEFAULTDOMAIN)) {
            /*
             * Get the "Default domain" from global configuration.
             */
            // Try the configured domains in order and take the first result.
            String defaultDomain = PluginConfiguration.getString("toFolder.defaultDomain");
            // The setting is a comma-separated domain list, e.g. "corp,lab" with host fs01 tries
            // "fs01.corp" and then "fs01.lab".
            if (null != defaultDomain && defaultDomain.length() >= 1) {
                String[] defaultDomains = StringUtils.split(defaultDomain, ",");

                if (null != defaultDomains && defaultDomains.length > 0) {
                    for (int i = 0; i < defaultDomains.length; i++) {
                        StringBuffer domainSb = new StringBuffer(targetHost);
                        domainSb.append(".").append(defaultDomains[i]);
                        // In FQDN mode the joined name is used without any lookup, so the first
                        // listed domain always wins; IP mode moves on to the next domain whenever
                        // resolution returns null.
                        if (isFQDN) {
                            canonicalHostName = domainSb.toString();
                        } else {
                            canonicalHostName = getIPAddressFromHostName(domainSb.toString(), HF_PATH);
                        }
                        if (null != canonicalHostName && canonicalHostName.length() > 0) {
                            break;
                        }
                    }
                    // Holds the result of the last attempt, which is null in IP mode if no domain
                    // resolved.
                    newTargetHost = canonicalHostName;
                }
            } else {
                FileSystemLog.writeInfoLog(_source, "convertHostNameByMethod",
                    "Default domain is not specified in Global Configuration.", HF_PATH);
            }
        } else if (methodName.equals(USEUSERSDOMAIN)) {
            /*
             * Get the user's domain from user authentication information.
             */
            Map userInfo = null;
            // Slot 0 of the home-directory entry is the user name the domain is looked up for.
            String userName = homeDirectory[0];
            try {
                userInfo = UserInfo.getUserInfo(subject, userName);
            } catch (PluginException e) {
                FileSystemLog.writeDebugLog(_source, "convertHostNameByMethod",
                        new StringBuffer().append("Failed to getUserInfo, e = ")
                            .append(e.getMessage())
                            .toString(),
                        HF_PATH);
                userInfo = null;
            }
            if (null == userInfo) {
                FileSystemLog.writeDebugLog(_source, "convertHostNameByMethod",
                    "Failed to getUserInfo, userInfo = null.", HF_PATH);
            } else {
                String domainName = (String) userInfo.get("domain");

                sb = sb.append(".").append(domainName);
                if (isFQDN) {
                    canonicalHostName = sb.toString();
                } else {
                    canonicalHostName = getIPAddressFromHostName(sb.toString(), HF_PATH);
                }
                newTargetHost = canonicalHostName;
            }
        }
        
        // Null or empty means this method failed; it is only logged, and the caller falls through
        // to the next method.
        if (null == newTargetHost || newTargetHost.length() < 1 ) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameByMethod",
                    new StringBuffer().append("Failed to retrieve the IP Address of host ")
                    .append(sb.toString())
                    .append(" by method ")
                    .append(methodName)
                    .append(".")
                    .toString(), HF_PATH);
        }
        return newTargetHost;
    }

    /**
     * Returns the textual IP address, or null on any lookup failure instead of throwing, so
     * callers can try other names.
     */
    private String getIPAddressFromHostName(String host, String HF_PATH) {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDNByMethod",
                new StringBuffer().append("Failed to perform InetAddress#getByName, e = ")
                    .append(e.getMessage())
                    .toString(), HF_PATH);
            return null;
        } catch (SecurityException se) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDNByMethod",
                new StringBuffer().append("Failed to perform InetAddress#getByName, se = ")
                	.append(se.getMessage())
                .toString(), HF_PATH);
            return null;
        }

        if (null == addr) {
            FileSystemLog.writeDebugLog(_source, "convertHostNameToFQDNByMethod",
                "Failed to perform InetAddress#getByName, addr = null. ",
                HF_PATH);
            return null;
        }
        
        return addr.getHostAddress();
    }

    /**
     * Unlike the IP variant, lookup failures are logged and rethrown.
     */
    private String getFQDNFromHostName(String host, String HF_PATH) throws UnknownHostException {
        // An empty host is rejected with IllegalArgumentException, which convertHostNameByMethod
        // does not catch.
        if (host == null || "".equals(host)) {
            throw new IllegalArgumentException("The host name must not be null or empty string.");
        }
        // Get canonicalized host name.
        String canonicalHostName = null;
        try {
            InetAddress addr = InetAddress.getByName(host);
            // getCanonicalHostName is best effort and returns the textual IP address when no name
            // can be found.
            canonicalHostName = addr.getCanonicalHostName();

            FileSystemLog.writeDebugLog(_source, "getFQDNFromHostName",
                new StringBuffer().append("The host name is canonicalized to [")
                    .append(canonicalHostName)
                    .append("] from [")
                    .append(host)
                    .append("].")
                    .toString(), HF_PATH);
        } catch (java.net.UnknownHostException e) {
            e.printStackTrace();
            FileSystemLog.writeDebugLog(_source, "getFQDNFromHostName",
                new StringBuffer().append("UnknownHostException occurred while canonicalizing the host name [")
                    .append(host)
                    .append("].")
                    .toString(),
                HF_PATH);
            throw e;
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
            FileSystemLog.writeDebugLog(_source, "getFQDNFromHostName",
                new StringBuffer().append("SecurityException occurred while canonicalizing the host name [")
                    .append(host)
                    .append("].")
                    .toString(),
                HF_PATH);
            throw e;
        }
        return canonicalHostName;
    }

    /**
     *  Retrieve the password-less proxy user's name, password and domain for the Home Folder.
     *
     * @param subject 
     * @return
     */
    protected String[] getUserInfoForHomeFolder(Subject subject, String HF_PATH) {
        // Returns [name, password, domain, mode], where mode is "1" when a proxy user name was
        // found and "0" otherwise; each slot defaults to "".
        String passwordLessProxyUserName = "";
        String passwordLessProxyUserPassword = "";
        String passwordLessProxyUserDomain = "";
        int proxyMode = 0;
        // A null subject yields three empty strings and mode "0".
        if (null != subject) {
            String passwordLessProxyUserNameVariable = null;
            try {
                passwordLessProxyUserNameVariable = UserInfo.getProxyUserName(subject);
            } catch (PluginException e1) {
                FileSystemLog.writeErrorLog(54010005, "ToFolder.java",
                        "getUserInfoForHomeFolder",
                        new StringBuffer("Failed to get password-less proxy user's name. ").append(e1.toString()).toString(),
                        HF_PATH);
            }
            // Proxy mode is set whenever a name exists, even if the password or domain lookup then
            // failed and left "".
            if (null != passwordLessProxyUserNameVariable) {
                passwordLessProxyUserName = passwordLessProxyUserNameVariable;
                try {
                    passwordLessProxyUserPassword = UserInfo.getProxyUserPassword(subject, null);
                } catch (PluginException e1) {
                    FileSystemLog.writeErrorLog(54010005, "ToFolder.java",
                            "getUserInfoForHomeFolder",
                            new StringBuffer("Failed to get password-less proxy user's password. ").append(e1.toString()).toString(),
                            HF_PATH);
                }
                try {
                    passwordLessProxyUserDomain = UserInfo.getProxyUserDomain(subject);
                } catch (PluginException e1) {
                    FileSystemLog.writeErrorLog(54010005, "ToFolder.java",
                            "getUserInfoForHomeFolder",
                            new StringBuffer("Failed to get password-less proxy user's domain. ").append(e1.toString()).toString(),
                            HF_PATH);
                }
                // A null domain returned without an exception becomes "LDAPConfirm", one of the
                // markers getDomain passes through unchanged.
                if (null == passwordLessProxyUserDomain) {
                	passwordLessProxyUserDomain = "LDAPConfirm";
                }
                proxyMode = 1;
            }
        }

        return new String[] {
        			passwordLessProxyUserName,
        			passwordLessProxyUserPassword,
        			passwordLessProxyUserDomain,
        			proxyMode == 1 ? "1" : "0"
        				};
    }

    /**
     * Retrieve the proxy user's credentials for the Home Folder from the custom settings.
     * 
     * @param custom  
     * @return
     */
    protected String[] getUserInfoForHomeFolder(Map custom) {
		// The credentials are used only in proxy user mode.
		boolean proxyMode = "proxyUser".equals(custom.get("authMode_HF"));
        // Same four-slot shape as the Subject variant, but values come from the custom settings
        // map.
        String passwordLessProxyUserName = "";
        String passwordLessProxyUserPassword = "";
        String passwordLessProxyUserDomain = "";
        if (proxyMode) {
            // Values are cast straight from the map, so a missing key gives a null slot rather
            // than "".
            passwordLessProxyUserName = (String) custom.get("userName_HF");
            passwordLessProxyUserPassword = (String) custom.get("password_HF");
            passwordLessProxyUserDomain = (String) custom.get("domainName_HF");
        }
        return new String[] {
        			passwordLessProxyUserName,
        			passwordLessProxyUserPassword,
        			passwordLessProxyUserDomain,
        			proxyMode ? "1" : "0"
        				};
    }

    /**
     * Returns the domain of the given user, or an empty string if it is unknown.
     * 
     * @param userName 
     * 
     * @return Parsed domain name
     */
    protected String getDomain(Subject subject, String userName) {
        // The markers "LDAP" and "LDAPConfirm" are returned as the domain itself; a null userName
        // would throw at this equals call.
        if (userName.equals("LDAP")) {
            return "LDAP";
        } else if (userName.equals("LDAPConfirm")) {
            return "LDAPConfirm";
        } else {
            Map userInfo = null;
            String domainName = null;
            try {
                userInfo = UserInfo.getUserInfo(subject, userName);
                domainName = (String) userInfo.get("domain");
            } catch (PluginException e) {
            }
            if (domainName == null) {
                domainName = "";
            }
            return domainName;
        }
    }

    /**
     * Retrieve the Home Folder from LDAP authentication information.
     * @param subject
     * @param sendToHome
     * @return
     */
    protected List getHomeDirectoriesForMFDDisplay(Subject subject, boolean sendToHome, String HF_PATH) {
    	// Returns null for a null subject or a failed lookup; otherwise returns the UserInfo list
    	// with each slot 1 rewritten.
    	final String source = SOURCE;

    	// The missing-authentication message is logged only when Send to Home is on; null is
    	// returned either way.
    	if (subject == null) {
    	    if (sendToHome) {
		            FileSystemLog.writeInfoLog(source, "getHomeDirectoriesForMFDDisplay", 
		        	        new StringBuffer("This project doesn't have authentication while Send to Home setting is ON.").toString(), "");
    	    }
    	    return null;
    	}

    	Subject subject2 = subject;
    	try {
    	    // Adds directory attributes to the subject before the home-directory lookup; on
    	    // NamingException the original subject is used.
    	    subject2 = UserInfoAppender.appendUserInfo(subject);
    	} catch (NamingException ne) {
            FileSystemLog.writeInfoLog(source,
                "getHomeDirectoriesForMFDDisplay", new StringBuffer("NamingException: ").append(ne.getMessage())
                    .toString(), "");
    	}
        List userHomeFolders = null;
        try {
            // On failure the list stays null and the loop below does nothing.
            userHomeFolders = UserInfo.getHomeDirectories(subject2);
        } catch (PluginException e) {
            FileSystemLog.writeErrorLog(54010077, source, 
        	    "getHomeDirectoriesForMFDDisplay",
        	    new StringBuffer().append("Failed to getHomeDirectories, e = ")
        	    	.append(e.getMessage()).toString(), HF_PATH);
        }

	// The null check in the loop condition covers a failed lookup.
	for (int i = 0; null != userHomeFolders && i < userHomeFolders.size(); i++) {
	    String[] path = (String[]) userHomeFolders.get(i);
	    /*
	     * Detect and convert Network BIOS Name.
	     */
	    if (toHomeWithFQDN) {
		    // The entry array is modified in place, so the returned list carries the rewritten
		    // paths.
		    path[1] = convertHostNameToFQDN(subject, path, HF_PATH);
	    } else {
		    path[1] = convertHostNameToIPAddr(subject, path, HF_PATH);
	    }
	    FileSystemLog.writeDebugLog(source, "getHomeDirectoriesForMFDDisplay",
        	new StringBuffer().append("HomeFolder[")
		        .append(i)
        	    	.append("] = ")
        	    	.append(path[1])
        	    	.toString(), "");
	}
	return userHomeFolders;
    }

    /**
     * Retrieve the Home Folder from LDAP authentication information.
     * @param subject
     * @return
     */
    protected List getHomeDirectoriesForExecute(Subject subject, String HF_PATH) {
	// Unlike the display variant, the subject is not enriched first, and a null subject is always
	// logged.
	final String source = SOURCE;

    	if (subject == null) {
            FileSystemLog.writeInfoLog(source, "getHomeDirectoriesForExecute", 
        	        new StringBuffer("This project doesn't have authentication while Send to Home setting is ON.").toString(), "");
    	    return null;
    	}

    	List userHomeFolders = null;

    	try {
    	    // A PluginException leaves the list null, and null is returned.
    	    userHomeFolders = UserInfo.getHomeDirectories(subject);
    	} catch (PluginException e) {
            FileSystemLog.writeErrorLog(54010077, source, 
        	    "getHomeDirectoriesForExecute",
        	    new StringBuffer().append("Failed to getHomeDirectories, e = ")
        	    	.append(e.getMessage()).toString(), HF_PATH);
    	}

	for (int i = 0; null != userHomeFolders && i < userHomeFolders.size(); i++) {
	    String[] path = (String[]) userHomeFolders.get(i);
	    /*
	     * Detect and convert Network BIOS Name.
	     */
	    if (toHomeWithFQDN) {
		    // As in the display variant, slot 1 of each entry is overwritten in place.
		    path[1] = convertHostNameToFQDN(subject, path, HF_PATH);
	    } else {
		    path[1] = convertHostNameToIPAddr(subject, path, HF_PATH);
	    }
        FileSystemLog.writeDebugLog(source, "getHomeDirectoriesForExecute", 
        	new StringBuffer().append("HomeFolder[")
        	    .append(i)
        	    .append("] = ")
        	    .append(path[1])
        	    .toString(), "");
        }
        return userHomeFolders;
    }

    /* 
     * Appends the directory's user information to the subject.
     */

    Subject getUserInfo(Subject subject) throws NamingException {

        // The toolkit comes from InstanceProvider under the name "DefaultDirectoryToolkit"; a
        // NamingException from it goes to the caller.
        DirectoryToolkit directoryToolkit = (DirectoryToolkit) InstanceProvider.getInstance("DefaultDirectoryToolkit");
        return directoryToolkit.appendUserInfo(subject);
    }

    /*
     * Logs in again with the credentials of the given subject and returns the new subject.
     */
    Subject reLogin(Subject subject) throws GeneralSecurityException, LoginException {

        // A new authenticator is built on each call; login gets a copy built by SubjectAgent and
        // null as its second argument.
        DefaultAuthenticator authenticator = new DefaultAuthenticator();

        return authenticator.login(SubjectAgent.createObject(subject), null);
    }


    /**
     * Subclasses build the FileSystem that the folder and upload commands act on.
     */
    protected abstract FileSystem getFileSystem(Map personalData, Subject subject, String HF_PATH);

    protected String createSubFolders(String remoteFilePathHeading, FileSystem fileSystem, String pathWithDoubleBackslash,
            boolean isDifNum, Commands commands) throws FileException {

        // getPathArray splits the path into folder names, e.g. "a\\b" becomes ["a", "b"].
        Command createFolderCommand = new CreateFolderCommand(
            remoteFilePathHeading, getPathArray(pathWithDoubleBackslash), isDifNum, fileSystem);

        // The command is added before it runs, so it is recorded in commands even if execute
        // throws.
        commands.add(createFolderCommand);
        return createFolderCommand.execute();
    }

    /**
     * Splits a path into folder names; backslashes become slashes, and StringUtils.split folds
     * adjacent separators, so "a\\b\\" gives ["a", "b"].
     */
    private String[] getPathArray(String folderPath) {
        // Get the names of the sub-folders.
        String path = null;
        // Empty input short-circuits to no folders.
        if (folderPath.length() == 0) {
            return new String[0];
        }
        path = getExpectedString(folderPath);
        // Inputs such as "/" or "\" normalize to "" and also give no folders.
        if (path.length() == 0) {
            return new String[0];
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return StringUtils.split(path, "/");
    }
    
    /**
     * Uploads a file.
     * 
 	 * @param filePathOnMFD    The upload file's path on MFD
	 * @param filePathOnRemote The upload file's remote path
     * @return                 The result of the upload command
     * @throws FileException   Occurs when failing to upload a file 
     */
    protected String uploadFile(String filePathOnMFD, String filePathOnRemote, FileSystem fileSystem, Commands commands) throws FileException {
        // The last argument is true only when no subfolder was created earlier in this Commands,
        // so createSubFolders must run before uploadFile when folders are needed.
        Command uploadFileCommand = new UploadFileCommand(filePathOnMFD,
            filePathOnRemote, fileSystem, !commands.hasCreatedSubfolder());

        // Added before execution, like the folder command, so a failed upload is still listed in
        // commands.
        commands.add(uploadFileCommand);
        return uploadFileCommand.execute();
    }

}
