/*
 * Static helpers for the screen layer: they read handling-part IDs out of kXML screen documents,
 * decide per screen ID whether auto log-off, scanning and caching apply, and save per-screen state
 * maps as serialized ".ser" files in the application's screen cache directory. Several checks
 * first pass a screen ID through resolveScreenName, which reads the "screen-props" map cached in
 * ViewState, and then ask GCAdapter for a per-screen boolean property. The authentication helpers
 * share the "auth-require-parameters" map in ViewState: updateCache4Authentication fills it, and
 * setLoginBtnStatus reads it through areAuthParamsFilled to enable or disable the login button.
 * The label and status-message helpers map screen and key names to resource IDs, fetch localized
 * text through XgAppUtil, and push it to components through the UI framework.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.PropertiesXmlGetter;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScanPreview;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.DocumentBuilder;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlParserWrapper;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScreenUtils {

    /**
     * Marker value inside authentication parameter maps that stands for "no value":
     * areAuthParamsFilled counts it as unfilled, and updateCache4Authentication does not let it
     * overwrite an entry that is already cached.
     */
    private static String NULL_MARKER = "&#x1;"; //$NON-NLS-1$

    /**
     * Returns the text of a child of the property whose "id" attribute equals partIDKey, inside
     * the root's "handling_part_ids" element; it returns null for a blank key, a null document, a
     * missing element or a property with no children.
     */
    public static String getHandlingPartID(final String partIDKey, final Document screenData) {
        if (StringUtils.isBlank(partIDKey)) {
            return null;
        }
        if (null == screenData) {
            return null;
        }

        String partID = null;

        // screen_xxx/handling_part_ids
        int childCount = screenData.getChildCount(); // should be 1
        // A document with no children has no root element, so the method returns null before it
        // calls getRootElement.
        if (childCount <= 0) {
            // not found
            return null;
        }

        Element rootElm = screenData.getRootElement();
        // Only direct children of the root are searched. A "handling_part_ids" element nested
        // deeper, such as under "metadata", is not found here.
        Element temp = KDomUtil.findChildElement(rootElm, "handling_part_ids"); //$NON-NLS-1$
        if (null != temp) {
            Element elmProperty = KDomUtil.findChildElement(temp, "property", "id", partIDKey); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (null != elmProperty) {
                Element[] cis = KDomUtil.getChildElements(elmProperty);
                // Each pass overwrites partID, so the result is the text of the last child
                // element. For example, a property with children "a" and "b" yields the text of
                // "b".
                for (int j = 0; j < cis.length; j++) {
                    partID = KDomUtil.getText(cis[j]);
                }
            }
        }

        return partID;
    }

    /**
     * Starts from true and clears it for a blank ID, for the listed screens, and for any screen
     * while a dialog is open, except "ScanCompletionDialog". For example, "Metadata" with no
     * dialog open gives true, but gives false while a dialog is open; "ScanCompletionDialog" gives
     * true even while a dialog is open.
     */
    public static boolean isAbleToAutoLogOff(final String screenID) {
        boolean isAbleToAutoLogOff = true;
        if (StringUtils.isBlank(screenID)) {
            isAbleToAutoLogOff = false;
        }

        if ("Authentication".equals(screenID)
         || "ProjectSelector".equals(screenID)
         || "JobLog".equals(screenID)
         || "LanguageSelector".equals(screenID)
         || "ReverseRegistScreen".equals(screenID) 
         || "ReverseSyncScreen".equals(screenID)
         || ScanPreview.SCREEN_ID.equals(screenID)
         || (DialogUtils.isOpenDialog() && !"ScanCompletionDialog".equals(screenID))) { //$NON-NLS-1$
            isAbleToAutoLogOff = false;
        }

        return isAbleToAutoLogOff;
    }

    public static boolean isScreenAbleToCache(final String screenID) {
        // The configuration is keyed by the resolved screen name, not the raw ID, so screens that
        // share a name in screen-props share the "IsCache" setting.
        String screenName = resolveScreenName(screenID);
        return GCAdapter.getBooleanProp4Screen(screenName, "IsCache");
    }

    /**
     *
     * Obtain the capacity for cache against page
     *
     * @return Capacity for cache against page
     */
    public static long getScreenCacheSize() {
        String key = "XG-SDiP_Application.ScreenCacheSize";
        // The full key is prefixed with the application name, and 3 is passed as the second
        // argument of the lookup.
        return GCAdapter.getLongWithFullId(key, 3L);
    }

    /**
     *
     * <p>Stores page status information.</p>
     *
     * <p>Stores page status information in the specified xml file.</p>
     * <p>The stored file (".ser file") will be named according to the page ID.</p>
     *
     * @param screenID screen ID
     * @param stateData state data for save
     */
    public static void saveScreenStateToFile(String screenID, Map stateData) {
        // The file path is built as cache directory + screenID + ".ser" with no separator added,
        // so the configured directory string must end with one; getScreenStateFromFile and
        // deleteScreenStateFile build the same path.
        ObjectOutputStream objOut = null;
        try {

            String screenCachePath = XgSDiPApplication.getAppInforMgr().getScreenCacheDirectory();
            File scrCacheDir = new File(screenCachePath);
            if (!scrCacheDir.exists()) {
                // The result of mkdirs is ignored. If the directory still does not exist, the
                // FileOutputStream below throws FileNotFoundException, which is only printed.
                scrCacheDir.mkdirs();
            }
            objOut = new ObjectOutputStream(new FileOutputStream(screenCachePath + screenID + ".ser"));
            // Every object reachable from stateData must be Serializable. Otherwise
            // NotSerializableException, an IOException, is printed and the file may be left partly
            // written.
            objOut.writeObject(stateData);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the file handle is released even when writeObject
            // fails; a failure on close is only printed.
            try {
                if (objOut != null) {
                    objOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads back the map written by saveScreenStateToFile for the same screen ID. It returns null
     * when the file is absent and also when opening or deserializing fails, so callers cannot tell
     * a missing state from a broken one.
     */
    public static Map getScreenStateFromFile(final String screenID) {
        ObjectInputStream objInput = null;
        try {
            String screenCachePath = XgSDiPApplication.getAppInforMgr().getScreenCacheDirectory();
            File scrCacheFile = new File(screenCachePath + screenID + ".ser"); //$NON-NLS-1$
            if (!scrCacheFile.exists()) {
                return null;
            }
            objInput = new ObjectInputStream(new FileInputStream(scrCacheFile));
            // The cast is unchecked. A file holding something other than a Map throws
            // ClassCastException, which is not among the caught exceptions and propagates after
            // the stream is closed in finally.
            return (Map)objInput.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objInput != null) {
                    objInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Asks the UI framework to delete the state file for each entry of ViewState's screen-state
     * stack; a null stack means there is nothing to delete.
     */
    public static void clearnScreenStateDataFile() {
        ViewState viewState = ViewState.getInstance();
        Map screenStateStack = viewState.getScreenStateStack();
        if (null == screenStateStack) {
            return;
        }

        // Every value in the stack must be a Map, or the loop fails with ClassCastException when
        // it reaches that entry.
        Collection<Map> values = screenStateStack.values();
        for (Map data : values) {
            ScreenManager.getUIFramework().deleteScreenStateDataFile(data);
        }
    }

    public static void deleteScreenStateFile(String screenID) {
        String screenCachePath = XgSDiPApplication.getAppInforMgr().getScreenCacheDirectory();
        File scrCacheFile = new File(screenCachePath + screenID + ".ser"); //$NON-NLS-1$
        // The boolean result of delete is ignored, so a file that cannot be removed stays behind
        // silently.
        if (scrCacheFile.exists()) {
            scrCacheFile.delete();
        }
    }

    /**
     * Maps a screen ID to the "name" entry of its screen-props map. For example, {"S1": {"name":
     * "ServiceDetail"}} turns "S1" into "ServiceDetail"; an unknown ID, a blank name or no cached
     * screen-props returns the ID unchanged.
     */
    private static String resolveScreenName(final String screenID) {
        ViewState viewState = ViewState.getInstance();
        Map temp = (Map)viewState.getCachedData("screen-props"); //$NON-NLS-1$
        if (null == temp) {
            return screenID;
        }

        // Starting from an empty string lets a missing props entry fall through to the blank check
        // below and return screenID.
        String screenName = ""; //$NON-NLS-1$
        Map screenProps = (Map)temp.get(screenID);
        if (null != screenProps) {
            screenName = (String)screenProps.get("name"); //$NON-NLS-1$
        }

        if (StringUtils.isBlank(screenName)) {
            screenName = screenID;
        }

        return screenName;
    }

    public static boolean isScreenAbleToScan(final String screenID) {
        boolean isAbleToScan = true;

        // Any ID that isServiceWindow accepts counts as scannable without consulting
        // configuration. Only the excluded screens go on to read the "Scanable" property.
        if (isServiceWindow(screenID)) {
            isAbleToScan = true;
        } else {
            // screen ID check
            if (StringUtils.isBlank(screenID)) {
                isAbleToScan = false;
            }

            // checking system_config.xml
            if (isAbleToScan) {
                String screenName = resolveScreenName(screenID);
                isAbleToScan = GCAdapter.getBooleanProp4Screen(screenName, "Scanable");
            }
        }

        return isAbleToScan;
    }

    public static boolean isServiceWindow(String screenID) {
        // Defaults to true, so any ID not in the exclusion list, including null and unknown IDs,
        // counts as a service window. For example, "ServiceDetail" gives true, while "Metadata"
        // gives false through isValidProject.
        boolean isServiceWindow = true;

        // not an service window if target equal to these screen;
        if ("ProjectSelector".equals(screenID)
         || "UpdateProfile".equals(screenID)
         || "JobLog".equals(screenID)
         || "LanguageSelector".equals(screenID)
         || ScanPreview.SCREEN_ID.equals(screenID)
         || isValidProject(screenID)
         || "AuthScreen".equals(screenID) //$NON-NLS-1$
         || "CregScreen".equals(screenID) //$NON-NLS-1$
         || "UserInfo".equals(screenID) //$NON-NLS-1$
         || "PwdConfirm".equals(screenID) //$NON-NLS-1$
         || "BillingCodeScreen".equals(screenID) //$NON-NLS-1$
         || "MatterCodeScreen".equals(screenID)) { //$NON-NLS-1$
            isServiceWindow = false;
        }

        return isServiceWindow;
    }

    public static boolean isValidProject(String screenID) {
        boolean isValidProject = false;

        // Only these five exact IDs match; the comparison is case-sensitive and uses the raw ID,
        // not the resolved name.
        if ("ProjectTop".equals(screenID)
         || "Authentication".equals(screenID)
         || "Metadata".equals(screenID)
         || "ServiceHome".equals(screenID)
         || "Configuration".equals(screenID)) { //$NON-NLS-1$
            isValidProject = true;
        }

        return isValidProject;
    }

    public static boolean isCurrScreenAbleToAutoLogOff() {
        boolean isAbleToAutoLogOff = false;
        // With no current screen the result stays false, so auto log-off is not allowed when the
        // framework has nothing displayed.
        Screen screen = ScreenManager.getUIFramework().getCurrentScreen();
        if (screen != null) {
            String screenID = screen.getScreenID();
            isAbleToAutoLogOff = isAbleToAutoLogOff(screenID);
        }
        return isAbleToAutoLogOff;

    }

    /**
     * Check if the specified screen is a ServiceDetail window.
     *
     * @param screenID screen ID
     * @return true/false
     */
    public static boolean isServiceDetailWindow(String screenID) {
        boolean retValBoolean = false;

        // The comparison uses the resolved name, so a screen whose ID differs but whose
        // screen-props name is "ServiceDetail" also matches.
        String screenName = resolveScreenName(screenID);

        if ("ServiceDetail".equals(screenName)) {
            retValBoolean = true;
        }

        return retValBoolean;
    }

    /**
     * Check if the specified screen is a ServiceOption window.
     *
     * @param screenID screen ID
     * @return true/false
     */
    public static boolean isServiceOptionWindow(String screenID) {
        boolean retValBoolean = false;

        // Resolved the same way as isServiceDetailWindow, so the check follows the screen-props
        // name rather than the ID.
        String screenName = resolveScreenName(screenID);

        if ("ServiceOption".equals(screenName)) {
            retValBoolean = true;
        }

        return retValBoolean;
    }



    /**
     * Check if the plug-in is required.
     *
     * @param pluginProps
     * @return true/false
     */
    public static boolean isPluginRequired(Map pluginProps) {
        if (null == pluginProps) {
            return false;
        }

        // Only the exact string "true" counts; "TRUE", " true" or a missing entry gives false, as
        // does a null map.
        String reqValue = (String)pluginProps.get("required"); //$NON-NLS-1$
        boolean isRequired = false;
        if (null != reqValue && "true".equals(reqValue)) {
            isRequired = true;
        }

        return isRequired;
    }

    /**
     * <p>Save the screen data stastk data.</p>
     *
     * <p>It has a broad range of processing contents like the update of the screen data temporary data, etc.</p>
     *
     * @param screenId screen ID
     * @param screenData (The screen data of which the current screen stores is provided.)
     */
    public static void saveScreenDataStatck(final String screenId, final Document screenData) {
        // A null document or one with no root leaves all project settings untouched.
        if (null == screenData || screenData.getChildCount() == 0) {
            return;
        }

        // Properties that do not exist are stripped from the document before parsing, and this
        // changes the caller's document even when no project setting is present below.
        XgAppUtil.filterNotExistedProperty(screenData);

        Map plugins = ScreenDataParser.getPluginsParameter(screenData);

        ProjectSetting projectSetting = ViewState.getInstance().getProjectSetting();
        if (null != projectSetting) {
            Map plugSettings = projectSetting.getPluginSettings();
            PluginData plugData = null;
            // Each key of the plugins map is itself a Map describing the plugin, and it is turned
            // into the key used by the project's plugin settings. Plugins without a matching
            // settings entry are skipped.
            for (Object pluginId : plugins.keySet()) {
                Object key = PluginData.getUniqueIdentifier((Map)pluginId);
                plugData = (PluginData)plugSettings.get(key);
                if (plugData != null) {
                    Map props = (Map)plugins.get(pluginId);
                    // Only the parameter data of plugins already known to the project setting
                    // receives the screen's values.
                    plugData.getParameterData().updateProperties(props, null, null);
                }
            }

            Map metaProps = ScreenDataParser.getMetadataProperties(screenData);
            // The metadata and its property data are used without null checks, so a project
            // setting must always carry metadata here.
            Metadata metadata = projectSetting.getMetadata();
            PropertiesData metaData = metadata.getPropertyData();
            metaData.updateProperties(metaProps, null, null);

            // The document name shown elsewhere follows the metadata "name" property each time the
            // stack is saved.
            ViewState.getInstance().setDocumentName(metaData.getProperty("name"));
        }

    }

    /**
    *
    * <p>Configure Start key status.</p>
    * <p>Configure Start key status by evaluating valid status of the project settings.</p>
    *
    * @param screenID screen ID
    */
   public static void setStartKeyStatus(final String screenID) {
       // The start key is enabled only when the screen is scannable and the required parameters
       // are finished, as computed by getScreenScanStatus.
       XgAppUtil.setStartKeyStatus(getScreenScanStatus(screenID));

       // On the Metadata screen, enable the next button according to the required metadata input
       if ("Metadata".equals(screenID)) {
           Document screenData = null;
           // If the framework cannot supply screen data, the exception is printed and the null
           // check below ends the method.
           try {
               screenData = ScreenManager.getUIFramework().getScreenData();
               XgAppUtil.filterNotExistedProperty(screenData);
           } catch (UIFrameworkException e1) {
               e1.printStackTrace();
           }
           if (screenData == null) {
               return;
           }
           Element eRoot = screenData.getRootElement();
           // The handling_part_ids element is looked up under the root first and, failing that,
           // under the root's "metadata" child; if neither exists the method returns.
           Element eHPI = KDomUtil.findChildElement(eRoot, "handling_part_ids");
           if (eHPI == null) {
               Element eMetaData = KDomUtil.findChildElement(eRoot, "metadata");
               if (eMetaData == null) {
                   return;
               }
               eHPI = KDomUtil.findChildElement(eMetaData, "handling_part_ids");
           }
           Element[] properties = KDomUtil.getChildElements(eHPI, "property");
           // Computed once before the loop, so every matching button gets the same state from the
           // metadata's required parameters.
           boolean isFinishedRequiredParams = isRequiredMetaInput();
           for (int i = 0; i < properties.length; i++) {
               List values = DocumentBuilder.getAllValues(properties[i]);
               String idkey = KDomUtil.getAttrValue(properties[i], "id");
               // The first value of the "nextButton" property is the component ID, and its
               // "enabled" attribute is set to the string "true" or "false".
               if (values.size() > 0 && "nextButton".equals(idkey)) {
                   String handingPartId = (String)values.get(0);
                   try {
                       ScreenManager.getUIFramework().updateComponentInfo(handingPartId, "enabled", String.valueOf(isFinishedRequiredParams));
                   } catch (UIFrameworkException e) {
                       e.printStackTrace();
                   }
               } else if (values.size() > 0
                          && "statusMessage".equals(idkey)) {
               }
           }
       }
   }
    
    public static boolean getScreenScanStatus(String screenID) {
        // Non-scannable screens always report false; scannable ones report whether XgAppUtil
        // considers the required parameters finished.
        boolean scanStatus = false;
        // Is scanable
        if (isScreenAbleToScan(screenID)) {
            scanStatus = XgAppUtil.isRequiredParamFinished();
        }
        return scanStatus;
    }
    
    public static boolean isRequiredMetaInput() {
        // No null checks: the view state must hold a project setting with metadata, or this throws
        // NullPointerException.
        ViewState viewState = ViewState.getInstance();
        ProjectSetting ps = viewState.getProjectSetting();
        Metadata metaData = ps.getMetadata();
        PropertiesData propertyData = metaData.getPropertyData();
        return propertyData.isFinishedRequiredParams();
    }
    /**
     * Update the text of the specified language.
     *
     * @param screenID screen ID
     * @param compIDs Target control ID
     * @param language Language
     * @return Retrieved component according to the component ID
     */
    public static Map updateScreenLabelLanguage(final String screenID, final String[] compIDs, final String language) {
        // Builds a map from each component ID to a {"label": text} map. IDs with no resource ID or
        // no text still get an empty map, and a repeated ID keeps only its last entry. For
        // example, screen "JobLog" with {"title", "foo"} gives "title" the text of SDiP_LCD_B15
        // and "foo" an empty map.
        if (null == compIDs || StringUtils.isBlank(language)) {
            return null;
        }

        Map compInfoMap = new HashMap();
        for (int i = 0; i < compIDs.length; i++) {
            Map labelMap = new HashMap();
            String targetKey = compIDs[i];
            String resourceID = getResourceID(screenID, targetKey);
            if (StringUtils.isNotBlank(resourceID)) {
                String labelTxt = XgAppUtil.getStringFromResourceIDStr(resourceID, language);
                if (null != labelTxt)
                    labelMap.put("label", labelTxt);
            }

            compInfoMap.put(compIDs[i], labelMap);
        }

        return compInfoMap;
    }

    /**
     * Update the label of the specified language.
     *
     * @param screenID 畫面ID
     * @param targetKey 置換対象の文字列
     * @param resourceId 置換後の文字列
     * @param language 言語情報
     * @return Retrieved component according to the component ID
     */
    public static Map updateScreenLabelLanguage(final String screenID, final String targetKey, final String resourceId, final String language) {
        // No lookup is done here: the label value is resourceId exactly as passed. Language only
        // gates the early return.
        if (null == targetKey || StringUtils.isBlank(language)) {
            return null;
        }

        Map compInfoMap = new HashMap();
        compInfoMap.put("label", resourceId);

        return compInfoMap;
    }

    /**
     * Fixed table from a screen ID and a key to a resource ID; any pair not listed returns null.
     * For example, ("LanguageSelector", "ja_JP") gives "SDiP_LCD_B192", while ("ErrorDialog",
     * "ok") gives null.
     */
    public static String getResourceID(final String screenID, final String targetKey) {
        String resourceID = null;

        if (StringUtils.isBlank(targetKey)) {
            return null;
        }

        if ("JobLog".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("title".equals(tempKey)) {
                resourceID = "SDiP_LCD_B15";
            } else if ("button".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            } else if ("dateTime".equals(tempKey)) {
                resourceID = "SDiP_LCD_B19";
            } else if ("documentName".equals(tempKey)) {
                resourceID = "SDiP_LCD_B21";
            } else if ("page".equals(tempKey)) {
                resourceID = "SDiP_LCD_B22";
            } else if ("projectName".equals(tempKey)) {
                resourceID = "SDiP_LCD_B18";
            } else if ("status".equals(tempKey)) {
                resourceID = "SDiP_LCD_B17";
            } else if ("userName".equals(tempKey)) {
                resourceID = "SDiP_LCD_B20";
            }
        } else if ("LanguageSelector".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("CancelBtn".equals(tempKey)) {
                resourceID = "SDiP_LCD_B12";
            } else if ("OKBtn".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            } else if ("de_DE".equals(tempKey)) {
                resourceID = "SDiP_LCD_B194";
            } else if ("es_ES".equals(tempKey)) {
                resourceID = "SDiP_LCD_B197";
            } else if ("fr_FR".equals(tempKey)) {
                resourceID = "SDiP_LCD_B195";
            } else if ("it_IT".equals(tempKey)) {
                resourceID = "SDiP_LCD_B196";
            } else if ("ja_JP".equals(tempKey)) {
                resourceID = "SDiP_LCD_B192";
            } else if ("nl_NL".equals(tempKey)) {
                resourceID = "SDiP_LCD_B198";
            } else if ("en_US".equals(tempKey)) {
                resourceID = "SDiP_LCD_B193";
            } else if ("displayArea".equals(tempKey)) {
                resourceID = "SDiP_LCD_B324";
            } else if ("title".equals(tempKey)) {
                resourceID = "SDiP_LCD_B191";
            }
        } else if ("QueryDialog".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("continue".equals(tempKey)) {
                resourceID = "SDIP_LCD_B188";
            } else if ("stop".equals(tempKey)) {
                resourceID = "SDIP_LCD_B189";
            } else if ("mes".equals(tempKey)) {
                resourceID = "SDIP_LCD_B187";
            }
        } else if ("WarningDialog".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("recoverError".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            }
        } else if ("UpdateProfile".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("UpdateProfile".equals(tempKey)) {
                resourceID = "SDiP_LCD_B327";
            } else if ("FeedBackArea".equals(tempKey)) {
                resourceID = "SDiP_LCD_B326";
            }
        } else if ("Warn_EmptyProject".equals(screenID) || "Warn_EmptyProject_Popup".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("recoverError".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            }
        } else if ("ErrorDialog".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("stop".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            }
        } else if ("AuthErrorDialog".equals(screenID) || "BillingCodeAuthErrorDialog".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("cancel".equals(tempKey)) {
                resourceID = "SDiP_LCD_B12";
            } else if ("reEnter".equals(tempKey)) {
                resourceID = "RIS_SD_LCD_6";
            } else if ("errcode".equals(tempKey)) {
                resourceID = "RIS_SD_LCD_7";
            } else if ("ok".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            }
        } else if ("CregResultDialog".equals(screenID)) { //登录错误提示页面
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("recoverError".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            } else if ("errcode".equals(tempKey)) {
                resourceID = "RIS_SD_LCD_7";
            }
        } else if ("UserInfo".equals(screenID)) {
            String tempKey = (targetKey);
            if (StringUtils.isBlank(tempKey)) {
                resourceID = null;
            } else if ("title".equals(tempKey)) {
                resourceID = "RIS_SD_LCD_23";
            } else if ("button".equals(tempKey)) {
                resourceID = "SDiP_LCD_B16";
            }
        }

        return resourceID;

    }

    /**
     * Update the text of the specified language.
     *
     * @param handlingPartID handling partID
     * @param resourceID Resource id
     * @param language Language
     * @param substring Actual string in the text
     * @param replacement Replacement string
     */
    public static void updateHandlingPartIDInfo(String handlingPartID, String resourceID, String language, String substring, String replacement) {
        // Returns silently for a blank part ID, a null resource ID, a blank language, or a
        // resource with no text in that language.
        if (StringUtils.isBlank(handlingPartID) || null == resourceID || StringUtils.isBlank(language)) {
            return;
        }

        // Obrain text by resource ID
        String labelText = XgAppUtil.getStringFromResourceIDStr(resourceID, language);

        if (null == labelText) {
            return;
        } else {
            // Replacement applies only when both arguments are non-null and replaces every
            // occurrence. For example, a text "Page X of Y" with substring "X" and replacement "3"
            // becomes "Page 3 of Y".
            if (null != substring && null != replacement) {
                labelText = StringUtils.replace(labelText, substring, replacement);
            }
        }

        // Set text - Set from handling_part
        try {
            Map props = new HashMap();
            props.put("label", labelText); //$NON-NLS-1$
            // Goes through the framework rather than a specific Screen, and any
            // UIFrameworkException is swallowed, so a missing component produces no error.
            ScreenManager.getUIFramework().updateComponentInfo(handlingPartID, props);
        } catch (UIFrameworkException e) {
        }
    }

    /**
     * Update the text of the specified language.
     *
     * @param handlingPartID handling partID
     * @param resourceID Resource id
     * @param language Language
     */
    public static void updateHandlingPartIDInfo(String handlingPartID, String resourceID, String language) {
        // Targets the framework's current screen; when nothing is displayed the call does nothing.
        Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
        if (null != currentScreen) {
            updateHandlingPartLabel(currentScreen, handlingPartID, resourceID, language);
        }
    }

    /**
     * Same lookup as the five-argument updateHandlingPartIDInfo but without substitution, and it
     * updates the given Screen directly. The same early returns apply, and framework exceptions
     * are swallowed.
     */
    private static void updateHandlingPartLabel(Screen currentScreen, String handlingPartID, String resourceID, String language) {
        if (StringUtils.isBlank(handlingPartID) || null == resourceID || StringUtils.isBlank(language)) {
            return;
        }

        // Obrain text by resource ID
        String labelText = XgAppUtil.getStringFromResourceIDStr(resourceID, language);

        if (null == labelText) {
            return;
        }
        // Set text - Set from handling_part
        try {
            Map props = new HashMap();
            props.put("label", labelText); //$NON-NLS-1$
            currentScreen.updateComponentInfo(handlingPartID, props);
        } catch (UIFrameworkException e) {
        }
    }

    /**
     * Retrieve the original resource ID of the handling_part ID (For text update)
     *
     * @param handlingPartIDKey handling_part ID Key
     * @return Original resource ID
     */
    public static String getHandlingPartIDOrgResourceID(String handlingPartIDKey) {
        String resourceID = null;
        if (StringUtils.isBlank(handlingPartIDKey)) {
            return null;
        }

        String tempKey = (handlingPartIDKey);
        // The order of checks matters. The four fixed IDs come first, then detail and option
        // windows by resolved name, and isServiceWindow catches the rest; because that check
        // accepts any ID outside its exclusion list, most unknown IDs end at "SDiP_LCD_B90", while
        // excluded IDs such as "JobLog" return null.
        if ("ProjectSelector".equals(tempKey)) {
            resourceID = "SDiP_LCD_B3";
        } else if ("ServiceHome".equals(tempKey)) {
            resourceID = "SDiP_LCD_B33";
        } else if ("Configuration".equals(tempKey)) {
            resourceID = "SDiP_LCD_B43";
        } else if ("Metadata".equals(tempKey)) {
            resourceID = "SDiP_LCD_B25";
        } else if (isServiceDetailWindow(tempKey)) {
            resourceID = "SDiP_LCD_B90";
        } else if (isServiceOptionWindow(tempKey)) {
            resourceID = "SDiP_LCD_B92";
        } else if (isServiceWindow(tempKey)) {
            resourceID = "SDiP_LCD_B90";
        }

        return resourceID;
    }

    public static void setLoginBtnStatus(final String currentScreenID, Document screenData) {

        // Acts only on the Authentication screen; any other ID returns at once.
        if (!("Authentication".equals(currentScreenID))) {
            return;
        }
        if (screenData == null) {
            // When no document is passed, the current screen data is fetched and filtered; a
            // failure leaves it null and the method returns.
            try {
                screenData = ScreenManager.getUIFramework().getScreenData();
                XgAppUtil.filterNotExistedProperty(screenData);
            } catch (UIFrameworkException e2) {
                e2.printStackTrace();
            }
        }
        if (screenData == null) { // Error case
            return;
        }

        // Xml Document
        Element root = screenData.getRootElement();

        // Retrieve element
        Element eHpis = root.getElement(null, "handling_part_ids");
        // Without a handling_part_ids element there is no way to find the login button, so the
        // method returns.
        if (eHpis == null) {
            return;
        }

        PropertiesXmlGetter pXmlGetter = new PropertiesXmlGetter(eHpis);
        Map screenPropetiesMap = pXmlGetter.getProperties();
        // Check whether the required field is filled
        boolean isRequiredParamFinished = areAuthParamsFilled();
        // The "loginButton" property gives the component ID, whose "enabled" attribute is set to
        // "true" or "false" from the cached authentication parameters.
        String loginButtonID = (String)screenPropetiesMap.get("loginButton");
        if (loginButtonID != null) {
            try {
                ScreenManager.getUIFramework().updateComponentInfo(loginButtonID, "enabled", String.valueOf(isRequiredParamFinished));
            } catch (UIFrameworkException e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Returns true when no parameter map is cached or it is empty. Otherwise it returns false at
     * the first value that is blank or equal to NULL_MARKER, and the loop stops early. For
     * example, {"user": "abc", "pwd": ""} gives false.
     */
    private static boolean areAuthParamsFilled() {
        ViewState viewState = ViewState.getInstance();
        Map tmpData = null;

        boolean retVal = true;

        tmpData = (Map)viewState.getCachedData("auth-require-parameters"); //$NON-NLS-1$
        if (tmpData != null && tmpData.size() > 0) {
            Iterator itor = tmpData.values().iterator();
            while (itor.hasNext() && retVal) {
                // Every cached value must be a String (or null), or the cast throws
                // ClassCastException.
                String value = (String)itor.next();
                if (StringUtils.isBlank(value) || NULL_MARKER.equals(value)) {
                    retVal = false;
                }
            }
        }

        return retVal;
    }

    /**
     * This function is supposed to call during 'Authentication' screen to update
     * 'auth-require-parameters' cache.
     *
     * Be sure to call this function only if your current screen is 'Authentication'.
     */
    public static void updateCache4Authentication() {

        Document screenData = null;
        try {
            // If the screen data cannot be fetched, the exception is printed and the cache is left
            // unchanged.
            screenData = ScreenManager.getUIFramework().getScreenData();
            XgAppUtil.filterNotExistedProperty(screenData);
        } catch (UIFrameworkException e1) {
            e1.printStackTrace();
        }
        if (screenData != null) {
            ScreenUtils.updateCache4Authentication(screenData);
        }

    }

    /**
     * screenData must be non-null; only the nested "authentication" element is read, and without
     * it the cache is not touched.
     */
    public static void updateCache4Authentication(Document screenData) {

        // Xml Document
        Element root = screenData.getRootElement();

        // Retrieve element
        Element eAuth = root.getElement(null, "authentication");
        if (eAuth == null) {
            return;
        }

        PropertiesXmlGetter pXmlGetter = new PropertiesXmlGetter(eAuth);
        Map requiredProperties = pXmlGetter.getRequiredProperties();
        Map tmpData = null;

        boolean isLoadPreset = false;

        tmpData = (Map)ViewState.getInstance().getCachedData("auth-require-parameters"); //$NON-NLS-1$
        // On the first call no map is cached yet, so one is seeded with the preset user value for
        // each required parameter ID; IDs without a preset value get null entries, which
        // areAuthParamsFilled treats as unfilled.
        if (tmpData == null) {
            isLoadPreset = true;
            tmpData = new HashMap();

            Map presetUserInfo = LoginManager.getInstance().getPresetUserInfo();
            List requiredParamIDs = LoginManager.getInstance().getRequiredParamIds();

            if (presetUserInfo != null && requiredParamIDs != null) {
                Iterator itor = requiredParamIDs.listIterator();
                while (itor.hasNext()) {
                    String requiredId = (String)itor.next();
                    tmpData.put(requiredId, presetUserInfo.get(requiredId));
                }
            }
        }

        // The screen's required properties are laid over the cache. On the seeding pass every
        // value, marker included, is written; later passes skip marker values. For example, with
        // cache {"user": "abc"}, a screen value user=marker keeps "abc".
        Iterator iter = requiredProperties.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry)iter.next();
            String key = entry.getKey();
            String val = entry.getValue();

            // Values equal to the null marker do not overwrite already cached values
            if (isLoadPreset) {
                tmpData.put(key, val);
            } else if (!NULL_MARKER.equals(val)) {
                tmpData.put(key, val);
            }

        }

        // The map is stored back each time so the cache exists after the first call even if
        // nothing was added.
        ViewState.getInstance().cacheTempData("auth-require-parameters", tmpData); //$NON-NLS-1$

    }

    public static void updateStatusMessage() {
        // Uses the current screen's own data and its default resource ID.
        updateStatusMessage(null, null);
    }

    public static void updateStatusMessage(final String message) {
        updateStatusMessage(null, message);
    }

    public static void updateStatusMessage(final Document screenData) {
        updateStatusMessage(screenData, null);
    }

    public static void updateStatusMessage(final Document doc, final String message) {
        Screen currentScreen = null;
        // While a dialog is open the dialog screen from ViewState gets the message instead of the
        // framework's current screen.
        if (DialogUtils.isOpenDialog()) {
            currentScreen = (Screen)ViewState.getInstance().getDialogScreen();
        } else {
            currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
        }

        if (null != currentScreen) {
            try {
                Document document = doc;
                if (null == document) {
                    document = currentScreen.getScreenData();
                }
                // A document without a "statusMessage" handling part yields null here, and
                // updateHandlingPartLabel then returns without changing anything.
                String handlingPartId = ScreenUtils.getHandlingPartID("statusMessage", document);

                String msg = message;
                // The message is passed on as a resource ID, not literal text; by default it is
                // the screen's original resource ID from getHandlingPartIDOrgResourceID.
                if (null == message) {
                    msg = ScreenUtils.getHandlingPartIDOrgResourceID(currentScreen.getScreenID());
                }

                ScreenUtils.updateHandlingPartLabel(currentScreen, handlingPartId, msg, XgSDiPApplication.getAppInforMgr().getAppLanguage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * <p>Parse the additional project settings and obtain the page information.</p>
     *
     * <p>Parse the specified additional project settings and store the obtained page information in the specified
     * Map (Map), which is then returned.</p>
     *
     * <p>The page information which could be obtained here is the page ID, the index, etc.</p>
     *
     * @param projectXmlPath project setting file path
     * @return screens information page information (page ID) storage Map
     */
    public static Map getProjectScreensInfo(String projectXmlPath) {
        // Collects every "screen" start tag into a map keyed by its "id" attribute, with the
        // attributes plus an "index" counted in document order from 0. For example, screens a, b
        // and c get "0", "1" and "2".
        Map screensInfo = new HashMap();
        int index = 0;
        XmlParserWrapper parser = null;
        try {
            parser = new XmlParserWrapper(projectXmlPath);
            // The loop runs until END_DOCUMENT and reads START_TAG; every other event is skipped,
            // and parser.next() is always called so the loop advances.
            int evt = parser.getEventType();
            while (evt != XmlPullParser.END_DOCUMENT) {
                switch (evt) {
                    case XmlPullParser.START_TAG:
                        if ("screen".equals(parser.getName())) {
                            Map screenAttr = parser.getAttributeValues();
                            screenAttr.put("index", String.valueOf(index));
                            String screenID = parser.getAttributeValue("id");
                            // A repeated screen ID replaces the earlier entry, but the index still
                            // advances, so the indices then have gaps.
                            screensInfo.put(screenID, screenAttr);
                            index++;
                        }
                        break;
                }
                evt = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != parser) {
                // The parser is released in finally whether parsing finished or failed.
                parser.destroy();
            }
        }
        return screensInfo;
    }

    /**
     * Compares the locally recorded profile and system versions with the ones SsaAdapter reports
     * for the profile ID; a difference in either one means updated.
     */
    public static boolean isProfileOrSystemUpdated() {
        boolean isUpdated = false;

        String systemVersion = XgSDiPApplication.getAppInforMgr().getProfileProps().getSystemVersion();
        String profileVersion = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileVersion();

        try {
            Map itemProp = SsaAdapter.getInstance().getItemProps(XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId(), SSAConstants.DIST_ITEM_TYPE_PROFILE);
            // A profile the service does not know about counts as updated.
            if (null == itemProp) {
                return true;
            }

            String profVersion = (String)itemProp.get(SSAConstants.DIST_PROFILE_PROP_ID_VERSION);
            String sysVersion = (String)itemProp.get(SSAConstants.DIST_SYSTEM_PROP_ID_VERSION);

            // The local versions must be non-null. For example, a local profile "2" against a
            // reported "3" gives true.
            isUpdated = (!profileVersion.equals(profVersion) || !systemVersion.equals(sysVersion));

        } catch (SSAException ex) {
 // just ignore update
        }

        return isUpdated;
    }

    public static void clearCachedScreenData() {
        // The data path is concatenated without a separator, so it must end with one for the
        // tmp/xg-apl folders to resolve.
        String path = XgSDiPApplication.getAppInforMgr().getProductDataPath();

        String iconPath = path + "tmp/xg-apl/icons/";
        String screenPath = path + "tmp/xg-apl/screen/";
        deleteDirectory(iconPath);
        deleteDirectory(screenPath);
    }

    /**
     * Deletes the directory and its contents only when the path is an existing directory; any
     * failure is ignored.
     */
    private static void deleteDirectory(String path) {
        try {
            File iconDirFile = new File(path);
            if (iconDirFile.isDirectory()) {
                FileUtils.forceDelete(iconDirFile);
            }
        } catch (Exception e) {
            // ignore
        }

    }
    
    /**
     * Retrieve the current Screen information.
     *
     * @return current screen
     */
    public static Screen getCurrentScreen() {
        // A dialog screen held in ViewState takes priority over the framework's current screen.
        // This check looks only at whether that screen is non-null, not at
        // DialogUtils.isOpenDialog.
        Screen currentScreen = null;
        currentScreen = (Screen)ViewState.getInstance().getDialogScreen();
        if (currentScreen == null) {
            currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
        }
        return currentScreen;
    }

    /**
     * Forces the current screen or dialog to initialize again and then repaints its top window,
     * which must be a UIParts. A failure in either step is printed and written to the system log,
     * and the screen is left as it was.
     */
    public static void forceInitializeScreen() {
        Screen currentScreen = ScreenUtils.getCurrentScreen();
        if (currentScreen != null) {
            try {
                currentScreen.getScreenContext().getInitializer().doForceInitialize();
                ((UIParts)currentScreen.getTopWindow()).repaint();
            } catch (Exception e) {
                e.printStackTrace();
                SystemLogUtils.writeSystemLog("error", "ScreenUtils.java", "", "Failed to repaint screen. Error message is " + e.toString(), 40200001, 0, false, "sdipesac");
            }
        }
    }

}
