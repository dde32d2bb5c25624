/*
 * Configures the web server after all packs are installed and then registers and starts a Windows
 * service. afterPacks stores idata and an IISUtil instance in fields that every helper reads, so
 * it must run before any of them. It then calls setWebServerSetting and startNTService in that
 * order. On an update whose old install used IIS, the old IIS entries recorded in OLD_INSTALL_INFO
 * are removed first. For IIS, it finds or creates the website on the HTTP port, remaps the main
 * virtual directory, and installs the ISAPI filter, the second virtual directory and the extension
 * restriction for the Jetty bridge. Individual IIS call failures are only logged, while missing
 * paths, a missing website and failed commands throw RuntimeException.
 */
package com.izforge.izpack.event;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.CommandRunner;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.XGSDiPConsts;
import com.izforge.izpack.util.webserver.IISUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class WebSeverSettingInstallerListener extends SimpleInstallerListener {

    private AutomatedInstallData idata;

    public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler)
            throws Exception
    {
        LogHander.getLogger().println("Start to do WebServerSettings");
        // The helper methods read installer variables through this field rather than through a
        // parameter.
        this.idata = idata;
        String webServerType = idata.getVariable(XGSDiPConsts.WEB_SERVER_TYPE);
        String virtualDirName = idata.getVariable(XGSDiPConsts.VIRTUAL_DIR_NAME);
        
        String VIRTUAL_DIR_NAME_ICON = "VIRTUAL_DIR_NAME_ICON";
        // VIRTUAL_DIR_NAME_ICON always receives a copy of VIRTUAL_DIR_NAME, whatever the server
        // type.
        idata.setVariable(VIRTUAL_DIR_NAME_ICON, virtualDirName);

        if (XGSDiPConsts.IIS.equals(webServerType))
        {
            handler.progress(-1, idata.langpack.getString("XGSDiPInstallPanel.websiteSetting"));
        }
        LogHander.getLogger().println(VIRTUAL_DIR_NAME_ICON + " = " + idata.getVariable(VIRTUAL_DIR_NAME_ICON));

        // iisUtil is used by every IIS helper and by printError, so it must be set before
        // setWebServerSetting runs.
        iisUtil = IISUtil.getInstance();
        
        String realDirPath = getRealDirPath(virtualDirName);
        // ACCESS_MODE is parsed as a decimal int. A missing or non-numeric value throws here,
        // before any server change is made.
        int accessMode = new Integer(idata.getVariable(XGSDiPConsts.ACCESS_MODE)).intValue();

        setWebServerSetting(webServerType, virtualDirName, realDirPath, accessMode);

        startNTService();

        // This line is reached only when every step above finished without an exception.
        this.idata.setVariable(XGSDiPConsts.IIS_SETTING_SUCCESS, GlobalConsts.TRUE);
    }

    /**
     * The three parts are joined with no separator added, so REAL_DIR_PATH must carry its own
     * separators. For example, "C:\App" + "\jetty\" + "web" gives "C:\App\jetty\web".
     */
    private String getRealDirPath(String virtualDirName)
    {
    	String sett = idata.getVariable(XGSDiPConsts.REAL_DIR_PATH);
        String realPath = idata.getInstallPath() + sett + virtualDirName;
        LogHander.getLogger().println("realDirPath: " + realPath);
        return realPath;
    }

    /**
     * Holds the instance set in afterPacks and stays null until then.
     */
    private IISUtil iisUtil;

    /**
     * Serves as the key under which the extension restriction is deleted and set again.
     */
    private String description = "GlobalScan";

    /**
     * The name given to websites this listener creates. During update cleanup, only a site with
     * this name is deleted as a whole.
     */
    private static final String WEBSITE_NAME = "GlobalScan";

    private void setWebServerSetting(String webServerType, String virtualDirName, String realDirPath, int accessMode)
    {
        // Old IIS entries are removed even when the new install uses Jetty, so switching servers
        // does not leave stale IIS configuration.
        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL)))
        {
            Properties oldInstallInfo = (Properties) idata.getAttribute(GlobalConsts.OLD_INSTALL_INFO);
            if (XGSDiPConsts.IIS.equals(oldInstallInfo.getProperty(XGSDiPConsts.WEB_SERVER_TYPE)))
            {
                LogHander.getLogger().println("Start to delete old IISSettings");
                deleteIisOldSettings(oldInstallInfo, webServerType);
            }
        }

        LogHander.getLogger().println("webServerType :" + webServerType);
        if (webServerType.equals(XGSDiPConsts.IIS))
        {
            // IIS is reset before the site lookup below.
            resetIIS();
            String port = idata.getVariable(XGSDiPConsts.HTTP_PORT_NO);
            // getWebSiteId may create the site. A null result means both lookup and creation
            // failed.
            String websiteId = getWebSiteId(port);

            if (websiteId == null)
            {
                throw new RuntimeException(getMsg("XGSDiPInstallPanel.error.website"));
            }

            File dirFile = new File(realDirPath);
            if (!dirFile.exists())
            {
                throw new RuntimeException("the dir path doesnot exist: [" + realDirPath + "]");
            }

            // A failure to canonicalize is only printed, and the path is then used as originally
            // built.
            try
            {
                realDirPath = dirFile.getCanonicalPath();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            LogHander.getLogger().println("realDirPath " + realDirPath);
            // The delete-then-set pair replaces any existing mapping. A failed delete, for example
            // when the directory is absent, is only logged before the fresh mapping is set.
            boolean rev = false;
            rev = iisUtil.deleteVirtualDirectoryEx(websiteId, virtualDirName); 
            if (!rev)
            {
                printError("deleteVirtualDirectoryEx", websiteId + " : " + virtualDirName);
            }
            rev = iisUtil.setVirtualDirectoryEx(websiteId, virtualDirName, realDirPath, accessMode);            
            if (!rev)
            {
                printError("setVirtualDirectoryEx", websiteId + " : " + virtualDirName);
            }

            // The bridge paths are also install path plus variable, joined without a separator.
            String dllPath = idata.getInstallPath() + idata.getVariable(XGSDiPConsts.IISWITHJETTY_DLL_PATH);
            String filterName = idata.getVariable(XGSDiPConsts.IISWITHJETTY_FILTER_NAME);
            String virtualDirName4jetty = idata.getVariable(XGSDiPConsts.IISWITHJETTY_VIRTUAL_DIR_NAME);

            String realDirPath2 = idata.getInstallPath() + idata.getVariable(XGSDiPConsts.IISWITHJETTY_REAL_DIR_PATH);
            
            LogHander.getLogger().println("dllPath " + dllPath);
            LogHander.getLogger().println("realDirPath2 " + realDirPath2);
            

            // A non-numeric IISWITHJETTY_ACCESS_MODE throws before any bridge setting is touched.
            int accessMode2 = new Integer(idata.getVariable(XGSDiPConsts.IISWITHJETTY_ACCESS_MODE))
                    .intValue();

            iiSCooperateWithJetty(websiteId, filterName, dllPath, virtualDirName4jetty, realDirPath2, accessMode2);

        }
        else
        {
            LogHander.getLogger().println("-->webServerType is jetty");
        }
        LogHander.getLogger().println("End to do WebServerSettings: " + virtualDirName);
    }

    /**
     * Looks up the old website by the old HTTP port and falls back to the old HTTPS port. If a
     * site is found, it removes either the whole site or only the old virtual directories and
     * filter. The extension restriction is removed in both cases. When the new server type is not
     * IIS, it also wipes the jetty\others folder under the install path.
     */
    private void deleteIisOldSettings(Properties oldInstallInfo, String webServerType)
    {
        resetIIS();
        String old_Port = oldInstallInfo.getProperty(XGSDiPConsts.HTTP_PORT_NO);
        String old_vdirname = oldInstallInfo.getProperty(XGSDiPConsts.VIRTUAL_DIR_NAME);
        String old_jettyVdirname = oldInstallInfo.getProperty(XGSDiPConsts.IISWITHJETTY_VIRTUAL_DIR_NAME);
        String old_filterName = oldInstallInfo.getProperty(XGSDiPConsts.IISWITHJETTY_FILTER_NAME);
        
        String[] info = iisUtil.findWebSite("" + old_Port);
        if (info == null) {
        	old_Port = oldInstallInfo.getProperty(XGSDiPConsts.HTTPS_PORT_NO);
        	info = iisUtil.findWebSite("" + old_Port);
        }
        
        if (info != null) {
        	String websiteId = info[0];
        	String websiteName = info[1];
	
	        LogHander.getLogger().println("# real website ID  : " + websiteId);
	        LogHander.getLogger().println("# real website Name: " + websiteName);
	        
	        // The whole site is deleted only when it carries WEBSITE_NAME and will not be reused.
	        // For example, an old WEBSITE_NAME site on port 80 is kept, with only its entries
	        // removed, when the new install is IIS on port 80. The same site is deleted when the
	        // new install uses Jetty or a different port.
	        if (WEBSITE_NAME.equals(websiteName)
	        		&& !(XGSDiPConsts.IIS.equals(webServerType) 
                            && idata.getVariable(XGSDiPConsts.HTTP_PORT_NO).equals(old_Port))) {           
	        	iisUtil.deleteWebSite(old_Port);
	        } else {
	        	iisUtil.deleteVirtualDirectoryEx(websiteId, old_vdirname); 
	        	iisUtil.deleteVirtualDirectoryEx(websiteId, old_jettyVdirname);
	        	iisUtil.deleteISAPIFilter(websiteId, old_filterName);
	        }
	
            iisUtil.deleteExtRestriction(description);
        }
        
        
        // IIS is reset again before the folder is wiped.
        if (!XGSDiPConsts.IIS.equals(webServerType)) 
        {
            resetIIS();
            String folder = idata.getInstallPath() + "\\jetty\\others";
            LogHander.getLogger().println("remove folder: " + folder);
            cleanWipe(new File(folder));
        }
        LogHander.getLogger().println("ENd to delete old IISSettings");

    }

    /**
     * Checks that the filter name, virtual directory name and real directory are present, then
     * resolves the DLL path. An IOException there aborts with a RuntimeException, unlike the real
     * directory. It then replaces the filter, the virtual directory and the extension restriction,
     * each by delete then add, logging failures rather than throwing.
     */
    private void iiSCooperateWithJetty(String websiteId, String filterName, String dllPath, String virtualDirName,
            String realDirPath, int accessMode)
    {
        if (filterName == null || filterName.length() == 0)
        {
            throw new RuntimeException("ERROR: filterName canot be null or emtpy string.");
        }

        if (virtualDirName == null || virtualDirName.length() == 0)
        {
            throw new RuntimeException("ERROR: virtualDirName canot be null or emtpy string.");
        }

        File dirFile = new File(realDirPath);
        if (!dirFile.exists())
        {
            throw new RuntimeException("the dir path doesnot exist: [" + realDirPath + "]");
        }

        try
        {
            realDirPath = dirFile.getCanonicalPath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        File dllFile = new File(dllPath);
        String dllPathString = "";
        try
        {
            dllPathString = dllFile.getCanonicalPath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException("the dll path doesnot exist: [" + dllPath + "]");
        }

        boolean rev = false;
        rev = iisUtil.deleteISAPIFilter(websiteId, filterName);
        if (!rev)
        {
            printError("deleteISAPIFilter", websiteId + " : " + filterName);
        }
        rev = iisUtil.addISAPIFilter(websiteId, filterName, dllPathString);
        if (!rev)
        {
            printError("addISAPIFilter", websiteId + " : " + filterName);
        }
        rev = iisUtil.deleteVirtualDirectoryEx(websiteId, virtualDirName);
        if (!rev)
        {
            printError("deleteVirtualDirectoryEx", websiteId + " : " + virtualDirName);
        }
        rev = iisUtil.setVirtualDirectoryEx(websiteId, virtualDirName, realDirPath, accessMode);
        if (!rev)
        {
            printError("setVirtualDirectory", websiteId + " : " + virtualDirName);
        }

        rev = iisUtil.deleteExtRestriction(description);
        if (!rev)
        {
            printError("deleteExtRestriction", description);
        }

        rev = iisUtil.setExtRestriction(dllPathString, true, description);
        // retry unless the failure was reported with error code 2009
        if (!rev && iisUtil.getLastError() != 2009)
        {
            printError("setExtRestriction", description);
            for (int i = 0; i < 5; i++)
            {
                LogHander.getLogger().println(
                        "***ERROR*** (Try " + i + " times)  fail to setExtRestriction - " + description);

                iisUtil.deleteExtRestriction(description);
                rev = iisUtil.setExtRestriction(dllPathString, true, description);
                if (rev)
                {
                    break;
                }
            }
        }
        // This reset runs whether or not the extension restriction was set.
        resetIIS();
    }

    /**
     * Logs iisUtil's last error code and message, so it is called directly after the failing
     * iisUtil call.
     */
    private void printError(String method, String info)
    {
        LogHander.getLogger().println(
                "Failed to " + method + " :" + info + "; lastError: " + iisUtil.getLastError() + "; errorMessage: "
                        + iisUtil.getLastErrorMessage());
    }

    /**
     * Deletes depth first, so children are removed before their directory, since File.delete
     * cannot remove a non-empty directory. The results of each delete are ignored.
     */
    private static void cleanWipe(File file)
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            int size = files.length;
            for (int i = 0; i < size; i++)
            {
                cleanWipe(files[i]);
            }
        }
        file.delete();
    }

    /**
     * Wraps any command failure in a RuntimeException, which aborts the whole afterPacks.
     */
    private void resetIIS()
    {
        String command = "iisreset";
        try
        {
            CommandRunner.runCommand(command);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogHander.getLogger().println("error to run command: [" + command + "], " + "error message: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * A fresh install runs the uninstall batch and then the install batch before starting the
     * service. An update skips both batches and only starts the service by NET_SERVICE_NAME. Any
     * command failure is rethrown as a RuntimeException.
     */
    private void startNTService()
    {
        String netServiceName = idata.getVariable(XGSDiPConsts.NET_SERVICE_NAME);

        if (GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL)))
        {
            // This message goes to stdout, not to the installer log.
            System.out.println("this is the update Installation, so need not to reset the ntservice again.");
        }
        else
        {
            String batch = idata.getInstallPath() + "/bin/UninstallNTService.bat";
            String command = new File(batch).getAbsolutePath();
            try
            {
                CommandRunner.runCommand(command);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogHander.getLogger().println("error to run command: [" + command + "], " + "error message: " + e.getMessage());
                throw new RuntimeException(e);
            }

            batch = idata.getInstallPath() + "/bin/InstallNTService.bat";
            command = new File(batch).getAbsolutePath();
            try
            {
                CommandRunner.runCommand(command);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogHander.getLogger().println("error to run command: [" + command + "], " + "error message: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
        String command = "net START " + netServiceName;
        try
        {
            CommandRunner.runCommand(command);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogHander.getLogger().println("error to run command: [" + command + "], " + "error message: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
    
    private String getWebSiteId(String port) {
    	LogHander.getLogger().println("getWebSiteId START port: " + port);
    	String websiteId = null;
    	String[] webInfo = iisUtil.findWebSite(port);  
        
        // An existing site is used only when findWebSite returns exactly two entries with a
        // non-empty id. Otherwise a new WEBSITE_NAME site is created with jetty/webapps as its
        // home directory and the main ACCESS_MODE.
        if (webInfo != null && webInfo.length == 2 && webInfo[0].length() >= 1) {
        	websiteId = webInfo[0];
        } else {
        	String homeDir = new File(idata.getInstallPath()+ "/jetty/webapps").getAbsolutePath();
            int accessMode = new Integer(idata.getVariable(XGSDiPConsts.ACCESS_MODE)).intValue();
            websiteId = createWebSite(WEBSITE_NAME, port, homeDir, accessMode);
        }
        LogHander.getLogger().println("getWebSiteId END websiteId: " + websiteId);
        return websiteId;
    }
    
    /**
     * Treats a null or blank id as a failure. Up to three retries follow, each running iisreset,
     * deleting any site on the port and creating it again. If all four attempts are blank, it
     * returns null. Retries use WEBSITE_NAME rather than the comment argument, and the only caller
     * passes WEBSITE_NAME anyway.
     */
    private String createWebSite(String comment, String port, String homeDir, int accessMode) {

    	String websiteId = null;
    	LogHander.getLogger().println("createWebSite START port: " + port);
    	
    	websiteId = iisUtil.createWebSite(comment, port, homeDir, accessMode);
    	int tryTimes = 0;
    	while ((websiteId == null || websiteId.trim().length() == 0) && tryTimes < 3) {
    		resetIIS();
    		tryTimes++;
            LogHander.getLogger().println("***ERROR*** (Try " + tryTimes + " times)  fail to create WebSite - Name: " + WEBSITE_NAME +", port: " + port);

            iisUtil.deleteWebSite(port);
            
            websiteId = iisUtil.createWebSite(WEBSITE_NAME, port, homeDir, accessMode);
        }
        
        if (websiteId != null && websiteId.trim().length() != 0) {
            LogHander.getLogger().println("createWebSite END websiteId: " + websiteId);
            return websiteId;
        }
        
        return null;
    }
}
