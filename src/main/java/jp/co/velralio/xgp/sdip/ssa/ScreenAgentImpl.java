/*
 * Routes screen, authentication, distribution-setting, job, event and upload requests to SAHandler
 * objects held in an injected map. Each handler's checked exceptions are turned into SSAException
 * with a mapped type. Most methods choose the handler by a fixed category constant and a few by a
 * caller-supplied id; they pass the arguments through and either wrap the outcome in a
 * SimpleResult or return it as is. Uploads take two steps: transmit buffers file paths per fileId
 * in memory, and execute later drains that buffer into a new document handler in a fresh work area
 * and hands it to a handler. In server mode, execute also records the transmitted file count in a
 * shared XML file, which getTransmitedFileInfo reads back; both use retries and back up unreadable
 * files.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.DhFactory;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.common.util.DateHandler;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.ssa.type.impl.DefaultSimpleResult;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;
import jp.co.velralio.xgp.sdip.util.convert.ui.UiSchemaConverter;

import org.apache.commons.io.FilenameUtils;
import org.kxml2.kdom.Document;
import org.safehaus.uuid.UUIDGenerator;

/**
 * Besides the handler map, the mutable state is the upload buffer and the cached screen generator;
 * the lock object guards only access to the count file.
 */
public class ScreenAgentImpl implements ScreenAgent {
    /**
     * Handlers are keyed mostly by SSAConstants category ids, but getUI keys this map by
     * controllerId and execute by sessionId. It stays null until setSaHandlerMap is called, so
     * that setter must run before any routing method.
     */
    private Map saHandlerMap = null;
    /**
     * Maps each fileId to a TreeMap from file order string to a map holding the file path and its
     * property map. Every access synchronizes on this map itself, and execute removes an entry
     * once it has consumed it.
     */
    private Map transmittedFileMap = null;
    /**
     * Serializes reads and writes of the transmitted-count XML file between execute and
     * getTransmitedFileInfo; it coordinates only callers that use this instance.
     */
    private Object lock = new Object();

    /**
     * Only the upload buffer is created here; the handler map arrives later through the setter.
     */
    public ScreenAgentImpl() {
        this.transmittedFileMap = new HashMap();
    }

    /**
     * Stores the given reference without copying it, and every routing method reads from it.
     */
    public void setSaHandlerMap(Map saHandlerMap) {
        this.saHandlerMap = saHandlerMap;
    }

    /**
     * Builds screen information through the handler registered under categoryId. An IOException
     * becomes IO_ERROR. A DistSettingUtilException becomes the SSAException type mapped from its
     * own type, keeping its message. An SSAException from the handler passes through unchanged.
     */
    public Map changeScreen(String categoryId, Map inputValues,
            Map conditionParams, Subject userInfo, List fileId, String locale)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "changeScreen - started...");
        }
        Map screenInfo = null;

        // Assumes a handler is registered for categoryId; the lookup result is used without a null
        // check.
        SAHandler saHandler = (SAHandler) saHandlerMap.get(categoryId);
        try {
            screenInfo = saHandler.createScreen(inputValues, conditionParams,
                    userInfo, fileId, locale);
        } catch (IOException e) {
            throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
        } catch (DistSettingUtilException e) {
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "changeScreen - DistSettingUtilException throwed, type: "
                        + e.getType().getName());
            }
            // Both the source type and the mapped type are logged in debug mode, so the conversion
            // can be traced from the log.
            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                    "changeScreen - SSAException throwed, type: "
                            + type.getName());
            }
            throw new SSAException(type, e.getMessage());
        } catch (SSAException e) {
            throw e;
        }

        return screenInfo;
    }

    /**
     * Forwards a UI event to the handler for categoryId and repackages the returned EventResult
     * into a DefaultSimpleResult. The returned object is never null and stays empty when the
     * handler returns null.
     */
    public SimpleResult doAction(String screenId, String sessionId,
            String categoryId, String uiType, String fileId, String causeId,
            String actionId, Map inputValues, Map conditionParams,
            Map fileInfo, Subject userInfo, String locale) throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "doAction - started...");
        }
        EventResult eventResult = null;
        DefaultSimpleResult simpleResult = null;

        SAHandler saHandler = (SAHandler) saHandlerMap.get(categoryId);
        try {
            // The argument after locale is passed as null. The other arguments follow the
            // handler's own order, which places locale right after actionId rather than last as in
            // this method's parameters.
            eventResult = saHandler.handleUIEvent(screenId, sessionId,
                    categoryId, uiType, fileId, causeId, actionId, locale,
                    null, inputValues, conditionParams, fileInfo, userInfo);
        } catch (PluginManagerException e) {
            // The component id, error code and action code of the plugin manager exception are
            // carried into the SSAException. Its message is looked up by component id, locale and
            // error code instead of being copied.
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e.getErrorCode()), e.getComponentID(), e.getErrorCode(), e.getActionCode());
        } catch (SSAException e) {
            throw e;
        }
        simpleResult = new DefaultSimpleResult();
        if (eventResult != null) {
            // The declared data type decides the cast; for example DATATYPE_LIST_MAP sets a List
            // result. A type not listed here leaves the result unset and is only logged in debug
            // mode.
            if (eventResult.getDataType() == EventResult.DATATYPE_STRING) {
                simpleResult.setResult((String) eventResult.getResult());
            } else if (eventResult.getDataType() == EventResult.DATATYPE_LIST_MAP) {
                simpleResult.setResult((List) eventResult.getResult());
            } else if (eventResult.getDataType() == EventResult.DATATYPE_MAP) {
                simpleResult.setResult((Map) eventResult.getResult());
            } else {
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("ScreenAgentImpl",
                            "event result type: " + eventResult.getDataType());
                }
            }
            // Modifying attributes are copied whatever the data type, including the unsupported
            // case.
            simpleResult.setModifyingAttributes(eventResult
                    .modifyingAttributes());

            // set the paramData and its encryptionList to SimpleResult object.
            ParameterData parameterData = eventResult.getParameterData();
            if (parameterData != null) {
                // The required-parameter list and the parameter values go under the same two
                // GET_UI keys that getInitialParameters, getUI and loadAuthScreen use, so callers
                // read parameter data from all of them the same way.
                Map map = new HashMap();
                map.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST, parameterData
                        .getRequiredParameters());
                map.put(SSAConstants.GET_UI_PARAMS, parameterData
                        .getParameters());
                simpleResult.setParameterData(map);
                // Obtain the encryption list.
                List encryptionTarget = parameterData.getEncryptionTarget();
                // With no encryption target list the setter is skipped, leaving whatever
                // encryption list the result starts with.
                if (encryptionTarget != null) {
                    simpleResult.setParameterEncryptionList(encryptionTarget);
                }
            }
        }
        return simpleResult;
    }

    /**
     * Authenticates through the auth-management handler. It returns the subject that
     * CommonUtils.exportSubject builds from the handler's subject, not the handler's subject
     * itself.
     */
    public Subject login(String authUseId, Map loginInfo, String locale)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "login - started...");
        }
        String categoryId = SSAConstants.CATEGORY_ID_AUTH_MANAGEMENT;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        // The debug end message is written before the handler call, so in the log it does not mean
        // the login succeeded.
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "login - end");
        }

        Subject loginSubject = null;
        try {
            Subject subject = handler.login(authUseId, loginInfo, locale);
            loginSubject = CommonUtils.exportSubject(subject);
        } catch (LoginException e) {
            // LoginException and GeneralSecurityException both map to AUTH_ERROR with the original
            // message; an SSAException from the handler is rethrown as is.
            throw new SSAException(SSAExceptionType.AUTH_ERROR, e.getMessage());
        } catch (SSAException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new SSAException(SSAExceptionType.AUTH_ERROR, e.getMessage());
        }
        return loginSubject;
    }

    /**
     * Follows the same flow as the other login, but passes the caller's existing subject along to
     * the handler. An SSAException from the handler propagates without a catch clause.
     */
    public Subject login(String authUseId, Subject userInfo, Map loginInfo,
            String locale) throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "login with subject - started...");
        }
        String categoryId = SSAConstants.CATEGORY_ID_AUTH_MANAGEMENT;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "login with subject - end");
        }
        Subject loginSubject = null;
        try {
            Subject secSubject = handler.login(authUseId, userInfo, loginInfo, locale);
            loginSubject = CommonUtils.exportSubject(secSubject);
        } catch (LoginException e) {
            throw new SSAException(SSAExceptionType.AUTH_ERROR, e.getMessage());
        } catch(GeneralSecurityException e){
            throw new SSAException(SSAExceptionType.AUTH_ERROR, e.getMessage());
        }

        return loginSubject;
    }

    /**
     * Always routes to the auth-management handler; the categoryId argument is forwarded to the
     * handler and does not choose it.
     */
    public void logout(String locale, String categoryId, Subject subject)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "logout - started...");
        }
        String authCategoryId = SSAConstants.CATEGORY_ID_AUTH_MANAGEMENT;
        SAHandler handler = (SAHandler) saHandlerMap.get(authCategoryId);

        try {
            handler.logout(locale, categoryId, subject);
        } catch (LoginException e) {
            // Only LoginException is translated, and it becomes AUTH_ERROR.
            throw new SSAException(SSAExceptionType.AUTH_ERROR, e.getMessage());
        }
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "logout - end");
        }
    }

    /**
     * Reads distribution-setting item properties for the given category and access id from the
     * dist-setting handler, passing isIncludeChild straight through. A DistSettingException is
     * converted by its type and keeps its message.
     */
    public Map getDistSettingItemProp(String categoryId, String accessId,
            boolean isIncludeChild) throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "getDistSettingItemProp - started...");
        }

        String distSettingCategoryId = SSAConstants.CATEGORY_ID_DIST_SETTING;
        SAHandler handler = (SAHandler) saHandlerMap.get(distSettingCategoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getDistSettingItemProp - end");
        }

        Map resultMap = null;
        try {
            resultMap = handler.getDistSettingItemProp(categoryId, accessId,
                    isIncludeChild);
        } catch (DistSettingException e) {
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "getDistSettingItemProp - exception throwed, type: "
                                + e.getType().getName());
            }
            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "getDistSettingItemProp - exception throwed, type: "
                                + type.getName());
            }
            throw new SSAException(type, e.getMessage());
        }

        return resultMap;
    }

    /**
     * Fetches confirmation text from the handler for categoryId. The returned result is never
     * null; its result value is set only when the handler returns a non-null message.
     */
    public SimpleResult getConfirmText(String screenId, String sessionId,
            String categoryId, String causeId, Map inputValue, int updateType,
            int endKey, String locale, Subject userInfo) throws SSAException
    {
        String message = null;
        DefaultSimpleResult simpleResult = null;

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "getConfirmText - started...");
        }
        SAHandler saHandler = (SAHandler) saHandlerMap.get(categoryId);
        try {
            message = saHandler.getConfirmText(screenId, sessionId, categoryId,
                    causeId, inputValue, updateType, endKey, locale, userInfo);
        } catch (IOException e) {
            throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
        } catch (PluginManagerException e) {
            // Converted the same way as in doAction, so component id, error code and action code
            // from the plugin layer reach the caller.
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e.getErrorCode()), e.getComponentID(), e.getErrorCode(), 
                    e.getActionCode());
        } catch (SSAException e) {
            throw e;
        }
        simpleResult = new DefaultSimpleResult();
        if (message != null) {
            simpleResult.setResult(message);
        }

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getConfirmText - end");
        }
        return simpleResult;
    }

    /**
     * Delegates to the plugin-category handler and returns the icon file path it produces for
     * itemId under targetDirPath; an SSAException passes through unchanged.
     */
    public String loadIconFileFromPlugin(String sessionId, String itemId,
            String targetDirPath, String locale) throws SSAException
    {
        String iconFilePath = null;

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "loadIconFileFromPlugin - started...");
        }
        String category = SSAConstants.CATEGORY_ID_PLUGIN;
        SAHandler saHandler = (SAHandler) saHandlerMap.get(category);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "loadIconFileFromPlugin - end");
        }
        try {
            iconFilePath = saHandler.loadIconFileFromPlugin(sessionId, itemId,
                    targetDirPath, locale);
        } catch (SSAException e) {
            throw e;
        }
        return iconFilePath;
    }

    /**
     * Asks the dist-setting handler for the icon file behind iconPath and returns the resulting
     * path, translating DistSettingException by type.
     */
    public String loadIconFileFromDistSettingItem(String sessionId,
            String iconPath) throws SSAException
    {
        String iconFilePath = null;
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "loadIconFileFromDistSettingItem - started...");
        }

        String category = SSAConstants.CATEGORY_ID_DIST_SETTING;
        SAHandler saHandler = (SAHandler) saHandlerMap.get(category);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "loadIconFileFromDistSettingItem - end");
        }
        try {
            iconFilePath = saHandler.loadIconFileFromDistSettingItem(sessionId,
                    iconPath);
        } catch (DistSettingException e) {
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "loadIconFileFromDistSettingItem - exception throwed, type: " +
                        e.getType().getName() + ", itemId: " + sessionId);
            }
            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "loadIconFileFromDistSettingItem - exception throwed, type: "
                        + type.getName());
            }
            throw new SSAException(type, e.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The IOException's own message is not passed on: its stack trace is printed and the
            // caller gets IO_ERROR with a fixed text.
            throw new SSAException(SSAExceptionType.IO_ERROR,
                    "copy icon file failed");
        }

        return iconFilePath;
    }

    /**
     * Builds a document from the files that transmit buffered under fileId, adds the fileInfo
     * entries as basic properties, then hands it with the request and forced parameters to the
     * handler stored under sessionId.
     */
    public SimpleResult execute(String fileId, String sessionId, Map fileInfo,
            Document request, Map forceParameters, Subject subject)
            throws SSAException
    {

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "execute was called.");
        }

        // set workArea
        String workArea = System.getProperty(CommonConsts.GC_DATAPATH) + "/ssa/"
                + UUIDGenerator.getInstance().generateTimeBasedUUID().toString();
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl workArea: ", workArea);
        }
        // create SDH object
        DocumentHandler doc = null;
        // The same copy mode is passed to createDocument and to every addSection call below.
        int copyMode = DhConsts.COPY_MODE_MOVE;
        try {
            DhFactory dhFactory = new SimpleDhFactory();
            // Each call gets its own directory because the path ends in a new time-based UUID
            // under the data path plus /ssa/. mkdirs also creates missing parents, and its boolean
            // result is not checked.
            File workAreaFile = new File(workArea);
            workAreaFile.mkdirs();
            doc = dhFactory.createDocument(workAreaFile.getAbsolutePath(), null,
                    copyMode);
        } catch (DhException e) {
            e.printStackTrace();
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), e.getName());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
        }

        // set file data
        TreeMap treeMap;
        // The entry is removed rather than read, so each fileId's buffered files are consumed
        // once. A second execute for the same fileId finds nothing and, in server mode, records a
        // count of 0.
        synchronized (transmittedFileMap) {
            treeMap = (TreeMap) this.transmittedFileMap.remove(fileId);
        }

        // FileId
        String primaryFileId = null;

        // Transmitted file count in fact
        String actuallyTransmittedFileCount;
        // The count is taken before the loop empties the tree, so it covers every buffered file;
        // for example it is 3 after transmit calls with orders 1, 2 and 3.
        if (treeMap == null) {
            actuallyTransmittedFileCount = "0";
        } else {
            actuallyTransmittedFileCount = Integer.toString(treeMap.size());
            // Entries are taken lowest order first, as sorted by NumericStringComparator, and each
            // file is added as a PRIMARY section with its property map. The first failure aborts
            // the whole call with the remaining entries discarded.
            while (!treeMap.isEmpty() && doc != null) {
                // get primary fileId
                primaryFileId = (String) treeMap.firstKey();

                Map firstEntry = (Map) treeMap.remove(primaryFileId);

                String filePath = (String) firstEntry.get(SSAConstants.UPLOAD_INFO_FILE_KEY);
                Map fileProp = (Map) firstEntry.get(SSAConstants.UPLOAD_INFO_FILE_PROP_KEY);
                try {
                    // set file
                    doc.addSection(filePath, DhConsts.PRIMARY, fileProp, copyMode);
                } catch (DhException e) {
                    e.printStackTrace();
                    throw new SSAException(SSAException.convert2SSAExceptionType(e
                            .getType()), e.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
                }
            }
        }
        // The else branch below runs only if createDocument returned null without throwing.
        if (doc != null) {
            // set doc basic props
            if (fileInfo != null) {
                // Each fileInfo entry becomes a property of the basic group, with the key cast to
                // String. Values must be a String or a List; anything else aborts with
                // NOT_SUPPORTED_ERROR naming the value's class.
                Set key = fileInfo.keySet();
                Iterator it = key.iterator();
                while (it.hasNext()) {
                    Object nextKey = it.next();
                    if (fileInfo.get(nextKey) instanceof String) {
                        doc.addProperty("basic", (String) nextKey,
                                (String) fileInfo.get(nextKey));
                    } else if (fileInfo.get(nextKey) instanceof List) {
                        doc.addProperty("basic", (String) nextKey,
                                (List) fileInfo.get(nextKey));
                    } else {
                        if (SettingInfoGetter.getIsDebug()) {
                            CommonUtils.logWrite("ScreenAgentImpl",
                            "execute - the value type of docBasicProp is not supported.");
                        }
                        throw new SSAException(SSAExceptionType.NOT_SUPPORTED_ERROR,
                                fileInfo.get(nextKey).getClass().toString()
                                + "is not supported for SDH!");
                    }
                }
            }

            // set document
            SimpleResult result = null;

            // get SAHandler instance
            SAHandler saHandler = (SAHandler) saHandlerMap.get(sessionId);
            // Unlike the other lookups, this one is checked and reports TARGET_NOT_FOUND instead
            // of failing on a null handler.
            if (saHandler == null) {
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("ScreenAgentImpl", "It failed to get saHandler instance.");
                }
                throw new SSAException(SSAExceptionType.TARGET_NOT_FOUND,
                        "saHandler: UCInputPluginHandler can't be getted!");
            }

            try {
                // In server mode the count is written to the shared file before the handler runs,
                // so getTransmitedFileInfo can find a record for this fileId even while the
                // handler is still executing.
                if (SettingInfoGetter.getIsInServer()) {
                    synchronized (lock) {
                        saveTransmittedFileCount(fileId, actuallyTransmittedFileCount);
                    }
                }
                result = saHandler.execute(doc, request, forceParameters,
                        subject);
            } catch (PluginException e) {
                e.printStackTrace();
                // A PluginException from the handler becomes UPLOAD_ERROR_UCPLUGIN_FAILED and
                // keeps its message.
                throw new SSAException(SSAExceptionType.UPLOAD_ERROR_UCPLUGIN_FAILED, 
                        e.getMessage());
            }

            return result;
        } else {
            throw new SSAException(SSAExceptionType.FATAL_ERROR,
                    "SDH creation failed");
        }
    }

    /**
     * Buffers one uploaded file for fileId under its order string and returns how many distinct
     * orders that fileId now holds; nothing is written to disk here.
     */
    public int transmit(String fileId, String fileOrder, String path, Map map) {

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "transmit was called.");
            CommonUtils.logWrite("ScreenAgentImpl", "fileOrder: " + fileOrder);
            CommonUtils.logWrite("ScreenAgentImpl", "file: " + path);
            CommonUtils.logWrite("ScreenAgentImpl", "file: " + path + " is exist: " + new File(path).exists());
        }

        // Store files
        Map fileData = new HashMap();
        // Path and property map are stored under the same two keys that execute reads back when it
        // builds sections.
        fileData.put(SSAConstants.UPLOAD_INFO_FILE_KEY, path);
        fileData.put(SSAConstants.UPLOAD_INFO_FILE_PROP_KEY, map);

        synchronized (transmittedFileMap) {
            // The check and the insert happen under one lock, so two concurrent first uploads for
            // the same fileId end up in one shared tree.
            if (transmittedFileMap.containsKey(fileId)) {
                TreeMap treeMap = (TreeMap) transmittedFileMap.get(fileId);
                // A repeated fileOrder replaces the earlier file and the size does not grow:
                // orders 1, 2 and 2 return 1, 2 and 2.
                treeMap.put(fileOrder, fileData);
                return treeMap.size();
            } else {
                // The comparator parses orders as integers, so orders sort numerically and each
                // one must be parseable as an int.
                TreeMap treeMap = new TreeMap(new NumericStringComparator());

                treeMap.put(fileOrder, fileData);
                transmittedFileMap.put(fileId, treeMap);
                return treeMap.size();
            }
        }
    }

    /**
     * Reports what is known about fileId's uploads. In server mode, a record in the count file
     * yields a one-element list holding a map of fileId to the text "true". Otherwise it returns
     * the buffered order strings in numeric order, or an empty list when nothing is buffered.
     */
    public List getTransmitedFileInfo(String fileId) {
        String countStr = null;
        if (SettingInfoGetter.getIsInServer()) {
            synchronized (lock) {
                countStr = findTransmittedInfoInFile(fileId);
            }
        }
        // Any recorded value counts as found, including a count of 0 saved by an execute that had
        // no buffered files.
        if (countStr != null) {
            Map fileIdMap = new HashMap();
            fileIdMap.put(fileId, Boolean.TRUE.toString());
            List list = new ArrayList();
            list.add(fileIdMap);
            if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("##############################ScreenAgentImpl",
						"getTransmitedFileInfo - [UCPlugin is used] is setted: " + fileIdMap);
			}
            return list;
        } else {
			synchronized (transmittedFileMap) {
			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("##############################ScreenAgentImpl",
						"getTransmitedFileInfo - before get _fileIdMap: " + transmittedFileMap);
				CommonUtils.logWrite("ScreenAgentImpl", "id: " + fileId + "id existed? "
						+ transmittedFileMap.containsKey(fileId));
			}

			// The buffered TreeMap is read through the Map type, so its key set is the order
			// strings in comparator order.
			Map fileIdMap = (Map) transmittedFileMap.get(fileId);

			if (fileIdMap == null) {
				return new ArrayList();
			}

			Set key = fileIdMap.keySet();

			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("##############################ScreenAgentImpl",
						"getTransmitedFileInfo - after get _fileIdMap: " + transmittedFileMap);
			}

			// Return a copy of the key set
			return new ArrayList(key);
			}
		}
    }

    /**
     * Returns the maintenance-category handler's type value unchanged. The initial 0 is
     * overwritten on success, and on failure the SSAException propagates instead.
     */
    public int getMaintenanceType() throws SSAException {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "getMaintenanceType was called.");
        }

        String categoryId = SSAConstants.CATEGORY_ID_MAINTENANCE;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getMaintenanceType - end");
        }
        int result = 0;
        try {
            result = handler.getMaintenanceType();
        } catch (SSAException e) {
            throw e;
        }
        return result;
    }

    /**
     * Returns the default language reported by the GC-category handler; no exception translation
     * happens here.
     */
    public String getDefaultLanguage() {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getDefaultLanguage was called.");
        }

        String categoryId = SSAConstants.CATEGORY_ID_GC;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getDefaultLanguage - end");
        }

        return handler.getDefaultLanguage();
    }

    /**
     * Returns the jobcon handler's document count, the same value getBuiltinLoadInfo supplies.
     */
    public int getDocCount() {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getDocCount was called.");
        }

        String categoryId = SSAConstants.CATEGORY_ID_JOBCON;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getDocCount - end");
        }

        return handler.getDocCount();
    }

    /**
     * Returns the built-in load value, unless the setting selects a class loaded from a configured
     * jar to compute it. Any failure in that custom path falls back to the built-in value, and the
     * method declares no checked exception.
     */
    public double getLoadInfo() {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getLoadInfo was called.");
        }

        double returnedLoad = 0;
  
        // Whether to use the built-in load information instead of a customized one
        boolean builtin = SettingInfoGetter.getLoadInfoUseBuiltin();
        if (builtin) {
            // load default load info
            returnedLoad = getBuiltinLoadInfo();
        } else {
            // Customize load info
            try {
                String customizeJarPath = SettingInfoGetter.getLoadInfoCustomizeJarPath();
                CommonUtils.logWrite("ScreenAgentImpl", "getCustomizeLoadInfo - customizeJarPath is: " + customizeJarPath);
				// Load jar
				URL jarUrl = new File(customizeJarPath).toURL();
				// The class loader searches the configured jar first and then screen-agent.jar
				// under the xgp.installPath property, so the custom class can resolve types from
				// that library.
				String installPath = System.getProperty("xgp.installPath");
				URL installUrl = new File(installPath + "/lib/screen-agent.jar").toURL();
                URLClassLoader classLoader = new URLClassLoader(new URL[] {jarUrl, installUrl},
                        ScreenAgentImpl.class.getClass().getClassLoader());
				// Construct class objects and instances
				String customizeClassName = SettingInfoGetter.getLoadInfoCustomizeClassName();
				// The class is initialized as it is loaded. It needs public no-argument initialize
				// and getLoadInfo methods and a public no-argument constructor, and getLoadInfo
				// must return a Double, or the cast fails and the built-in value is used.
				Class customizeClass = Class.forName(customizeClassName, true, classLoader);
				Method initMethod = customizeClass.getMethod("initialize", null);
				Method getLoadInfoMethod = customizeClass.getMethod("getLoadInfo", null);
                initMethod.invoke(customizeClass.newInstance(), null);
                returnedLoad = ((Double) getLoadInfoMethod.invoke(customizeClass.newInstance(), null)).doubleValue();
            } catch (Exception e) {
                // Catching Exception means configuration, reflection and cast failures all end in
                // the same built-in fallback.
                e.printStackTrace();
                // Fall back to the built-in load information
                CommonUtils.logWrite("ScreenAgentImpl",
                        "getLoadInfo - error: load customize class failed! and builtin load info will be used.");
                returnedLoad = getBuiltinLoadInfo();
            }
        }

        return returnedLoad;
    }


    /**
     * Returns the jobcon handler's error job list as given.
     */
    public List getErrorJobList() {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getErrorJobList was called.");
        }

        String categoryId = SSAConstants.CATEGORY_ID_JOBCON;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getErrorJobList - end");
        }

        return handler.getErrorJobList();
    }

    /**
     * Passes the list to the jobcon handler; nothing is returned and no exception is translated.
     */
    public void importErrorJobs(List input) {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "importErrorJobs was called.");
        }

        String categoryId = SSAConstants.CATEGORY_ID_JOBCON;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "importErrorJobs - end");
        }

        handler.importErrorJobs(input);
    }

    /**
     * Asks the dist-setting handler whether subject may use controllerId. A
     * DistSettingUtilException is converted by its type, so false is not returned in place of an
     * error.
     */
    public boolean isAccessibleWithACL(Subject subject, String controllerId)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "isAccessibleWithACL - started...");
        }
        String categoryId = SSAConstants.CATEGORY_ID_DIST_SETTING;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        boolean value = false;
        try {
            value = handler.isAccessibleWithACL(subject, controllerId);
        } catch (DistSettingUtilException e) {
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "isAccessibleWithACL - exception throwed, type: "
                                + e.getType().getName());
            }
            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()){
                CommonUtils.logWrite("ScreenAgentImpl",
                        "isAccessibleWithACL - exception throwed, type: "
                                + type.getName());
            }
            throw new SSAException(type, e.getMessage());
        }
        return value;
    }

    /**
     * Gets the initial parameters for controllerId from the handler under categoryId. Unlike
     * getUI, it returns null when the handler gives no parameter data.
     */
    public SimpleResult getInitialParameters(String controllerId,
            String categoryId, Map inputData, Map subjectInfo, String locale)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "getInitialParameters - started...");
        }
        DefaultSimpleResult result = null;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        ParameterData parameterData = null;
        try {
            parameterData = handler.getInitialParameters(controllerId,
                    inputData, subjectInfo);
        } catch (PluginManagerException e) {
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e
                    .getErrorCode()), e.getComponentID(),e.getErrorCode(), e.getActionCode());
        }
        Map map = null;
        if (parameterData != null) {
            map = new HashMap();
            map.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST, parameterData
                    .getRequiredParameters());
            map.put(SSAConstants.GET_UI_PARAMS, parameterData.getParameters());
            result = new DefaultSimpleResult();
            result.setParameterData(map);
            // Obtain the encryption list.
            List encryptionTarget = parameterData.getEncryptionTarget();
            if (encryptionTarget != null) {
                result.setParameterEncryptionList(encryptionTarget);
            }
        }
        // These three log lines are written whether or not debug mode is on.
        CommonUtils.logWrite("ScreenAgentImpl", "getInitialParameters - result: "
                + result);
        CommonUtils.logWrite("ScreenAgentImpl",
                "getInitialParameters - parameterData: " + map);
        CommonUtils.logWrite("ScreenAgentImpl", "getInitialParameters - end");
        return result;
    }

    /**
     * Gets UI data from the handler keyed by controllerId, converts its XML into a screen and
     * collects its parameter data. The result is null when there is neither a converted screen id
     * nor parameter data.
     */
    public SimpleResult getUI(String screenId, String controllerId,
            String categoryId, String causeId, String actionId,
            String uiElementId, String uiType, Map managementInfo,
            Map events, Map parameters, Subject subject, String locale)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getUI - started...");
        }

        SAHandler handler = (SAHandler) saHandlerMap.get(controllerId);

        UIData uiData = null;
        try {
            uiData = handler.getUI(screenId, causeId, actionId,
                    uiElementId, managementInfo, events, parameters, subject,
                    locale);
        } catch (PluginManagerException e) {
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e.getErrorCode()), e.getComponentID(), e.getErrorCode(), e.getActionCode());
        }

        DefaultSimpleResult result = null;
        if (uiData != null) {
            InputStream input = uiData.getUIXML();
            if (input != null) {
                try {
                    // convert XML schema
                    String convertedScreenId = UiSchemaConverter.convert(input, uiType, screenId, controllerId,
                            categoryId);
                    // A null id from UiSchemaConverter leaves no result yet; the parameter block
                    // below may still create one.
                    if (convertedScreenId != null) {
                        result = new DefaultSimpleResult();
                        result.setScreenId(convertedScreenId);
                    }
                } catch (IOException e) {
                    throw new SSAException(SSAExceptionType.INVALID_FILE, e
                            .getMessage());
                } catch (NoClassDefFoundError e) {
                    // Catching NoClassDefFoundError lets a class missing at run time during
                    // conversion be reported as NOT_SUPPORTED_ERROR instead of escaping as an
                    // Error.
                    e.printStackTrace();
                    throw new SSAException(SSAExceptionType.NOT_SUPPORTED_ERROR,
                            e.getMessage());
                } finally {
                    // The stream from getUIXML is closed here whether conversion succeeded or
                    // threw; a failure on close is only printed.
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //set parameterData
            ParameterData parameterData = uiData.getParameters();
            if (parameterData != null) {
                Map map = new HashMap();
                map.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST, parameterData
                        .getRequiredParameters());
                map.put(SSAConstants.GET_UI_PARAMS, parameterData
                        .getParameters());
                // Creates the result when conversion produced none, so parameter data is still
                // returned.
                if (result == null) {
                    result = new DefaultSimpleResult();
                }
                result.setParameterData(map);
                // Obtain the encryption list.
                List encryptionTarget = parameterData.getEncryptionTarget();
                if (encryptionTarget != null) {
                    result.setParameterEncryptionList(encryptionTarget);
                }
            }
        }
        return result;
    }

    /**
     * Asks the event plugin manager handler whether eventCode needs triggering; locale is used
     * only to look up the error message when an exception is converted.
     */
    public boolean isTriggerEventRequired(int eventCode, String locale)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "isTriggerEventRequired - started...");
        }
        String categoryId = SSAConstants.CATEGORY_ID_EVENT_PLUGIN_MANAGER;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        boolean value = false;
        try {
            value = handler.isTriggerEventRequired(eventCode);
        } catch (EventPluginManagerException e) {
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e.getErrorCode()), e.getComponentID(), e.getErrorCode(), e.getActionCode());
        }
        return value;
    }

    /**
     * Runs the event through the event plugin manager handler and returns its map unchanged. The
     * debug block logs the subject and the input map in full.
     */
    public Map triggerEvent(int eventCode, Subject userInfo, Map input,
            String locale) throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "triggerEvent - started...");
            CommonUtils.logWrite("ScreenAgentImpl", "eventId: " + eventCode);
            CommonUtils.logWrite("ScreenAgentImpl", "userInfo: " + userInfo);
            CommonUtils.logWrite("ScreenAgentImpl", "params: " + input);
            CommonUtils.logWrite("ScreenAgentImpl", "language: " + locale);
        }
        String categoryId = SSAConstants.CATEGORY_ID_EVENT_PLUGIN_MANAGER;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        Map returnValue = null;
        try {
            returnValue = handler.triggerEvent(eventCode, userInfo, input,
                    locale);
        } catch (EventPluginManagerException e) {
            throw new SSAException(SSAException.convert2SSAExceptionType(e
                    .getType()), SSAException.getErrorMessage(e.getComponentID(), locale, e.getErrorCode()), e.getComponentID(), e.getErrorCode(), e.getActionCode());
        }
        return returnValue;
    }

    public SimpleResult loadAuthScreen(String authUseId, String loadFilePath,
            String locale, boolean isSslRequired) throws SSAException
    {
        // The screen this agent writes is the same with or without SSL.
        return loadAuthScreen(authUseId, loadFilePath, locale);
    }

    /**
     * Produces an authentication screen at loadFilePath. For a static auth it saves the stored
     * screen file; otherwise it generates one from the auth-management handler's UI XML. Both
     * branches attach parameter data to the result.
     */
    public SimpleResult loadAuthScreen(String authUseId, String loadFilePath,
            String locale) throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "loadAuthScreen - started...");
        }
        // get handler and check auth type
        String categoryId = SSAConstants.CATEGORY_ID_DIST_SETTING;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        // isAuthStatic is called outside the try, so only failures of getAuthProfileIdFromAuth are
        // translated in the catch below.
        boolean isStatic = handler.isAuthStatic(authUseId);
        String authProfileId = null;
        // get authProfileId
        try {
            // The profile id is fetched before branching, though only the generated branch uses
            // it, so a failed lookup aborts a static screen too.
            authProfileId = handler.getAuthProfileIdFromAuth(authUseId);
        } catch (DistSettingException e) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils
                        .logWrite(
                                "ScreenAgentImpl",
                                "loadAuthScreen - exception throwed, type: "
                                        + e.getType().getName());
            }

            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ScreenAgentImpl",
                        "loadAuthScreen - exception throwed, type: "
                                + type.getName());
            }

            throw new SSAException(type, e.getMessage());
        }

        if (isStatic) {
            DefaultSimpleResult simpleResult = null;
            InputStream input = null;
            Map map = null;

            try {
                // Parent directories are created before saving. When the handler returns no stream
                // nothing is written, yet a result with parameter data is still returned.
                input = handler.getAuthScreenFileStream(authUseId, locale);
                //create directory
                File targetFile = new File(loadFilePath);
                File parent = targetFile.getParentFile();
                parent.mkdirs();
                if (input != null) {
                    CommonUtils.saveAsFile(input, loadFilePath);
                }
                //ParameterData
                ParameterData paramData = handler.getAuthParameterData(authUseId, locale);
                // The map is created even without parameter data, so a successful static result
                // carries a parameter map that may be empty.
                map = new HashMap();
                if (paramData != null) {
                    map.put(SSAConstants.GET_UI_PARAMS, paramData
                            .getParameters());
                    map.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST, paramData
                            .getRequiredParameters());
                }
                simpleResult = new DefaultSimpleResult();
                simpleResult.setParameterData(map);
                // Obtain the encryption list.
                if (paramData != null) {
                    List encryptionTarget = paramData.getEncryptionTarget();
                    if (encryptionTarget != null) {
                        simpleResult.setParameterEncryptionList(encryptionTarget);
                    }
                }
            } catch (DistSettingUtilException e) {
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("ScreenAgentImpl",
                            "loadAuthScreen - exception throwed, DistSettingUtilException type: "
                                            + e.getType().getName());
                }

                SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                        .getType());
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils
                            .logWrite(
                                    "ScreenAgentImpl",
                                    "loadAuthScreen - exception throwed, SSAExceptionType type: "
                                            + type.getName());
                }

                throw new SSAException(type, e.getMessage());
            } catch (IOException e) {
                throw new SSAException(SSAExceptionType.IO_ERROR, e.getMessage());
            }
            return simpleResult;
        } else {
            // The generated branch switches to the auth-management handler, reusing the categoryId
            // and handler variables.
            categoryId = SSAConstants.CATEGORY_ID_AUTH_MANAGEMENT;
            handler = (SAHandler) saHandlerMap.get(categoryId);

            // get UI
            UIData uiData = null;
            try {
                uiData = handler.loadAuthScreen(authProfileId, locale);
            } catch (LoginException e) {
                e.printStackTrace();
                throw new SSAException(SSAExceptionType.AUTH_ERROR, e
                        .getMessage());
            }

            DefaultSimpleResult result = new DefaultSimpleResult();
            if (uiData != null) {
                // create file using screen generator
                InputStream input = uiData.getUIXML();
                if (input != null) {
                    try {
                        Class clazz = null;
                        Method methodGetInstance = null;
                        // The generator class is found by name and its instance obtained from the
                        // static getInstance, then cached in screenGenerator so later calls skip
                        // this lookup.
                        if (screenGenerator == null) {
                            clazz = Class.forName("jp.co.velralio.xgp.sdip.util.auth.screen.AuthScreenGenerator");
                            methodGetInstance = clazz.getMethod("getInstance", null);
                            screenGenerator = methodGetInstance.invoke(null, null);
                        }

                        // Signature of generateScreen: (String authProfileId, InputStream xml,
                        // String path, String locale).
                        Class[] generateScreenParameterTypes = {String.class,
                                InputStream.class,
                                String.class,
                                String.class};

                        // generateScreen is resolved on the generator's runtime class with exactly
                        // the four parameter types listed, so a changed signature surfaces as
                        // TARGET_NOT_FOUND.
                        Method methodGenerateScreen = screenGenerator
                                .getClass().getMethod("generateScreen",
                                        generateScreenParameterTypes);
                        methodGenerateScreen.invoke(screenGenerator, new Object[] {
                                        authProfileId, input, loadFilePath,
                                        locale });
                    } catch (ClassNotFoundException e) {
                        throw new SSAException(
                                SSAExceptionType.TARGET_NOT_FOUND, e
                                        .getMessage());
                    } catch (SecurityException e) {
                        throw new SSAException(SSAExceptionType.ACCESS_DENIED, e
                                        .getMessage());
                    } catch (NoSuchMethodException e) {
                        throw new SSAException(
                                SSAExceptionType.TARGET_NOT_FOUND, e
                                        .getMessage());
                    } catch (IllegalArgumentException e) {
                        throw new SSAException(
                                SSAExceptionType.INVALID_PARAMETER_ERROR, e
                                        .getMessage());
                    } catch (IllegalAccessException e) {
                        throw new SSAException(SSAExceptionType.ACCESS_DENIED, e
                                        .getMessage());
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside generateScreen arrives wrapped in
                        // InvocationTargetException, and it too is reported as TARGET_NOT_FOUND.
                        throw new SSAException(
                                SSAExceptionType.TARGET_NOT_FOUND, e
                                        .getMessage());
                    }
                }

                // set parameterData
                ParameterData parameterData = uiData.getParameters();
                if (parameterData != null) {
                    Map map = new HashMap();
                    map.put(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST,
                            parameterData.getRequiredParameters());
                    map.put(SSAConstants.GET_UI_PARAMS, parameterData
                            .getParameters());
                    result.setParameterData(map);
                    // Obtain the encryption list.
                    List encryptionTarget = parameterData
                            .getEncryptionTarget();
                    if (encryptionTarget != null) {
                        result.setParameterEncryptionList(encryptionTarget);
                    }
                }
            }
            // This end line is logged regardless of debug mode. The generated branch returns a
            // non-null result even when uiData is null.
            CommonUtils.logWrite("ScreenAgentImpl", "loadAuthScreen - end");
            return result;
        }
    }

    /**
     * Appends one record mapping key to value in the transmitted-count XML file: it reads the
     * stored list, trims it, adds the record and writes the whole list back. Callers hold lock
     * around it.
     */
    private void saveTransmittedFileCount(String key, String value) {
        Map countMap = new HashMap();
        countMap.put(key, value);
        List countList = new ArrayList();
        String fileCountPath = CommonUtils.getTransmittedFileCountPath();
        boolean isSuccess = false;
        File countFile = new File(fileCountPath);
        if (countFile.exists()) {
            // Up to three read attempts are made, and either a successful read or an IOException
            // ends the loop. An IOException leaves the list empty, so the rewrite below keeps only
            // the new record. Any other exception is logged and the file is backed up, and the
            // loop ends only if the backup succeeded.
            for (int i = 0; i < 3 && !isSuccess; i++) {
                XmlAnalyzer analyzer = new XmlAnalyzer();
                try {
                    analyzer.Analyze(fileCountPath);
                    countList = analyzer.getTransmittedFileCountList();
                    isSuccess = true;
                } catch (IOException e) {
                    isSuccess = true;
                } catch (Exception e) {
                    SystemLog.writeError("", "", "ScreenAgentImpl", "setTransmittedFileCountFile", 0, 0,
                            "[SSA screen-agent] Failed to read the file [" + fileCountPath + "]", e);
                    // Backup the file
                    if (wipeCorruptedFile(fileCountPath)) {
                        isSuccess = true;
                    }
                }
            }
        }
        // Update
        if (countList.size() > 100) {
            // Drop the oldest entry
            countList.remove(0);
        }
        // Trimming runs before the add and drops at most the first entry, so the list peaks at
        // 101. A list of 101 becomes 100 and then 101 again, while a list of 100 is not trimmed
        // and grows to 101.
        countList.add(countMap);
        if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("ScreenAgentImpl", "count map of job: " + countMap);
		}
        // Store the file
        isSuccess = false;
        // The path is fetched again, and the write is retried up to three times under the same
        // rules as the read; the error log reports the path fetched for the read.
        String newFileCountPath = CommonUtils.getTransmittedFileCountPath();
        for (int i = 0; i < 3 && !isSuccess; i++) {
            XmlSetter setter = new XmlSetter();
            try {
                // The full list is written each time, so records for other fileIds survive only if
                // the read above succeeded.
                setter.setTransmittedFileCount(countList);
                setter.create(newFileCountPath);
                isSuccess = true;
            } catch (IOException e) {
                isSuccess = true;
            } catch (Exception e) {
                SystemLog.writeError("", "", "ScreenAgentImpl", "setTransmittedFileCountFile", 0, 0,
                        "[SSA screen-agent] Failed to create the file [" + fileCountPath + "]", e);
                // Backup the file
                if (wipeCorruptedFile(fileCountPath)) {
                    isSuccess = true;
                }
            }
        }
    }

    /**
     * Reads the count file under the same three-attempt rules as saveTransmittedFileCount. It
     * returns the value of the first record containing key, scanning from the oldest, and null
     * when the file cannot be read or has no such key.
     */
    private String findTransmittedInfoInFile(String key) {
        boolean isSuccess = false;
        List countList = null;
        String fileCountPath = CommonUtils.getTransmittedFileCountPath();
        for (int i = 0; i < 3 && !isSuccess; i++) {
            XmlAnalyzer analyzer = new XmlAnalyzer();
            try {
                analyzer.Analyze(fileCountPath);
                countList = analyzer.getTransmittedFileCountList();
                isSuccess = true;
            } catch (IOException e) {
                isSuccess = true;
            } catch (Exception e) {
                SystemLog.writeError("", "", "ScreenAgentImpl", "getTransmittedInfoFromFile", 0, 0,
                        "[SSA screen-agent] Failed to read the file [" + fileCountPath + "]", e);
                // Backup the file
                if (wipeCorruptedFile(fileCountPath)) {
                    isSuccess = true;
                }
            }
        }
        if (countList != null) {
            for (int j = 0; j < countList.size(); j++) {
                Map countMap = (Map) countList.get(j);

                if (countMap.containsKey(key)) {
                    return (String) countMap.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Moves an unreadable file aside by renaming it in the same directory to its base name, an
     * underscore and the current time as yyyyMMddHHmmssSSS, and deletes it if the rename fails. It
     * returns true when either step cleared the original path.
     */
    private boolean wipeCorruptedFile(String filePath) {
        boolean retVal = false;
        File corruptedFile = new File(filePath);
        // The last-modified time is captured before the rename and goes into the log messages.
        long lastModifiedTime = corruptedFile.lastModified();
        String lastModifiedStr = DateHandler.getTime(new Date(lastModifiedTime), TimeZone
                .getDefault().getID(), "yyyyMMddHHmmssSSS");

        // getBaseName drops the directory and the extension, so a file count.xml is backed up as
        // count_ followed by the timestamp, with no extension.
        String corruptDataRoot = FilenameUtils.getBaseName(filePath);
        String backupName = corruptDataRoot + "_"
                + DateHandler.getCurrentTime(TimeZone.getDefault().getID(), "yyyyMMddHHmmssSSS");
        String dirPath = corruptedFile.getParent();
        File renamed = new File(dirPath, backupName);
        if (corruptedFile.renameTo(renamed)) {
            retVal = true;
            SystemLog.writeError("", "", "ScreenAgentImpl", "wipeUnreconizableFile", 0, "[SSA ScreenAgent] [" + filePath
                    + "] is corrupted. File time stamp [" + lastModifiedStr + "]. Renamed to [" + backupName
                    + "]");
        } else {
            if (corruptedFile.delete()) {
                retVal = true;
                SystemLog.writeError("", "", "ScreenAgentImpl", "wipeUnreconizableFile", 0, "[SSA ScreenAgent] [" + filePath
                        + "] is corrupted. File time stamp [" + lastModifiedStr
                        + "]. Can not rename. Deleted.");
            } else {
                retVal = false;
                SystemLog.writeError("", "", "ScreenAgentImpl", "wipeUnreconizableFile", 0, "[SSA ScreenAgent] [" + filePath
                        + "] is corrupted. File time stamp [" + lastModifiedStr
                        + "]. Can not rename nor deleted.");
            }
        }
        File parent = new File(dirPath);
        // Backups are found by the base name plus underscore prefix. The fixed-width timestamp
        // makes name order match time order, so sorting puts the oldest first.
        String[] buPaths = parent.list(new FileNamePrefixFilter(corruptDataRoot + "_"));
        // list returns null when the directory cannot be read, and then no pruning happens.
        if (buPaths != null) {
            // Only the oldest length minus 100 backups are deleted: with 103 backups excess is 3
            // and three are removed, leaving 100, while with exactly 100 excess is 0 and none is
            // deleted.
            int excess = buPaths.length - 100;
            if (excess >= 0) {
                Arrays.sort(buPaths);
                for (int j = 0; j < excess; j++) {
                    String fileName = buPaths[j];
                    if (fileName != null) {
                        parent = new File(dirPath, fileName);
                        if (parent.delete()) {
                            SystemLog.writeError("", "", "ScreenAgentImpl", "wipeUnreconizableFile", 0,
                                    "[SSA ScreenAgent] Backup of corrupted data exceeds limit. Deleted [" + lastModifiedStr
                                            + "].");
                        } else {
                            // Failed to delete old backups
                            SystemLog.writeError("", "", "ScreenAgentImpl", "wipeUnreconizableFile", 0,
                                    "[SSA ScreenAgent] Backup of corrupted data exceeds limit but failed to delete.");
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the jobcon handler's document count, which getLoadInfo widens to double.
     */
    private int getBuiltinLoadInfo() {
        String categoryId = SSAConstants.CATEGORY_ID_JOBCON;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl", "getLoadInfo - Builtin is used.");
        }
        return handler.getDocCount();
    }

    /**
     * Returns the accessible project ids computed by the dist-setting handler. The initial empty
     * map is replaced by the handler's result and is not returned on failure, because the
     * exception is rethrown as SSAException.
     */
    public Map getAccessiblePrjIds(Subject subject, Map input)
            throws SSAException
    {
        if (SettingInfoGetter.getIsDebug()) {
            CommonUtils.logWrite("ScreenAgentImpl",
                    "getAccessiblePrjIds - started...");
        }

        String categoryId = SSAConstants.CATEGORY_ID_DIST_SETTING;
        SAHandler handler = (SAHandler) saHandlerMap.get(categoryId);

        Map result = new HashMap();
        try {
            result = handler.getAccessiblePrjIds(subject, input);
        } catch (DistSettingException e) {
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils
                        .logWrite(
                                "ScreenAgentImpl",
                                "getAccessiblePrjIds - exception throwed, type: "
                                        + e.getType().getName());
            }

            SSAExceptionType type = SSAException.convert2SSAExceptionType(e
                    .getType());
            if (SettingInfoGetter.getIsDebug()) {
                CommonUtils.logWrite("ScreenAgentImpl",
                        "getAccessiblePrjIds - exception throwed, type: "
                                + type.getName());
            }

            throw new SSAException(type, e.getMessage());
        }
        return result;
    }


    /**
     * Accepts file names that start with the given prefix; wipeCorruptedFile uses it to list
     * backups of one file.
     */
    private final class FileNamePrefixFilter implements FilenameFilter {
        private String prefix = null;

        FileNamePrefixFilter(String prefix1) {
            prefix = prefix1;
        }

        public final boolean accept(File dir, String name) {
            if (name.startsWith(prefix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Orders file order strings by their integer value, so "2" sorts before "10" (2 - 10 = -8),
     * where plain string order would put "10" first; each key must parse as an int.
     */
    private final class NumericStringComparator implements Comparator {
        public final int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return Integer.parseInt(s1) - Integer.parseInt(s2);
        }
    }

    /**
     * Holds the generator instance from the static getInstance call. It is null until the first
     * generated auth screen and then reused by later calls.
     */
    private Object screenGenerator = null;
}
