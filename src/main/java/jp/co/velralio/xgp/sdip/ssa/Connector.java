/*
 * Forwards each ScreenAgent call to the main server. Every public method packs its arguments into
 * an array and passes them to call, which reads the server URL from the settings, builds the
 * parameter map, sends it through ConnectionResolver and throws again any exception type the
 * response names. The method then reads its return value from the response analyzer, or, for
 * subjects and icons, from a returned file found by responseFile. transmit works differently: it
 * counts files per upload id in the shared transmitStatusMap and runs a TransmitThread on the
 * calling thread. The GlobalConfiguration is either injected or fetched from InstanceProvider on
 * first use.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.kxml2.kdom.Document;

/**
 * The remote ScreenAgent (ScreenAgent4Server of the device): every call goes as RPC-XML, through
 * ConnectionResolver, to the main server's SSA_URL_DIR, where ScreenAgentAdapter hands it to the
 * server's ScreenAgentImpl.
 * <p>
 * Request: the method name, and the arguments under PARAMNAME_PARAMETER as "arg0".."argN" (a
 * Subject argument goes as the request subject part instead, a null argument is left out) with
 * their count under "arity"; transmit is sent by TransmitThread with its file. Response: the
 * exception type and message when the call threw, else the return value under RETURNVALUE_MAP,
 * RETURNVALUE_LIST, RETURNVALUE_STRING or RETURNVALUE_BOOLEAN, a SimpleResult under the
 * RETURNVALUE_SIMPLERESULT_* keys, a Subject as the file FILENAME_RESPONSE_SUBJECT and an icon as
 * the file named by RETURNVALUE_STRING.
 */
public class Connector implements ScreenAgent {

    /** Name of the argument count in the PARAMNAME_PARAMETER map. */
    static final String ARITY = "arity";

    /** Prefix of the argument keys in the PARAMNAME_PARAMETER map. */
    static final String ARG = "arg";

    /**
     * Set by setGlobalConfiguration; while it is still null, getGlobalConfiguration fills it from
     * InstanceProvider and keeps that instance for later calls.
     */
    private GlobalConfiguration globalConfiguration;

    /** Number of files handed to transmit, per upload id (as a String, read by ExecuteThread). */
    private final Map transmitStatusMap = Collections.synchronizedMap(new HashMap());

    /**
     * Replaces the configuration that getGlobalConfiguration would otherwise fetch from
     * InstanceProvider.
     */
    public void setGlobalConfiguration(GlobalConfiguration globalConfiguration) {
        this.globalConfiguration = globalConfiguration;
    }

    /**
     * Returns the synchronized map itself, not a copy; a caller that iterates it must hold the
     * map's lock, as transmit does for its read, increment and write.
     */
    public Map getTransmitStatusMap() {
        return transmitStatusMap;
    }

    /**
     * The load-balance servers of the settings, in their order, as the upload ids' URL lists that
     * SettingInfoGetter.getNextTargetServerUrl takes from; empty when none is set.
     */
    public Map getLoadBalanceTargetUrls() throws SSAException {
        // Only the key "0" is ever put here, holding a modifiable ArrayList copy of the whole
        // array. For example, settings with URLs a and b give {"0"=[a, b]}, and settings with no
        // URLs give an empty map.
        TreeMap urls = new TreeMap();
        String[] loadBalanceUrls = SettingInfoGetter.getLoadBalanceUrls(getGlobalConfiguration());
        if (loadBalanceUrls.length > 0) {
            urls.put("0", new ArrayList(Arrays.asList(loadBalanceUrls)));
        }
        return urls;
    }

    /**
     * Lazy lookup: the first call without an injected configuration fetches it, and later calls
     * reuse the cached field.
     */
    private GlobalConfiguration getGlobalConfiguration() {
        if (globalConfiguration == null) {
            globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        }
        return globalConfiguration;
    }

    /**
     * Sends one call and returns ConnectionResolver's result (analyzer and response files); a
     * server-side exception is thrown again here.
     */
    private Map call(String method, Object[] args, Subject subject) throws SSAException {
        // Without a main server URL nothing is sent, and the call fails as CONNECTION_FAILED with
        // the setting key in its message.
        String url = SettingInfoGetter.getMainServerURL(getGlobalConfiguration());
        if (url == null) {
            throw new SSAException(SSAExceptionType.CONNECTION_FAILED, "no server URL is set (" + SSAConstants.URL_SERVER_URLS + ")");
        }
        Map params = new HashMap();
        // arity counts every argument, including the Subject and the null ones left out of the
        // map, so the server picks the overload by parameter count and still finds each argument
        // under its original index. For example, logout("u", null, s) sends arity 3 and only
        // arg0="u"; arg1 and arg2 are absent.
        params.put(ARITY, Integer.valueOf(args.length));
        for (int i = 0; i < args.length; i++) {
            // A Subject travels as the separate subject argument of execute, not in the map; a
            // missing key reads as null on the server, so leaving nulls out loses nothing.
            if (args[i] != null && !(args[i] instanceof Subject)) {
                params.put(ARG + i, args[i]);
            }
        }
        RequestDataCreator creator = new RequestDataCreator();
        creator.setMethodName(method);
        creator.setParameter(params);
        Map ret;
        try {
            // An IOException from the exchange becomes UPLOAD_SOCKET_TIME_OUT when the method is
            // execute and COMMUNICATION_ERROR for any other method.
            ret = ConnectionResolver.getInstance().execute(creator, subject, null, url,
                    SettingInfoGetter.getCommunicationTimeOut(), false, false);
        } catch (IOException e) {
            // a read time-out: the server may still be working on the call
            throw new SSAException(CommonConsts.METHODNAME_EXECUTE.equals(method)
                    ? SSAExceptionType.UPLOAD_SOCKET_TIME_OUT : SSAExceptionType.COMMUNICATION_ERROR, e.getMessage());
        }
        // A non-null exception type in the response means the server-side ScreenAgent threw; it is
        // rebuilt through SSAExceptionType.lookup with the server's message, so callers get the
        // server's type and text.
        ResponseDataAnalyzer analyzer = (ResponseDataAnalyzer) ret.get(CommonConsts.RESPONSE_ANALYZER);
        String type = analyzer.getExceptionTypeString();
        if (type != null) {
            throw new SSAException(SSAExceptionType.lookup(type), analyzer.getExceptionMessageString());
        }
        return ret;
    }

    /**
     * Every typed getter used below (getMap, getList, getString, getBoolean, getSimpleResult)
     * reads from this analyzer.
     */
    private static ResponseDataAnalyzer analyzer(Map ret) {
        return (ResponseDataAnalyzer) ret.get(CommonConsts.RESPONSE_ANALYZER);
    }

    /** The response file with the given name, or null. */
    private static String responseFile(Map ret, String name) {
        // Files match by base name only, whatever folder they were unpacked into; the first match
        // wins, and a null name or missing list gives null. For example, the name "icon.png"
        // matches ".../x/icon.png".
        List files = (List) ret.get(CommonConsts.RESPONSE_FILEPATH);
        for (int i = 0; files != null && i < files.size(); i++) {
            if (name != null && new File((String) files.get(i)).getName().equals(name)) {
                return (String) files.get(i);
            }
        }
        return null;
    }

    private static Subject responseSubject(Map ret) throws SSAException {
        // A login answer must carry the subject file; when it is absent, the result is a
        // communication error.
        String path = responseFile(ret, CommonConsts.FILENAME_RESPONSE_SUBJECT);
        if (path == null) {
            throw new SSAException(SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR, "no subject returned");
        }
        try {
            return CommonUtils.getSubject(path);
        } catch (Exception e) {
            throw new SSAException(SSAExceptionType.NON_CONNECTION_FAILED_COMMUNICATION_ERROR, e.getMessage());
        } finally {
            // Runs whether or not reading the subject succeeded, so the folder of the returned
            // file is deleted in both cases.
            CommonUtils.deleteParentFolder(path);
        }
    }

    /**
     * The server puts the icon's file name in RETURNVALUE_STRING; that name selects the returned
     * file, so the result is a local path, or null when no file matched.
     */
    private static String responseIcon(Map ret) {
        return responseFile(ret, analyzer(ret).getString());
    }

    /**
     * The subject goes twice: in the array, where call counts it in arity but leaves it out of the
     * map, and as the request's subject part.
     */
    public Map changeScreen(String name, Map overrides, Map hist, Subject subject, List param, String lang)
            throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_CHANGESCREEN,
                new Object[] { name, overrides, hist, subject, param, lang }, subject)).getMap();
    }

    public SimpleResult doAction(String screenId, String actionId, String componentId, String actionType,
            String param, String type, String displayControl, Map contextTransfer, Map option, Map hist,
            Subject subject, String lang) throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_DOACTION, new Object[] { screenId, actionId, componentId,
                actionType, param, type, displayControl, contextTransfer, option, hist, subject, lang }, subject))
                .getSimpleResult();
    }

    /**
     * No subject part is sent; the server answers with the new Subject as a file, which
     * responseSubject reads.
     */
    public Subject login(String userId, Map displayControl, String lang) throws SSAException {
        return responseSubject(call(CommonConsts.METHODNAME_LOGIN, new Object[] { userId, displayControl, lang }, null));
    }

    /**
     * Sent under its own method name; ScreenAgentAdapter maps that name back to login, and the
     * four-argument overload is chosen by arity.
     */
    public Subject login(String userId, Subject subject, Map sdhContext, String lang) throws SSAException {
        return responseSubject(call(CommonConsts.METHODNAME_LOGIN_WITH_SUBJECT,
                new Object[] { userId, subject, sdhContext, lang }, subject));
    }

    /**
     * The server's return value is ignored; only a thrown exception reaches the caller.
     */
    public void logout(String userId, String sessionId, Subject subject) throws SSAException {
        call(CommonConsts.METHODNAME_LOGOUT, new Object[] { userId, sessionId, subject }, subject);
    }

    /**
     * The boolean is boxed so that it can sit in the parameter map.
     */
    public Map getDistSettingItemProp(String settingId, String itemId, boolean isAuthReq) throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_GETDISTSETTINGITEMPROP,
                new Object[] { settingId, itemId, Boolean.valueOf(isAuthReq) }, null)).getMap();
    }

    public SimpleResult getConfirmText(String procId, String functionId, String obj, String param, Map initialParam,
            int width, int height, String contextTransfer, Subject subject) throws SSAException {
        // width and height are boxed to Integer; the server's reflective call unboxes them for the
        // int parameters.
        return analyzer(call(CommonConsts.METHODNAME_GETCONFIRMTEXT, new Object[] { procId, functionId, obj, param,
                initialParam, Integer.valueOf(width), Integer.valueOf(height), contextTransfer, subject }, subject))
                .getSimpleResult();
    }

    public String loadIconFileFromPlugin(String type, String param, String path, String screenId)
            throws SSAException {
        // The icon arrives as a file in the response; the returned String is its local path.
        return responseIcon(call(CommonConsts.METHODNAME_LOADICONFILEFROMPLUGIN,
                new Object[] { type, param, path, screenId }, null));
    }

    public String loadIconFileFromDistSettingItem(String screenId, String iconName) throws SSAException {
        return responseIcon(call(CommonConsts.METHODNAME_LOADICONFILEFROMDISTSETTINGITEM,
                new Object[] { screenId, iconName }, null));
    }

    /**
     * The Document goes into the parameter map as it is; a failed exchange of this method alone is
     * reported as UPLOAD_SOCKET_TIME_OUT (see call).
     */
    public SimpleResult execute(String procId, String type, Map param, Document doc, Map attr, Subject subject)
            throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_EXECUTE, new Object[] { procId, type, param, doc, attr, subject },
                subject)).getSimpleResult();
    }

    /**
     * Sends the file at once (TransmitThread records the outcome for ExecuteThread) and returns the
     * number of files handed over for this upload.
     */
    public int transmit(String jobId, String fileNameOrderAssurance, String filePath, Map fileProps)
            throws SSAException {
        // The count is stored as a String. The read, the increment and the write happen under the
        // map's lock, so two transmits for one id cannot both read the same value. For example,
        // the first transmit for "42" stores "1" and the second stores "2".
        int count;
        synchronized (transmitStatusMap) {
            String before = (String) transmitStatusMap.get(jobId);
            count = (before == null ? 0 : Integer.parseInt(before)) + 1;
            transmitStatusMap.put(jobId, Integer.toString(count));
        }
        // run() is called directly, not start(), so the send happens on this thread before
        // transmit returns. The count is raised before the send, so it counts files handed over,
        // not files delivered.
        new TransmitThread(SettingInfoGetter.getUploadURL(jobId, getGlobalConfiguration()), getGlobalConfiguration(),
                jobId, fileNameOrderAssurance, filePath, fileProps).run();
        return count;
    }

    public List getTransmitedFileInfo(String jobId) throws SSAException {
        // The server answers with a list under RETURNVALUE_LIST.
        return analyzer(call(CommonConsts.METHODNAME_GETTRANSMITEDFILEINFO, new Object[] { jobId }, null)).getList();
    }

    public int getMaintenanceType() throws SSAException {
        // The server sends the int through toString, and it is parsed back here; a non-numeric
        // answer throws NumberFormatException, not SSAException.
        return Integer.parseInt(analyzer(call(CommonConsts.METHODNAME_GETMAINTENANCETYPE, new Object[0], null)).getString());
    }

    public String getDefaultLanguage() throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_GETDEFAULTLANGUAGE, new Object[0], null)).getString();
    }

    public List getErrorJobList() throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_GETERRORJOBLIST, new Object[0], null)).getList();
    }

    public boolean isAccessibleWithACL(Subject subject, String functionId) throws SSAException {
        // The subject is both the ACL argument and the request's subject part.
        return analyzer(call(CommonConsts.METHODNAME_ISACCESSIBLEWITHACL, new Object[] { subject, functionId }, subject))
                .getBoolean();
    }

    public boolean isTriggerEventRequired(int eventId, String type) throws SSAException {
        // eventId is boxed to Integer for the map.
        return analyzer(call(CommonConsts.METHODNAME_ISTRIGGEREVENTREQUIRED,
                new Object[] { Integer.valueOf(eventId), type }, null)).getBoolean();
    }

    public Map triggerEvent(int eventId, Subject subject, Map param, String lang) throws SSAException {
        return analyzer(call(CommonConsts.METHODNAME_TRIGGEREVENT,
                new Object[] { Integer.valueOf(eventId), subject, param, lang }, subject)).getMap();
    }

    public SimpleResult getInitialParameters(String serviceId, String subScreenKey, Map screenAttrs,
            Map userAddedSettings, String lang) throws SSAException {
        // No subject part is sent for this call.
        return analyzer(call(CommonConsts.METHODNAME_GETINITIALPARAMETERS,
                new Object[] { serviceId, subScreenKey, screenAttrs, userAddedSettings, lang }, null)).getSimpleResult();
    }

    public SimpleResult getUI(String serviceId, String subScreenKey, String actionId, String actionType, String param,
            String title, String partialScreenKey, Map userAddedSettings, Map screenAttrs, Map configurations,
            Subject subject, String lang) throws SSAException {
        // Twelve arguments are sent, so arity is 12; the server chooses getUI by that count.
        return analyzer(call(CommonConsts.METHODNAME_GETUI, new Object[] { serviceId, subScreenKey, actionId,
                actionType, param, title, partialScreenKey, userAddedSettings, screenAttrs, configurations, subject,
                lang }, subject)).getSimpleResult();
    }

    public SimpleResult loadAuthScreen(String outputDestKey, String param, String auth, boolean ssl)
            throws SSAException {
        // ssl is boxed to Boolean for the map.
        return analyzer(call(CommonConsts.METHODNAME_LOADAUTHSCREEN,
                new Object[] { outputDestKey, param, auth, Boolean.valueOf(ssl) }, null)).getSimpleResult();
    }

    public Map getAccessiblePrjIds(Subject subject, Map params) throws SSAException {
        // The server answers with a map under RETURNVALUE_MAP.
        return analyzer(call(CommonConsts.METHODNAME_GETACCESSIBLEPRJIDS, new Object[] { subject, params }, subject))
                .getMap();
    }
}
