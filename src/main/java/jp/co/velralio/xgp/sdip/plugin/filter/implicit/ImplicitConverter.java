/*
 * Maps each scanned file format to the converter plugin that should produce it, and hands that
 * converter's ID and type back to the caller of execute. A global initialize reads configuration
 * into two static maps, one for server nodes and one for serverless (P2P) nodes. Each map stores a
 * format's plugin ID under the format name and its plugin type under the name plus "_t". execute
 * picks the format from the scan type, picks the map from the "gsnx.type" system property, and
 * builds the result from the matched entries. If execute runs before a global initialize has
 * filled the maps, every lookup misses and it throws NOT_SUPPORTED_FILE_FORMAT.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.implicit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * Filter plugin implementation for implicit file conversion.
 * Picks the file format for the current scan type, looks up the converter
 * plugin configured for that format on this node type, and instructs the
 * system to call that converter.
 */
public class ImplicitConverter implements FilterPluginInterface {
    /**
     * Map which associates formatID and pluginID for server node.
     */
    private static HashMap serverConverters = new HashMap();
    /**
     * Map which associates formatID and pluginID for p2p node.
     */
    private static HashMap p2pConverters = new HashMap();

    /**
     * Types for the BW scan.
     */
    private static String[] bwScanTypes = { "TEXT_TYPE", "OCR_TYPE", "MIXED_TYPE", "PHOTO_TYPE" };
    /**
     * Types for the color scan.
     */
    private static String[] colorScanTypes = { "GRAYSCALE_TYPE", "FULL_COLOR_MIXED_TYPE", "FULL_COLOR_PHOTO_TYPE", "AUTO_SELECT" };


    /**
     * Sends the message to the error log or the debug log under the fixed component names
     * "plgflicv" and "Filter:ImplicitConverter"; the sub-ID slot is always written as 0.
     */
    private static void log(boolean isError, String jobId, int msgID,
                            int subMsgID, String message)
    {
        if (isError) {
            SystemLog.writeError(jobId,  "plgflicv", "Filter:ImplicitConverter", "",
                                 msgID, 0, message);
        } else {
            SystemLog.writeDebug(jobId,  "plgflicv", "Filter:ImplicitConverter", "",
                                 msgID, 0, message);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean initialize(int reason)
            throws PluginException
    {
        try {
            // Only reason 2, the global init, reloads the maps; any other reason returns true and
            // leaves the maps as they were.
            if (2 != reason) return true;
            log(false, "", 0, 0, "Receive Global Init.");
            // Clearing first means a format dropped from the configuration does not survive a
            // repeated global init.
            serverConverters.clear();
            p2pConverters.clear();

            // now load supported formats
            String[] serverIds = PluginConfiguration.getKeyList(
                    "tmp.common.file-format.formatID");
            // Each returned key holds a format name as its value; loadConverterMap reads that
            // value before building the per-format keys.
            String[] p2pIds = PluginConfiguration.getKeyList(
                    "tmp.common-serverless.file-format.formatID");
            // The maps are static, so every instance of this plugin sees what the last global init
            // loaded.
            loadConverterMap(serverConverters, serverIds, "tmp.common.file-format");
            loadConverterMap(p2pConverters, p2pIds, "tmp.common-serverless.file-format");
            return true;
        } catch (Exception e) {
            // A failure here makes initialize return false instead of propagating, and the maps
            // may be left partly filled.
            log(true, "", 53210001, 0, "Unexpected exception received.");
            return false;
        }
    }

    /**
     * Loading file-format information.
     */
    private void loadConverterMap(Map map, String[] idList, String prefix)
            throws Exception
    {
        // With no key list, the map stays empty and every later lookup for that node type fails in
        // execute.
        if (null == idList) {
            log(false, "", 0, 0, prefix + "formats are not found.");
            return;
        }
        for (int i = 0; i < idList.length; i++) {
            try {
                // For format X under prefix P, the ID comes from "P.pluginID.X" and the type from
                // "P.pluginType.X".
                String fileFormat = PluginConfiguration.getString(idList[i]);
                String converterID = PluginConfiguration.getString(prefix + ".pluginID." + fileFormat);
                String converterType = PluginConfiguration.getString(prefix + ".pluginType." + fileFormat);
                // An empty value, or a null that makes length() throw, skips only this entry; the
                // catch below keeps the loop going for the rest.
                if (0 == fileFormat.length()||
                        0 == converterID.length()||
                        0 == converterType.length()) throw new NoSuchElementException();

                log(false, "", 0, 0, "Maps "+ fileFormat +"=["+converterType+"]" + converterID);
                map.put(fileFormat, converterID);
                // The "_t" suffix keeps the type in the same map as the ID; execute reads both
                // keys back with that suffix.
                map.put(fileFormat +"_t", converterType);
            } catch (Exception ee) {
                log(true, "", 53210001, 0, "Skips bad configuration for " + idList[i]);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public ProcessResult execute(DocumentHandler inDoc, Map filterParams, Subject sbj, int reason)
            throws PluginException
    {
        // try to get jobId
        //
        String jobId = "";
        // Without a document, jobId stays "" and is used only in log calls.
        if (null != inDoc) {
            jobId = inDoc.getPropertyByString("basic", "jobId");
            if (null == jobId) jobId = "";
        }

        // get scanType and around
        //
        String scanType;
        String formatID = null;
        String formatBW; String formatCol;
        try {
            Map globalMap =  (Map)filterParams.get("_global");
            // Every parameter is a List and only its first element is used; a missing key, an
            // empty list or a wrong type throws into the catch below.
            scanType =  (String)((List)globalMap.get("scanOrgType")).get(0);
            formatBW = (String)((List)globalMap.get("file_format_bw")).get(0);
            formatCol = (String)((List)globalMap.get("file_format_color")).get(0);
            List bwArray = Arrays.asList(bwScanTypes);
            List colorArray = Arrays.asList(colorScanTypes);
            // The BW list is checked first. "OCR_TYPE" selects formatBW, "AUTO_SELECT" selects
            // formatCol, and any other value leaves formatID null.
            if (bwArray.contains(scanType)) {
                formatID = formatBW;
            } else if (colorArray.contains(scanType)) {
                formatID = formatCol;
            }

            // unknown scan type: cancel current scan process
            if (null == formatID) throw new IllegalArgumentException();
        } catch (Exception e) {
            // Every failure above, including an unknown scan type, becomes
            // REQUIRED_PARAMETER_NOT_FOUND, and the cause is not attached.
            throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND, "plgflicv", 53210001,
                    0, "Missing parameter for selected format.");
        }

        // get gsnx.type
        //
        String nodeType = System.getProperty("gsnx.type");
        // The node type comes from a JVM-wide system property, not from the job.
        if ( null == nodeType || 0 == nodeType.length()){
            throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND, "plgflicv", 53210001,
                    0, "Missing gsnx.type.");
        }

        // get pluginID and its type
        //
        String pluginID;
        String pluginType;
        // The match ignores case, so "server" and "SERVER" both select the server map.
        if (nodeType.equalsIgnoreCase("Server")) {
            pluginID = (String)this.serverConverters.get(formatID);
            pluginType = (String)this.serverConverters.get(formatID + "_t");
        } else if (nodeType.equalsIgnoreCase("P2P")) {
            pluginID = (String)this.p2pConverters.get(formatID);
            pluginType = (String)this.p2pConverters.get(formatID + "_t");
        } else {
            throw new PluginException(ExceptionType.REQUIRED_PARAMETER_NOT_FOUND, "plgflicv", 53210001,
                    0, "Unexpected gsnx.type is detected.");
        }

        // if converter is not found, bad configuration...
        //
        if (null == pluginID || 0 == pluginID.length())
        {
            // The ID is missing when the format was never loaded, its config entry was skipped, or
            // no global init has run yet.
            throw new PluginException(ExceptionType.NOT_SUPPORTED_FILE_FORMAT, "plgflicv", 53210001,
                    0, "Missing converter id.");
        }
        // log out
        log(false, jobId, 0, 0, "["+formatID+"] " + pluginID );

        // try to call converter if it is found
        //
        if (null == pluginType || 0 == pluginType.length())
        {
            // This check runs after the ID has already been logged, so a failure here still leaves
            // that log line.
            throw new PluginException(ExceptionType.NOT_SUPPORTED_FILE_FORMAT, "plgflicv", 53210001,
                    0, "Missing converter type.");
        }
        log(false, jobId, 0, 0, "["+formatID+"] " + pluginType );


        // works done
        ExecuteResult result = new ExecuteResult();
        result.setInstruction(4);
        // Only the keys put here go to the called converter; "_global" and other incoming
        // parameters are not forwarded.
        HashMap newFilterParams = new HashMap();
        newFilterParams.put("PluginID", pluginID);
        newFilterParams.put("PluginType", pluginType);
        newFilterParams.put("omitDetailLog", Boolean.TRUE);
        // the converter is told the format it is to make (ImageConverterForEmbedded's target_format)
        newFilterParams.put("target_format", formatID);

        // passes _priorPlugins on to the called converter.
        if (filterParams.containsKey("_priorPlugins")) {
            newFilterParams.put("_priorPlugins", filterParams.get("_priorPlugins"));
        }
        result.setInstructedParameter(newFilterParams);
        return result;
    }


    // no-op implementations
    public EventResult uiEvent(
            String name, String event, String value, Map inParams, Map outParams, Subject subject, String jobId)
            throws PluginException {return null;}

    /**
     * None of the lifecycle hooks from here on does anything; the maps are rebuilt only through
     * initialize.
     */
    public void backup(String identityId) throws PluginException {}

    public void initializeSettings() throws PluginException {}

    public void restore(String identityId) throws PluginException {}

    public void loadFailOverData(String identityId) throws PluginException {}

    public void storeFailOverData(String identityId) throws PluginException {}

    public void recovery() throws PluginException {}
    public void shutdown() {}
    /**
     * Returns null, the same as uiEvent.
     */
    public String getConfirmationText(Map map,int type,int mode,Subject subject,String jobId) throws PluginException { return null;}


    /**
     * This fixed ID identifies the plugin no matter which converter it selects.
     */
    public String getPluginID() { return "@ImplicitConverter";}

}
