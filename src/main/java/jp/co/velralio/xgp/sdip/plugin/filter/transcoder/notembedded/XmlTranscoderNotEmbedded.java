/*
 * Dispatches setting-screen events on the pair of target control and action; a pair that matches
 * no branch returns result unchanged. The upload branch copies the chosen XSL file into
 * DataStorage under "@" plus its file name and returns that ID. The XSL-file onInit branch turns a
 * stored ID back into the file name with getFileName. The encoding onInit branch lists
 * XGPEncoding's encodings as combo items.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder.notembedded;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.filter.transcoder.Consts;
import jp.co.velralio.xgp.sdip.plugin.filter.transcoder.XmlTranscoderNotEmbeddedIF;
import jp.co.velralio.xgp.sdip.plugin.sdk.DataStorage;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * UI events of the XmlTranscoder setting screen (XmlTranscoderService_setting) when the plug-in
 * runs on the server:
 * <ul>
 * <li>import_adddlg / reference, onClick or onSelected: the XSL file the admin picked
 * (selectedFiles, paths of the uploaded files) is kept in DataStorage's temporary area under
 * "@file name"; that id goes back as uploadedFiles, and the file name into XslFilePath.</li>
 * <li>XslFilePath, onInit: shows the file name of the stored XSL (uploadedFiles).</li>
 * <li>encCombo, onInit: the encodings to choose from, the stored one (encoding) selected.</li>
 * </ul>
 */
public class XmlTranscoderNotEmbedded implements XmlTranscoderNotEmbeddedIF {

    private static final String COMPONENT_ID = "plgflxml";

    public UIEventResult doUiEvent(UIEventResult result, String target, String value, Map params) {
        // Clicking the upload button and selecting in the reference control both store the file
        // the same way.
        if ((Consts.UI_PART_UPLOAD.equals(target) && Consts.UI_ACTION_ONCLICK.equals(value))
                || (Consts.UI_PART_REF.equals(target) && Consts.UI_ACTION_ONSELECT.equals(value))) {
            storeSelectedFile(result, params);
        } else if (Consts.UI_PART_XSL_FILE.equals(target) && Consts.UI_ACTION_ONINIT.equals(value)) {
            Map attrs = new HashMap();
            // With no stored ID, getFileName returns "" and the box shows empty.
            attrs.put(Consts.UI_PART_XSL_FILE + ".value", getFileName(getStoredId(params)));
            result.setModifyingAttributes(attrs);
        } else if (Consts.UI_PART_ENC.equals(target) && Consts.UI_ACTION_ONINIT.equals(value)) {
            String current = (null == params) ? null : (String) params.get(Consts.ENCODING);
            // A missing stored encoding falls back to Consts.INTERNAL_ENC for the selection.
            if (null == current) {
                current = Consts.INTERNAL_ENC;
            }
            List encodings = XGPEncoding.getEncodings();
            List items = new ArrayList();
            for (int i = 0; i < encodings.size(); i++) {
                String[] encoding = (String[]) encodings.get(i);
                Map item = new HashMap();
                item.put("id", encoding[XGPEncoding.JAVA_ENCODING]);
                item.put("value", encoding[XGPEncoding.JAVA_ENCODING]);
                item.put("label", encoding[XGPEncoding.DISPLAY_NAME]);
                // The match ignores case, so a stored "utf-8" still selects an item whose Java
                // encoding is "UTF-8".
                item.put("selected", String.valueOf(encoding[XGPEncoding.JAVA_ENCODING].equalsIgnoreCase(current)));
                items.add(item);
            }
            result.setResult(items);
        }
        return result;
    }

    private void storeSelectedFile(UIEventResult result, Map params) {
        // selectedFiles may be a List or a single String; only the first entry of a List is used.
        Object selected = (null == params) ? null : params.get(Consts.UI_PARA_SELECTED_FILES);
        String path = null;
        if (selected instanceof List && !((List) selected).isEmpty()) {
            path = (String) ((List) selected).get(0);
        } else if (selected instanceof String) {
            path = (String) selected;
        }
        // With no path, the event reports failure and sets no result or attributes.
        if (null == path) {
            result.setIsSuccess(false);
            return;
        }
        File file = new File(path);
        // The ID is built from the file name only, so /a/x.xsl and /b/x.xsl both become "@x.xsl".
        String id = "@" + file.getName();
        InputStream in = null;
        boolean stored = false;
        try {
            in = new FileInputStream(file);
            // stored keeps DataStorage's answer; an IOException is logged at info level and leaves
            // stored false.
            stored = DataStorage.setDataByID(id, in);
        } catch (IOException e) {
            SystemLog.writeInfo(null, COMPONENT_ID, "XmlTranscoderNotEmbedded", "storeSelectedFile",
                    53080001, e.toString());
        } finally {
            if (null != in) {
                // A failure on close is ignored, because the store outcome is already decided.
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // A false return from DataStorage and an IOException lead to the same failed result.
        if (!stored) {
            result.setIsSuccess(false);
            return;
        }
        List ids = new ArrayList();
        ids.add(id);
        Map resultMap = new HashMap();
        // The result holds a one-element list of IDs under the XSL file key, with the same shape
        // that getStoredId reads.
        resultMap.put(Consts.XSL_FILE_ID, ids);
        result.setResult(resultMap);
        Map attrs = new HashMap();
        attrs.put(Consts.UI_PART_XSL_FILE + ".value", file.getName());
        result.setModifyingAttributes(attrs);
    }

    private String getStoredId(Map params) {
        Object ids = (null == params) ? null : params.get(Consts.XSL_FILE_ID);
        if (ids instanceof List) {
            Iterator it = ((List) ids).iterator();
            // An empty list gives null; a plain String value is returned as it is.
            return it.hasNext() ? (String) it.next() : null;
        }
        return (String) ids;
    }

    private String getFileName(String id) {
        if (null == id) {
            return "";
        }
        // Returns the text after the first '@', so "@style.xsl" gives "style.xsl". An ID without
        // '@' has indexOf -1 and is returned whole.
        return id.substring(id.indexOf('@') + 1);
    }
}
