/*
 * Serves the server-side events of the WebDAV settings dialog. Each public method is independent:
 * it reads the dialog's attribute map and either fills a UIEventResult, returns attribute changes
 * or throws a PluginException. The start point test normalises and checks the URL, logs in through
 * WebDavClientAdapter in check mode, requires the path to be a collection and logs out again.
 * During the test the static ToWebdav.handlingFunctionName is set and is cleared in a finally
 * block. The proxy test is a plain TCP connect with a timeout.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav.notembedded;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.Constant;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.ExceptionHandler;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.ProxyConfiguration;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.StartPoint;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.TargetURL;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdav;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.ToWebdavUtil;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.UIEventHandler;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebDavClientAdapter;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebdavClient;
import jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebdavException;
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;

/**
 * The parts of the WebDAV setting screen (ToWebdavService_setting) that only the server side
 * serves: encodings, the edit dialogs of names and bound properties, the authentication profiles
 * and the connection tests of a start point and of the proxy.
 */
public class NotEmmbeddedToWebdav implements UIEventHandler {

    /**
     * Source name written in the log entries and errors of this class.
     */
    private static final String CLASS_NAME = "NotEmmbeddedToWebdav";

    /**
     * Timeout in milliseconds (30 seconds) for the socket connect in checkProxy.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    /** The encodings, the stored one (encoding) selected. */
    public void doEncoding(UIEventResult uiEventResult, Map changedUIItemAttributes) {
        String current = (String) changedUIItemAttributes.get("encoding");
        // A missing or blank stored encoding falls back to UTF-8, so UTF-8 is preselected when the
        // list contains it.
        if (StringUtils.isBlank(current)) {
            current = "UTF-8";
        }
        List encodings = XGPEncoding.getEncodings();
        List list = new ArrayList(encodings.size());
        for (int i = 0; i < encodings.size(); i++) {
            String[] encoding = (String[]) encodings.get(i);
            Map map = new HashMap(6);
            map.put("id", encoding[XGPEncoding.JAVA_ENCODING]);
            map.put("value", encoding[XGPEncoding.JAVA_ENCODING]);
            map.put("label", encoding[XGPEncoding.DISPLAY_NAME]);
            // Selection is a case-sensitive equals on the Java encoding name, which is also used
            // as both id and value.
            map.put("selected", String.valueOf(encoding[XGPEncoding.JAVA_ENCODING].equals(current)));
            list.add(map);
        }
        uiEventResult.setResult(list);
    }

    /**
     * When the URL of the edited start point (first of startPoints_selected) changed, its uuid
     * cell is set to "%uuid%" so that a new id is given to it (as ToFolder does).
     */
    public void doEditStartPointOnCloseOK(UIEventResult uiEventsResult, Map changedUIItemAttributes) {
        List selected = (List) changedUIItemAttributes.get("startPoints_selected");
        List startPoints = (List) changedUIItemAttributes.get("startPoints");
        // Without a selected row or a start point list, no result is set and the table stays as it
        // is.
        if (null == selected || selected.isEmpty() || null == startPoints) {
            return;
        }
        // The selection holds row indexes as strings and only the first counts: selected ["2"]
        // picks row 2 of startPoints.
        String index = (String) selected.get(0);
        Map startPoint = (Map) startPoints.get(Integer.parseInt(index));
        String curUrl = (String) changedUIItemAttributes.get("url");
        // Both URLs are trimmed first, so adding or removing surrounding spaces does not count as
        // a change and sets no result.
        if (null != startPoint && null != curUrl && !curUrl.trim().equals(((String) startPoint.get("url")).trim())) {
            Map cell = new HashMap();
            cell.put("index", index);
            cell.put("dataName", "uuid");
            cell.put("value", "%uuid%");
            List cells = new ArrayList();
            cells.add(cell);
            Map resultMap = new HashMap();
            // The result asks the table to set one cell, the uuid column of the edited row.
            resultMap.put("setCells", cells);
            uiEventsResult.setResult(resultMap);
        }
    }

    /**
     * Opens the edit dialog of a name (subn_cb_edit, filen_cb_edit: the replaceable properties,
     * the stored subFolderName / fileName selected) or of a bound property (oriPro_co_edit_*: the
     * document properties, the stored dhProperty selected).
     */
    public void EditMetadataElements(UIEventResult uiEventResult, String apiKeyEvent, Map editContext) {
        if ("subn_cb_edit".equals(apiKeyEvent) || "filen_cb_edit".equals(apiKeyEvent)) {
            // Which stored value is matched depends on the button: subn_cb_edit uses
            // subFolderName, filen_cb_edit uses fileName.
            String current = (String) editContext.get("subn_cb_edit".equals(apiKeyEvent) ? "subFolderName" : "fileName");
            List list = Bibliography.getReplaceableList();
            boolean found = false;
            for (int i = 0; i < list.size(); i++) {
                Map item = (Map) list.get(i);
                // Only the first item whose value equals the stored one is selected; found keeps
                // any later equal item unselected.
                boolean selected = !found && null != current && current.equals(item.get("value"));
                found |= selected;
                item.put("selected", String.valueOf(selected));
            }
            // When nothing matched, because the stored value is null or not in the list, the first
            // item is selected; an empty list stays empty.
            if (!found && !list.isEmpty()) {
                ((Map) list.get(0)).put("selected", "true");
            }
            uiEventResult.setResult(list);
        } else {
            // Every other event key is treated as the edit of a bound property.
            uiEventResult.setResult(Bibliography.getListForComboBox((String) editContext.get("dhProperty"), true));
        }
    }

    /**
     * The stand-alone Active Directory profiles by display name, the given one selected.
     */
    public UIEventResult getAuthProfiles(String locale, String selectedProfileId) throws PluginException {
        // Keys are lowercased display names, so the TreeMap orders profiles alphabetically
        // ignoring case, and of two names equal ignoring case only the last one read is kept.
        Map sorted = new TreeMap();
        Profile[] profiles = ProfileManager.INSTANCE.getProfiles("Authentication:multi_profile", null, true);
        // A null profile array yields an empty list.
        for (int i = 0; null != profiles && i < profiles.length; i++) {
            String[] authTypes = profiles[i].getAuthTypes();
            // A profile is kept only when it is stand-alone and its first auth type is
            // ActiveDirectory.
            if (!"standalone".equals(profiles[i].getAttribute("Authentication:profile_type"))
                    || null == authTypes || 0 == authTypes.length || !"ActiveDirectory".equals(authTypes[0])) {
                continue;
            }
            Map item = new HashMap();
            item.put("Value", profiles[i].getId());
            item.put("label", profiles[i].getDisplayName());
            item.put("auth_type", authTypes[0]);
            // Selected by id equality; a null selectedProfileId selects none.
            item.put("selected", String.valueOf(profiles[i].getId().equals(selectedProfileId)));
            item.put("isLeaf", "true");
            sorted.put(profiles[i].getDisplayName().toLowerCase(), item);
        }
        UIEventResult result = new UIEventResult();
        result.setIsSuccess(true);
        result.setResult(new ArrayList(sorted.values()));
        return result;
    }

    /**
     * The profile combo of the add or edit dialog is used with a proxy user on a Kerberos device,
     * and required when only Kerberos may be used.
     */
    public Map changeUIAttributesForAuthProfiles(String clientId, boolean profile, boolean isManager) {
        // The suffix picks the controls: a clientId ending in "_edit" targets the edit dialog, any
        // other value, null included, the add dialog.
        String region = (null != clientId && clientId.endsWith("_edit")) ? "_edit" : "_add";
        Map attrs = new HashMap();
        attrs.put("uid_cb_authProfList" + region + ".enabled", String.valueOf(profile));
        // Required needs both flags: profile true and isManager false gives enabled "true" and
        // required "false".
        attrs.put("uid_cb_authProfList" + region + ".required", String.valueOf(profile && isManager));
        return attrs;
    }

    /**
     * Logs in to the URL of the start point in the dialog and checks that it is a collection.
     */
    public void checkConnection(Map changedUIItemAttributes, Subject subject, String apiKeyEvent,
            boolean isProxyMode, String errorInfo) throws PluginException {
        // The event key doubles as the job id of the log entries and errors.
        String jobId = apiKeyEvent;
        String url = (String) changedUIItemAttributes.get("url");
        if (StringUtils.isBlank(url)) {
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                    ExceptionHandler.TEST_URL_BLANK, "URL is blank.", jobId, ExceptionType.INVALID_PARAMETER);
        }
        // The URL is normalised before it is checked, so the checked and the tested URL are the
        // same string.
        url = ToWebdavUtil.removeInvalidSplit(url.trim());
        if (!ToWebdavUtil.checkUrl(url)) {
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                    ExceptionHandler.TEST_URL_INVALID, "URL is invalid: " + url, jobId,
                    ExceptionType.INVALID_PARAMETER);
        }
        StartPoint startPoint = new StartPoint(changedUIItemAttributes, isProxyMode, errorInfo, jobId);
        WebdavClient client = null;
        try {
            // The client reports its log-in failures as those of a connection test.
            ToWebdav.handlingFunctionName = Constant.FUNCTION_TEST;
            TargetURL targetURL = new TargetURL(url);
            targetURL.initilize();
            // In check mode the client reports a refused log-in (401, 407) and a missing path with
            // the connection test's own codes.
            Map check = new HashMap();
            check.put("isCheck", "true");
            WebDavClientAdapter adapter = new WebDavClientAdapter();
            // The proxy settings are read from the same dialog map as the start point.
            adapter.login(targetURL, startPoint, subject,
                    StartPoint.getProxyConfguration(changedUIItemAttributes), jobId, check, null);
            client = adapter;
            // A successful login is not enough: the URL's path must be a collection.
            if (!client.isDirectory(ToWebdavUtil.getPathFromURL(url))) {
                throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkConnection",
                        ExceptionHandler.TEST_URL_UNEXIST, "No collection at " + url, jobId,
                        ExceptionType.FAILED_TO_PROCESS_DATA);
            }
        } catch (WebdavException e) {
            // Only WebdavException is translated here; PluginExceptions such as TEST_URL_UNEXIST
            // pass through unchanged.
            throw ExceptionHandler.pluginException(e.getErrorCode(), e.getMessage(),
                    ExceptionType.FAILED_TO_PROCESS_DATA);
        } finally {
            // The static marker is cleared on every exit, so work after the test is not reported
            // as a connection test.
            ToWebdav.handlingFunctionName = null;
            if (null != client) {
                // client is set only after login returned, so logout runs only for a logged-in
                // client.
                client.logout();
            }
        }
        // This debug entry is written only when the whole test succeeded.
        ExceptionHandler.writeDebug(CLASS_NAME, "checkConnection", ExceptionHandler.TEST_CONN_OK, 0,
                "Connection test succeeded: " + url, jobId);
    }

    /**
     * Opens a connection to the proxy server of the dialog.
     */
    public void checkProxy(Map changedUIItemAttributes, String errorInfo) throws PluginException {
        ProxyConfiguration proxy = StartPoint.getProxyConfguration(changedUIItemAttributes);
        // A missing configuration or a blank server fails before any socket is opened.
        if (null == proxy || StringUtils.isBlank(proxy.getProxyServer())) {
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkProxy",
                    ExceptionHandler.TEST_PROXY_IP_BLANK, "Proxy server is blank.", errorInfo,
                    ExceptionType.INVALID_PARAMETER);
        }
        Socket socket = new Socket();
        try {
            // Tests reachability only: a TCP connect to the configured server and port within 30
            // seconds, with nothing sent.
            socket.connect(new InetSocketAddress(proxy.getProxyServer(), proxy.getProxyPort()), CONNECT_TIMEOUT);
        } catch (IOException e) {
            // The message of the error is the IOException's text.
            throw ExceptionHandler.pluginExceptionWithError(CLASS_NAME, "checkProxy",
                    ExceptionHandler.TEST_PROXY_UNEXIST, e.toString(), errorInfo,
                    ExceptionType.FAILED_TO_PROCESS_DATA);
        } finally {
            try {
                // The socket is closed on success and on failure; an error while closing is
                // ignored so it cannot replace the result.
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
        // Written only when the connect succeeded.
        ExceptionHandler.writeDebug(CLASS_NAME, "checkProxy", ExceptionHandler.TEST_PROXY_OK, 0,
                "Proxy reachable: " + proxy.getProxyServer(), errorInfo);
    }
}
