/*
 * Runs the shortcut step without showing it where it can: on activation it hides the frame,
 * publishes the shortcut names as install variables, deletes the old shortcut files on an update
 * install, then runs the parent shortcut panel and moves on once that panel reports valid. On an
 * update install the names come from the old install's properties in the OLD_INSTALL_INFO
 * attribute, and the old shortcut files are picked from the path list in the OLD_INSTALLED_PATHS
 * attribute; IMHTMLInfoPanel below is the code that stores both. After a failed install the panel
 * is skipped without touching any shortcut.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.XGSDiPConsts;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class AutoShortcutPanel extends ShortcutPanel 
{
    private static final long	serialVersionUID	= 8806835293424453000L;

	public AutoShortcutPanel(InstallerFrame parent, InstallData idata) 
    {
        super(parent, idata);
    }

    /**
     * The names are set before super.panelActivate, so they are already install variables when the
     * parent panel runs. The finally block makes the frame visible again even when a step throws
     * or the panel was skipped.
     */
    public void panelActivate()
    {
    	if(!idata.installSuccess){
    		parent.skipPanel();
    		return;
    	}
    	
    	try{
	        LogHander.getLogger().println("AutoShortcutPanel begin");
	        
	        parent.setVisible(false);
	        
	    	setShortCutsName();
	    	
	        handleUpdateInstall();
	        LogHander.getLogger().println("AutoShortcutPanel handleUpdateInstall");
	        
	        super.panelActivate();
	        LogHander.getLogger().println("AutoShortcutPanel super.panelActivate");
	        
	        // When the parent panel is not validated, the panel stays, and the finally block shows
	        // it so the user can complete it.
	        if(isValidated()){
	        	parent.skipPanel();
	        }
    	}finally{
    		parent.setVisible(true);
    		LogHander.getLogger().println("AutoShortcutPanel end");
    	}
    }
    
    private void handleUpdateInstall(){
    	// Old shortcuts are removed only when UPDATE_INSTALL holds exactly GlobalConsts.TRUE; any
    	// other value or an unset variable leaves them in place.
    	if(GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))){
    		this.deleteOldShortCuts();
    	}
    }
    
    /**
     * Fills nine shortcut-name variables. Six use keys from XGSDiPConsts and three desktop names
     * use literal keys. On an update they are copied from the old install's properties under the
     * same keys; otherwise they come from this panel's language strings.
     */
    private void setShortCutsName(){
    	String SHORTCUTNAME_ADMINTOOL_DESKTOP = "SHORTCUTNAME_ADMINTOOL_DESKTOP";
    	String SHORTCUTNAME_SSLSETTING_DESKTOP = "SHORTCUTNAME_SSLSETTING_DESKTOP";
    	String SHORTCUTNAME_ACTIVATION_DESKTOP = "SHORTCUTNAME_ACTIVATION_DESKTOP";
    	
    	String activation ;
    	String admintool;
    	String app_admintool;
    	String manual;
    	String readme;
    	String sslsetting;
    	String activation_desktop;
    	String admintool_desktop;
    	String sslsetting_desktop;
    	
    	if(GlobalConsts.TRUE.equals(idata.getVariable(GlobalConsts.UPDATE_INSTALL))){
			Properties oldInstallInfo = (Properties) idata.getAttribute(GlobalConsts.OLD_INSTALL_INFO);
			
			activation = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_ACTIVATION );
			admintool = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_ADMINTOOL );
			app_admintool = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_APP_ADMINTOOL );
			manual = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_MANUAL );
			readme = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_README );
			sslsetting = oldInstallInfo.getProperty( XGSDiPConsts.SHORTCUTNAME_SSLSETTING );
			activation_desktop = oldInstallInfo.getProperty( SHORTCUTNAME_ACTIVATION_DESKTOP );
			admintool_desktop = oldInstallInfo.getProperty( SHORTCUTNAME_ADMINTOOL_DESKTOP );
			sslsetting_desktop = oldInstallInfo.getProperty( SHORTCUTNAME_SSLSETTING_DESKTOP );
		}else{
			// Prefixing "" always yields a String, so a null lookup result would be stored as the
			// text "null".
			activation = "" + getI18nStringForClass("ShortcutName.activation");
			admintool = "" + getI18nStringForClass("ShortcutName.admintool");
			app_admintool = "" + getI18nStringForClass("ShortcutName.app_admintool");
			manual = "" + getI18nStringForClass("ShortcutName.manual");
			readme = "" + getI18nStringForClass("ShortcutName.readme");
			sslsetting = "" + getI18nStringForClass("ShortcutName.sslsetting");
			activation_desktop = "" + getI18nStringForClass("ShortcutName.activation_desktop");
			admintool_desktop = "" + getI18nStringForClass("ShortcutName.admintool_desktop");
			sslsetting_desktop = "" + getI18nStringForClass("ShortcutName.sslsetting_desktop");
		}
    	
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_ACTIVATION, activation);
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_ADMINTOOL, admintool);
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_APP_ADMINTOOL, app_admintool);
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_MANUAL, manual);
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_README, readme);
		idata.setVariable(XGSDiPConsts.SHORTCUTNAME_SSLSETTING, sslsetting);
		idata.setVariable(SHORTCUTNAME_ACTIVATION_DESKTOP, activation_desktop);
		idata.setVariable(SHORTCUTNAME_ADMINTOOL_DESKTOP, admintool_desktop);
		idata.setVariable(SHORTCUTNAME_SSLSETTING_DESKTOP, sslsetting_desktop);
		
		LogHander.getLogger().println("shortcut name: " + activation);
		LogHander.getLogger().println("shortcut name: " + admintool);
		LogHander.getLogger().println("shortcut name: " + app_admintool);
		LogHander.getLogger().println("shortcut name: " + manual);
		LogHander.getLogger().println("shortcut name: " + readme);
		LogHander.getLogger().println("shortcut name: " + sslsetting);
		LogHander.getLogger().println("shortcut name: " + activation_desktop);
		LogHander.getLogger().println("shortcut name: " + admintool_desktop);
		LogHander.getLogger().println("shortcut name: " + sslsetting_desktop);
    }
    
    /**
     * Returns without deleting anything when either the old install properties or the old path
     * list is absent. Otherwise, for each of six old names, it collects the matching paths and
     * deletes them. A name missing from the old properties yields an empty list, so nothing is
     * deleted for it.
     */
    protected void deleteOldShortCuts()
    {	
    	Properties oldInstallInfo = (Properties) idata.getAttribute(GlobalConsts.OLD_INSTALL_INFO);
    	List fileList = (List)idata.getAttribute(GlobalConsts.OLD_INSTALLED_PATHS);
		if(oldInstallInfo == null){
			LogHander.getLogger().println("##there are no OLD_INSTALL_INFO");
			return;
		}
		
		if(fileList == null){
			LogHander.getLogger().println("##there are no OLD_INSTALLED_PATHS");
			return;
		}
		
		ArrayList paths;
    	String fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_ACTIVATION);
    	paths = getOldShortcutPaths(fileName, fileList);
    	deletePaths(paths);
    	
		fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_ADMINTOOL);
		paths = getOldShortcutPaths(fileName, fileList);
		deletePaths(paths);
		
		fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_APP_ADMINTOOL);
		paths = getOldShortcutPaths(fileName, fileList);
		deletePaths(paths);
		
		fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_MANUAL);
		paths = getOldShortcutPaths(fileName, fileList);
		deletePaths(paths);
		
		fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_README);
		paths = getOldShortcutPaths(fileName, fileList);
		deletePaths(paths);
		
		fileName = oldInstallInfo.getProperty(XGSDiPConsts.SHORTCUTNAME_SSLSETTING);
		paths = getOldShortcutPaths(fileName, fileList);
		deletePaths(paths);
    }
    
    /**
     * The boolean result of File.delete is not checked, so each path is logged as deleted whether
     * or not the file was actually removed.
     */
    private void deletePaths(ArrayList paths){
		for(int i = 0; i < paths.size(); i++){
			File f = new File((String)paths.get(i));
			f.delete();
			LogHander.getLogger().println("@@@@del: " + paths.get(i));
		}
    }
    
    /**
     * Returns every entry in fileList that contains name plus ".lnk". A null or blank name, or a
     * null list, gives an empty list. Each element is cast to String, so a non-String element
     * throws ClassCastException.
     */
    private ArrayList getOldShortcutPaths(String name, List fileList)
    {	
    	ArrayList list = new ArrayList();
		if(name == null || name.trim().length() == 0 || fileList == null)
			return list;
		
		name = name + ".lnk";
		
		LogHander.getLogger().println("####fileName: " + name);
		
		for(Iterator it = fileList.iterator(); it.hasNext(); ){
			String path = (String)it.next();
			// This is a substring test, not a suffix or exact test. For name "Manual",
			// "C:\Menu\Manual.lnk" matches, and so does "C:\Menu\Old Manual.lnk".
			if(path.contains(name)){
				list.add(path);
			}
		}
		LogHander.getLogger().println("####fileList: " + list);
		return list;
    }
}
