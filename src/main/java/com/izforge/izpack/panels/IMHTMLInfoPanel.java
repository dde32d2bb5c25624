/*
 * Shows an HTML info page and, on activation, looks for an earlier install of the same product
 * under the Windows uninstall registry key. If it finds one, it loads that install's settings and
 * file list from its uninstaller jar. panelActivate first fills the page, then sets LANG_TYPE and
 * UNINSTALL_NAME. It then asks the registry handler whether that name is registered. If so,
 * setOldInstallInfo reads the "installinfo" entry into the oldInstallInfo field and the
 * "install.log" lines into the OLD_INSTALLED_PATHS attribute. update_idata copies the old settings
 * into the install variables and sets UPDATE_INSTALL. Finally, when an old INSTALL_PATH is known,
 * the user is asked whether to continue as an update or exit.
 */
package com.izforge.izpack.panels;

import com.coi.tools.os.win.RegDataContainer;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class IMHTMLInfoPanel extends HTMLInfoPanel
{
	private static final long serialVersionUID = -8218392374696379011L;

	/**
	 * Null until a readable uninstaller jar with an "installinfo" entry is found. Nothing in
	 * panelActivate clears it, so a value loaded once stays for later activations.
	 */
	protected Properties oldInstallInfo;
	protected javax.swing.JEditorPane textArea;

	/**
     * The constructor.
     *
     * @param parent The parent window.
     * @param idata The installation data.
     */
    public IMHTMLInfoPanel(InstallerFrame parent, InstallData idata)
    {
        super( parent, idata );
        // IzPack 4.3.5's HTMLInfoPanel keeps its text pane private and loads its page into it in
        // the background from its constructor, which would overwrite a message shown on
        // activation. This panel shows a pane of its own in the scroll pane instead, and puts the
        // page into it on activation (setContent).
        textArea = new javax.swing.JEditorPane();
        textArea.setContentType("text/html; charset=utf-8");
        textArea.setEditable(false);
        textArea.addHyperlinkListener(new com.izforge.izpack.util.HyperlinkHandler());
        // Only direct children are searched. Every JScrollPane found there gets this pane as its
        // view; a scroll pane nested deeper keeps its original view.
        java.awt.Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof javax.swing.JScrollPane) {
                ((javax.swing.JScrollPane) comps[i]).setViewportView(textArea);
            }
        }
    	textArea.setFocusable(false);
    }

    public void panelActivate()
    {
        // The page is filled before UNINSTALL_NAME and the old install's values are set. Variables
        // set later in this activation therefore show in the page only on a later activation.
        setContent();

        try{
        	setLangTypeCondition();

        	// UNINSTALL_NAME must be set before isRegistered, which hands it to the registry
        	// handler. For example, APP_NAME "Foo" and APP_VER "2.0" give "Foo 2.0"; an unset
        	// variable appears as "null".
        	String uninstallName = idata.getVariable("APP_NAME") + " " + idata.getVariable("APP_VER");

            idata.setVariable("UNINSTALL_NAME",uninstallName);

            if ( isRegistered() )
            {
                setOldInstallInfo();
                update_idata(oldInstallInfo);
            }

            // This checks the field rather than the result of isRegistered, so a value kept from
            // an earlier activation still leads to the question.
            if(oldInstallInfo != null){
           	checkUpdateInstall(oldInstallInfo);
            }

        } catch(Exception e) {
        	// Any exception ends the remaining steps of this activation, and the panel stays
        	// shown.
        	e.printStackTrace();
        }
    }

    /**
     * Shows the panel's HTML page (resource HTMLInfoPanel.info) with the install variables filled in.
     */
    protected void setContent()
    {
        try {
            String html = com.izforge.izpack.installer.ResourceManager.getInstance().getTextResource(panelResourceNameStr);
            textArea.setContentType("text/html; charset=utf-8");
            // VariableSubstitutor replaces variable references in the page with the current
            // install variable values; the caret reset scrolls the view back to the top.
            textArea.setText(new com.izforge.izpack.util.VariableSubstitutor(idata.getVariables()).substitute(html, null));
            textArea.setCaretPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores idata.localeISO3 under GlobalConsts.LANG_TYPE. The initial "false" is always
     * overwritten before it is used.
     */
    protected void setLangTypeCondition()
	{
	    String langType_USER = GlobalConsts.LANG_TYPE;
	    String val = "false";

		val = idata.localeISO3;
		LogHander.getLogger().println("LangType: " + val);

    	idata.setVariable(langType_USER, val);
	}

	/**
	 * The handler's verify runs before isProductRegistered. A null handler or any exception gives
	 * false, so activation goes on as a first install.
	 */
	protected boolean isRegistered()
	{
		boolean retval = false;

		try
		{
			RegistryHandler rh = RegistryDefaultHandler.getInstance();

			if( rh != null )
			{
				String name = idata.getVariable("UNINSTALL_NAME");

				if ( name != null )
				{
					rh.setUninstallName(name);
				}

		        rh.verify(idata);

		        retval = rh.isProductRegistered();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Saves the handler's current root, switches to the root noted below, and sets the saved root
	 * back at the end. Exceptions propagate to panelActivate.
	 */
	protected void setOldInstallInfo() throws Exception
	{
        RegistryHandler rh = RegistryDefaultHandler.getInstance();

        int oldVal = rh.getRoot();
        String uninstallName = rh.getUninstallName();

        if ( uninstallName != null )
        {
        	String keyName = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + uninstallName;

        	// HKEY_LOCAL_MACHINE
        	rh.setRoot(-2147483646);

        	if ( rh.valueExist(keyName,"UninstallString") )
            {
                String valString = rh.getValue( keyName, "UninstallString" ).getStringData();
                Object valObj = rh.getValue( keyName, "UninstallString" ).getDataAsObject();

                if ( valObj instanceof String ) valString = (String)valObj;

                RegDataContainer val = rh.getValue( keyName, "UninstallString" );
                int typeOfVal = val.getType();
                // Only registry types REG_SZ and REG_EXPAND_SZ are read as text; any other type
                // throws, and the root is then not set back.
                switch ( typeOfVal )
                {
                    case RegDataContainer.REG_SZ:
                    case RegDataContainer.REG_EXPAND_SZ:
                        valString = val.getStringData();
                        LogHander.getLogger().println("UninstallString: " + valString);

                        //get uninstall path
                        int start = valString.lastIndexOf(" -jar ") + " -jar ".length();
                          // start first lands just past the last " -jar ", then just past the next
                          // double quote. end stops one character before "uninstallerBooter.jar",
                          // which excludes the separator in front of it.
                          start = valString.indexOf('\"', start) + 1;
                        int end = valString.indexOf("uninstallerBooter.jar") - 1;

                        String uPath = valString.substring(start, end).trim();
                        //append uninstaller filename
                        uPath += "\\uninstaller.jar";

                        // A missing jar leaves oldInstallInfo and OLD_INSTALLED_PATHS unchanged,
                        // and the root is still restored below.
                        if(! new File(uPath).exists()){
                        	LogHander.getLogger().println("Uninstaller Jar File :[" + uPath + "] doesnot exist!");
                        	break;
                        }

                        oldInstallInfo = getOldInstallInfo(uPath);
                        setOldInstalledFilePaths(uPath);

                        break;
                    case RegDataContainer.REG_BINARY:
                    case RegDataContainer.REG_DWORD:
                    case RegDataContainer.REG_LINK:
                    case RegDataContainer.REG_MULTI_SZ:
                        throw new Exception("Bad data type of chosen registry value " + keyName);
                    default:
                        throw new Exception("Unknown data type of chosen registry value " + keyName);
                }
            }
        }

        rh.setRoot(oldVal);
	}

	/**
	 * Returns null when the jar has no "installinfo" entry or when opening or reading it throws
	 * IOException. Either way, the install then proceeds as a first install.
	 */
	protected Properties getOldInstallInfo(String jarFilePath){
        Properties oldInstallInfo = null;

        try {
        	LogHander.getLogger().println("Uninstaller Jar File Path: " + jarFilePath);
            JarFile jar = new JarFile(new File(jarFilePath));
            JarEntry entry = jar.getJarEntry("installinfo");

            if(entry == null){
            	LogHander.getLogger().println("the preinstalled uninstall.jar contains no installinfo. So we should install this product again as the first time.");
            	return null;
            }
            oldInstallInfo = getOldInstallInfo(jar.getInputStream(entry));
        } catch (IOException e) {
        	LogHander.getLogger().println("the preinstalled version has no uninstall.jar or it is corrupted.\nSo we will install this product again as the first time.");
		}

		return oldInstallInfo;
	}

	/**
	 * Asks only when the old properties hold INSTALL_PATH. The message is built from three
	 * language-pack strings and the old path; answering no calls parent.exit().
	 */
	protected void checkUpdateInstall(Properties oldInstallInfo)
	{
		String installPath = oldInstallInfo.getProperty("INSTALL_PATH");

	    if( installPath != null )
	    {
	    	String updateWarningInfo =
	    		parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.productAlreadyExist")
	    		+ "\n" + parent.langpack.getString("TargetPanel.info") + " " + installPath + "\n"
	    		+ parent.langpack.getString("InstallConditionCheckHTMLInfoPanel.updateInstall")
	    		;

	    	if( askQuestion(parent.langpack.getString("installer.warning")
	    				      ,updateWarningInfo, CHOICES_YES_NO)
	              == ANSWER_YES )
	        {
	              LogHander.getLogger().println("continue the update Installation.");
	        }
	        else
	        {
	            parent.exit();
	        }
	    }
	}

    /**
     * Copies every old property into the install variables, except the names accepted by
     * preDefinedKey, which keep their current values. It then marks the install as an update and
     * stores the properties as the OLD_INSTALL_INFO attribute read by AutoShortcutPanel. A null
     * argument returns before either flag is set.
     */
    protected void update_idata(Properties oldInstallInfo)
	{
    	System.out.println("-------------  update_idata BEGIN    ------------------");

    	if ( null == oldInstallInfo ) return;

		Set keys=oldInstallInfo.keySet();
		for(Iterator it=keys.iterator();it.hasNext();)
		{
			String key=(String)it.next();
	        String value=oldInstallInfo.getProperty(key);
	        System.out.println(key + " - old: [" + idata.getVariable(key) + "]");

	        if(! preDefinedKey(key))
	        {
	        	idata.setVariable(key,value);
	        }

	        System.out.println(key + " - new: [" + idata.getVariable(key) + "]");
	    }

		idata.setVariable(GlobalConsts.UPDATE_INSTALL, GlobalConsts.TRUE);
		idata.setAttribute(GlobalConsts.OLD_INSTALL_INFO, oldInstallInfo);

		System.out.println("-------------  update_idata END    ------------------");
	}

    /**
     * Exact, case-sensitive match against seven names whose current values must survive an update.
     */
    protected boolean preDefinedKey(String key)
	{
	  if("DISPLAY_NAME".equals(key)) return true;
	  if("RELEASE_VERSION".equals(key)) return true;
	  if("DesktopShortcutCheckboxEnabled".equals(key)) return true;
	  if("PRODUCT_TYPE".equals(key)) return true;
	  if("UNINSTALL_NAME".equals(key)) return true;
	  if("MACHINE_TOTAL".equals(key)) return true;
	  if("XGSD_EVENT_ID".equals(key)) return true;
	  return false;
	}

    /**
     * Parses the stream line by line as key=value, splitting at the first '='.
     * "INSTALL_PATH=C:\App=x" gives key INSTALL_PATH with value "C:\App=x", and backslashes are
     * kept as written. Lines with no '=' or with '=' first are skipped, and a repeated key keeps
     * its last value. An IOException partway returns the properties read so far.
     */
    protected Properties getOldInstallInfo(InputStream in)
	{
		if( in == null )
		{
			return null;
		}

		Properties props=new Properties();

		InputStreamReader inReader = null;
		try
		{
			inReader=new InputStreamReader(in,GlobalConsts.DEFAULT_ENCODING);
			BufferedReader reader=new BufferedReader(inReader);
			String entry=null;
			while((entry=reader.readLine())!=null)
			{
				int j;
				if((j=entry.indexOf("="))>0)
				{
					String key=entry.substring(0,j);
					String value=entry.substring(j+1);
					props.setProperty(key,value);
				}
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( in != null ){
                try {
    				in.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
			}
		}

		return props;
	}

	/**
	 * When reading the log throws IOException, the attribute is not set, and AutoShortcutPanel's
	 * deleteOldShortCuts then returns without deleting.
	 */
	private void setOldInstalledFilePaths(String jarFilePath)
	{
		try {
			List oldPaths = getOldInstalledFilePaths(jarFilePath);
			idata.setAttribute(GlobalConsts.OLD_INSTALLED_PATHS, oldPaths);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns each line of the jar's "install.log" entry as one path, in file order. The result is
	 * empty when that entry is missing. An IOException while opening the jar propagates; one while
	 * reading is printed, and the lines read so far are returned.
	 */
	protected List getOldInstalledFilePaths(String jarFilePath) throws IOException{
    	ArrayList paths = new ArrayList();


        LogHander.getLogger().println("Uninstaller Jar File Path: " + jarFilePath);

        JarFile jar = new JarFile(new File(jarFilePath));
        JarEntry jarEntry = jar.getJarEntry("install.log");
        if(jarEntry == null)
        {
        	LogHander.getLogger().println("the preinstalled uninstall.jar contains no install.log");
        	return paths;
        }

        InputStream in = jar.getInputStream(jarEntry);
        if(in == null){
        	LogHander.getLogger().println("##the preinstalled uninstall.jar contains no install.log");
        	return paths;
        }

        // Unlike "installinfo", this entry is read with the platform default charset.
        InputStreamReader inReader=new InputStreamReader(in);
		BufferedReader reader=new BufferedReader(inReader);
		String entry=null;

        try {

			while((entry=reader.readLine())!=null)
			{
				paths.add(entry);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if( in != null ){
                try {
    				in.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
			}
		}

        LogHander.getLogger().println("the OldInstalled filesNum: " + paths.size() + "");

        return paths;
    }
}
