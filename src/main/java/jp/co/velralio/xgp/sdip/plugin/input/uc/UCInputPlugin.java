/*
 * Main input plugin class. It reports the plugin id and, when initialized in mode 1 or 3,
 * registers a fixed list of bibliography item names under display-name keys built from the
 * component id. Its static write helpers forward to SystemLog with a null first argument and
 * reordered parameters, and DataReceiver logs through them. The remaining lifecycle, backup and UI
 * methods either do nothing or return null.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.InputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.kxml2.kdom.Document;

/** 
 * This class is the main class for UC input plugin.
 * 
 */
public class UCInputPlugin implements InputPluginInterface
{
    /**device serial number */
    public static final String MACHINE_ID = "machineId";
    /**MFP application version*/
    private static String mfpApplicationVer = "mfpApplicationVer";
    /*transferKind*/
    private static String transferKind = "transferKind";
    /*xResolution*/
    private static String xResolution = "xResolution";
    /*yResolution*/
    private static String yResolution = "yResolution";
    /*width*/
    private static String width = "width";
    /*lenght*/
    private static String length = "length";
    /* rotation*/
    private static String rotation = "rotation";
    /*scanner device name*/
    private static String deviceName = "device_name";
    /*scanner page count*/
    private static String scanPageCount = "scanPageCount";
    /*fax receive jobid*/
    private static String faxJobId = "faxJobId";
    /*fax direction*/
    private static String direction = "direction";
    /*mail fax subject*/
    private static String mailFaxSubject = "mailFaxSubject";
    /*page size*/
    private static String pageSize = "pageSize";
    /**host ip*/
    public static final String HOST_ADDRESS = "hostAddress";
    /**host name*/
    private static String hostName = "hostName";
    /**port out mode*/
    private static String outMode = "outMode";
    /**port*/
    private static String port = "port";
    /** fax tsi*/
    private static String tsi = "tsi";
    /**machineId save in basic properties*/
    public static final String DOCUMENT_BASIC  = "basic";
    /**uc plugin store in plugin info*/
    public static final String DOCUMENT_UCPLUGIN_INFO  = "ucPluginInfo";
    /**uc plugin no device store in plugin info*/
    public static final String DOCUMENT_UCPLUGIN_NODEVICE  = "noDevice";
    
    /**
     * Gets plugin id.
     * 
     * @return plugin id string
     */
    public String getPluginID()
    {
        // Returns the "@UCInputPlugin" constant, the same value on every call.
        return ParameterConstants.PLUGIN_ID_UCINPUT;
    }

    /**
     * initialize,
     * registers the bibliography items in modes 1 and 3.
     *
     */
    public boolean initialize(int mode) throws PluginException
    {
        String enterInitMsg = "[UCPlugin]enter Plugin's initialize,Mode="+mode;
        UCInputPlugin.writeDebug("UCInputPlugin.java", "initialize()", ConfigurationKey.COMPONENT_ID, 0, enterInitMsg);
        // Modes 1 and 3 do the same registration; any other mode registers nothing but still
        // returns true.
        if(mode ==1)
        {
            writeFileFormatToGlobalConfiguration();
        }else if(mode ==3)
        {
            writeFileFormatToGlobalConfiguration();
        }
        // Always returns true, because registration failures are caught and logged, not thrown.
        return true;
    }

    /**
     * registers the bibliography items of this plugin.
     *
     */
    private boolean writeFileFormatToGlobalConfiguration()
    {
        // addBibliographyItem swallows its own exceptions, so a failure on one item does not stop
        // the registration of the items after it.
        try{
            UCInputPlugin.writeDebug("UCInputPlugin.java", "writeFileFormatToGlobalConfiguration()", ConfigurationKey.COMPONENT_ID, 0, "[UC Plugin] enter writeFileFormatToGlobalConfig()");
            // The calls run in this fixed order. A sort id of 0 takes the addItem form that has no
            // sort id.
            addBibliographyItem(MACHINE_ID,0);
            addBibliographyItem(mfpApplicationVer,0);
            addBibliographyItem(transferKind,0);
            addBibliographyItem(xResolution,0);
            addBibliographyItem(yResolution,0);
            addBibliographyItem(width,0);
            addBibliographyItem(length,0);
            addBibliographyItem(rotation,0);
            addBibliographyItem(scanPageCount,0);
            addBibliographyItem(faxJobId,0);
            addBibliographyItem(direction,0);
            addBibliographyItem(mailFaxSubject,0);
            addBibliographyItem(deviceName,0);
            // Only positive sort ids (3000, 3010, 3200, 3210) use the three-argument addItem. The
            // -1 given for hostAddress and hostName takes the same two-argument path as 0.
            addBibliographyItem(pageSize,3000);
            addBibliographyItem(HOST_ADDRESS,-1);
            addBibliographyItem(hostName,-1);
            addBibliographyItem(outMode,3010);
            addBibliographyItem(port,3200);
            addBibliographyItem(tsi,3210);
        }catch(Exception e)
        {
            // Records only the exception's message text under code 52020010 and returns normally.
            String errMsg = "[UC Plugin] Bibliography.addItem() Exception="+e.getMessage();
            UCInputPlugin.writeError("UCInputPlugin.java", "writeFileFormatToGlobalConfiguration()", ConfigurationKey.COMPONENT_ID, 52020010, 0, errMsg);
        }
        return true;
    }
    
    /**
     * Registers one item, first removing any item already registered under the same name, and
     * never throws.
     */
    private static void addBibliographyItem(String itemName, int sortId)
    {
        try
        {
            try
            {
                // Any failure in the delete is ignored, so registration is still attempted even
                // when there is nothing to delete.
                Bibliography.deleteItem(itemName);
            }
            catch (Exception e){}
            if (sortId > 0)
            {
                // The display-name key is the component id followed by "@disName_" and the item
                // name; for "port" that is COMPONENT_ID + "@disName_port".
                Bibliography.addItem(itemName, ConfigurationKey.COMPONENT_ID + "@disName_" + itemName, sortId);
            }
            else
            {
                Bibliography.addItem(itemName, ConfigurationKey.COMPONENT_ID + "@disName_" + itemName);
            }
        }
        catch (Exception e){}
    }

    /**
     * Does nothing and throws nothing.
     */
    public void initializeSettings()throws PluginException
    {
        
    }
    
    public void recovery() throws PluginException
    {
        
    }

    public void shutdown()
    {
        
    }

    /**
     * Returns null for every screen id and parameter map.
     */
    public Document getUI(String screenId, Map params)
            throws PluginException
    {
        
        return null;
    }

    public EventResult uiEvent(String screenId, String widgetId,
            String eventType, Map idValues, Subject subject, String selectedDevice)
            throws PluginException
    {
        
        // Returns null for every event, whatever the screen, widget, event type or selected
        // device.
        return null;
    }

    /**
     * backup
     *
     */
    public void backup(String backupDP) throws PluginException
    {
        
    }

    /**
     * restore
     *
     */
    public void restore(String restoreDP) throws PluginException
    {
        
    }

    public static void writeError(String className, String methodName,
    		String pluginID, int errorCode, int screenType, String message)
    {
        // Passes null as SystemLog's first argument and moves pluginID ahead of className and
        // methodName.
        SystemLog.writeError(null, pluginID, className, methodName, errorCode, screenType, message);
    }

    public static void writeInfo(String className, String methodName,
    		String pluginID, int infoID, String message)
    {
        // This overload has no screen type. The six-argument writeInfo below passes one through to
        // SystemLog.
        SystemLog.writeInfo(null, pluginID, className, methodName, infoID, message);
    }

    public static void writeInfo(String className, String methodName,
    		String pluginID, int infoID, int screenType, String message)
    {
        SystemLog.writeInfo(null, pluginID, className, methodName, infoID,
            screenType, message);
    }

    public static void writeDebug(String className, String methodName,
    		String pluginID, int debugID, String message)
    {
        // Always inserts a fixed 0 after debugID, since callers of this helper cannot supply that
        // argument.
        SystemLog.writeDebug(null, pluginID, className, methodName, debugID, 0,
            message);
    }
}
