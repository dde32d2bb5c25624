/*
 * Shows the device's job log as a paged list, one label per log entry. On first use, doAction
 * queries the log with mask, project and serial-code options taken from profile and deployment
 * settings. It stores the resulting ResultSet in the job-log map held by ViewState, and later
 * calls such as page changes reuse that stored set while it stays in the map. getLogItems rewinds
 * the set, skips to the page start, reads one page of entries and turns each into a multi-line
 * label through appendLine and toText. On onInit and onRepaint the total page count is also
 * returned.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ProfileProperty;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.XgSdipAppConsts;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.log.reader.joblog.JoblogReader;
import jp.co.velralio.xgp.sdip.log.reader.joblog.ResultSet;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * ジョブログ取得イベントハンドラ.
 */
@SuppressWarnings("unchecked")
public class JobLogEventHandler implements UIActionHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String actionId, String componentId,
            String eventName, Document screen, Map params)
            throws UIActionException {

        ResultSet logs = null;
        // The job-log map from ViewState works as a cache shared between events; the query runs
        // only when the map holds nothing under the key log.
        Map<String, Object> jobLogInfo = ViewState.getInstance().getJobLogInfo();
        logs = (ResultSet) jobLogInfo.get("log");
        ProfileProperty prop = XgSDiPApplication.getAppInforMgr().getProfileProps();
        String mode = prop.getJobLogMode();
        String maskmode = prop.getJobLogMaskMode();
        if (null == logs) {
            // Masking stays on unless the mask mode is exactly 0, so a missing or unknown setting
            // keeps the log masked.
            boolean isMask = true;
            if("0".equals(maskmode)){
                isMask=false;
            }
            String projectID = null;
            // Only job-log mode 1 narrows the query to the current project's ProjectId; in other
            // modes projectID stays null.
            if ("1".equals(mode)) {
                Map<String, String> projTable = ViewState.getInstance()
                        .getCurrentProjInfos();
                projectID = projTable.get("ProjectId");
            }
            String serialCode = null;
            try {

                Subject acl4RDS = LoginManager.getInstance().getLoginSubject();
                
                String deployMode = ApplicationProperty
                        .getPropertyValue(Property.MODE.getKeyName());
                // The serial code is passed only in server deploy mode; in other modes the query
                // gets null for it.
                if (XgSdipAppConsts.PropertyValue.MODE_SERVER
                        .equals(deployMode)) {
                    serialCode = DeviceInfo.getInstance().getSerialCode();
                }

                
                logs = JoblogReader.query(serialCode, projectID, acl4RDS, true,isMask);

            } catch (Throwable e) {
                // Any Throwable from login lookup, property reading or the query, including
                // errors, is rethrown as a job-log failure with the original cause attached.
                throw new UIActionException(
                        ExceptionType.GET_JOG_LOG_FAIL, e.getMessage(), e);
            }
            // A null result is not cached, so the next event runs the query again.
            if (null == logs) {
                return null;
            }
            jobLogInfo.put("log", logs);
        }
        int totalItemNum = logs.getSize();
        int currentPageNum = 0;
        int viewableItemNum = 6;

        try {
            String[] getAttr = { "viewableItemNum","nextPage"};
            Map<String, String> atts = ScreenManager.getUIFramework()
                    .getComponentInfo(componentId, getAttr);
            String viewableItemNumStr = atts.get("viewableItemNum");
            if (null != viewableItemNumStr) {
                viewableItemNum = Integer.parseInt(viewableItemNumStr);
            }
            String nextPage = atts.get("nextPage");
            if (null != nextPage) {
                currentPageNum = Integer.parseInt(nextPage);
            }
        } catch (UIFrameworkException ex) {
            // nop.
        }

        UIActionResult result = new UIActionResult();
        List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

        int totalPageNum = 1;

        // Get Items that exist in next page.
        itemList = getLogItems((ResultSet) jobLogInfo.get("log"),
                currentPageNum, viewableItemNum, params);

        // In some initialize cases, should set totalPage number.
        Map<String, String> modifyingMap = null;
        // The page count uses a ceiling: 7 entries at 6 per page give 2 pages, and an empty log is
        // still reported as 1 page.
        if ("onInit".equals(eventName) || "onRepaint".equals(eventName)) {
            modifyingMap = new HashMap<String, String>();
            totalPageNum = (int) Math.ceil(((float) totalItemNum)
                    / ((float) viewableItemNum));
            if (totalPageNum <= 1) {
                totalPageNum = 1;
            }
            modifyingMap.put(componentId + ".totalPage",
                    String.valueOf(totalPageNum));
            result.setModifyingAttributes(modifyingMap);

        }

        // Return items in next page.
        result.setResult(itemList);

        return result;
    }

    /**
     * ログデータ.<br>
     *
     */
    private List<Map<String, String>> getLogItems(
            ResultSet logs, int pageno, int pageitemnum,
            Map params) throws UIActionException {
        // base is the index of the first entry on the page: page 1 with 6 per page starts at entry
        // 6.
        int base = pageno * pageitemnum;
        // A start past the end is rejected, while a start equal to the size passes and produces an
        // empty page.
        if (logs.getSize() < base) {
            // Out of range.
            throw new UIActionException(ExceptionType.GET_JOG_LOG_FAIL, "IndexOutofBoundException");
        }
        // The same stored set serves every page request, so it is refreshed before skipping to
        // this page's start.
        logs.refresh();
        try {
            logs.skip(base);
        } catch (Exception e) {
            throw new UIActionException(ExceptionType.GET_JOG_LOG_FAIL, e.getMessage());
        }
        boolean isDisplayDate = false;
        boolean isDisplayJob = false;
        boolean isDisplayDoc = false;
        boolean isDisplayUesr = false;
        boolean isDisplayPage = false;
        boolean isDisplayResult = false;
        List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
        // cnt is a full page or what remains: 8 entries starting at 6 leave 2.
        int cnt = logs.getSize() - base > pageitemnum ? pageitemnum : logs
                .getSize() - base;
        List<String> disp = null;
        try {
            if (params != null) {
                // displayItem is read as a list of field keys; if the value has another type, the
                // cast failure is caught and the list stays null.
                disp = (List<String>) params.get("displayItem");
            }
        } catch (Exception e) {
            // nop
            e.printStackTrace();
        }
        // Without a list no key is present, so every field is written.
        if (disp == null) {
            disp = new ArrayList<String>(0);
        }
        // A field is written when its key is absent from displayItem. The fields go in the order
        // date, project, document, user, page and status.
        isDisplayDate = disp.contains("date") ? true : false;
        isDisplayJob = disp.contains("project") ? true : false;
        isDisplayDoc = disp.contains("document") ? true : false;
        isDisplayUesr = disp.contains("user") ? true : false;
        isDisplayPage = disp.contains("page") ? true : false;
        isDisplayResult = disp.contains("status") ? true : false;
        try {

            SdipJobLogInfo[] jobLogInfos = logs.readNext(cnt);
            for (int index = 0; index < jobLogInfos.length; index++) {
                // itemskip counts the fields already written, so appendLine puts a newline before
                // every field except the first.
                int itemskip = 0;
                StringBuffer label = new StringBuffer();
                if (!isDisplayDate) {
                    Calendar logdate = jobLogInfos[index]
                            .getGenerationDate();
                    if (logdate != null) {
                        // The entry's own Calendar is switched to the device default time zone
                        // before it is formatted with the profile date format plus HH:mm.
                        logdate.setTimeZone(TimeZone.getDefault());
                    }
                    String date = logdate == null ? " " : XgAppUtil
                            .getSpecifiedTime(
                                    XgSDiPApplication.getAppInforMgr().getProfileProps().getDateFormat()+" HH:mm"
                                    , logdate
                                            .getTime());
                    // A missing date or a null formatted result is written as a single space,
                    // which keeps the line in place.
                    date = date == null ? " " : date;
                    appendLine(label, date, itemskip);
                    ++itemskip;
                }
                if (!isDisplayJob) {
                    appendLine(label, toText(jobLogInfos[index].getProjectName()), itemskip);
                    ++itemskip;
                }
                if (!isDisplayDoc) {
                    appendLine(label, toText(jobLogInfos[index]
                            .getTargetName()), itemskip);
                    ++itemskip;
                }

                if (!isDisplayUesr) {
                    appendLine(label,
                            toText(jobLogInfos[index].getUserName()), itemskip);
                    ++itemskip;
                }

                if (!isDisplayPage) {
                    // The page count is written as a plain number with no localization.
                    appendLine(label, String.valueOf(jobLogInfos[index]
                            .getTargetCount()), itemskip);
                    ++itemskip;
                }

                if (!isDisplayResult) {
                    String statusText = toText(jobLogInfos[index]
                            .getJobStatus());

                    // A blank status becomes null, which appendLine writes as a space.
                    if (StringUtils.isBlank(statusText)) {
                        statusText = null;
                    } else {
                        // Each of the seven known status words maps to a resource string in the
                        // app language; any other word also ends up as a blank line.
                        String statusResID = null;
                        if ("complete".equals(statusText)) {
                            statusResID = "SDiP_LCD_B322";
                        } else if ("processing".equals(statusText)) {
                            statusResID = "SDiP_LCD_B318";
                        } else if ("error".equals(statusText)) {
                            statusResID = "SDiP_LCD_B319";
                        } else if ("ready".equals(statusText)) {
                            statusResID = "SDiP_LCD_B317";
                        } else if ("suspended".equals(statusText)) {
                            statusResID = "SDiP_LCD_B321";
                        } else if ("delete".equals(statusText)) {
                            statusResID = "SDiP_LCD_B323";
                        } else if ("fatal".equals(statusText)) {
                            statusResID = "SDiP_LCD_B320";
                        }
                        if (StringUtils.isNotBlank(statusResID)) {
                            statusText = XgAppUtil.getStringFromResourceIDStr(
                                    statusResID, XgSDiPApplication
                                            .getAppInforMgr().getAppLanguage());
                        } else {
                            statusText = null;
                        }
                    }

                    appendLine(label, statusText, itemskip);
                    ++itemskip;
                }

                // Each item carries only the label key, holding all selected fields as
                // newline-separated lines.
                Map<String, String> itemMap = new HashMap<String, String>(2);

                itemMap.put("label", label.toString());

                itemList.add(itemMap);
            }

            return itemList;
        } catch (Exception e) {
            // A read or formatting error becomes a job-log failure that carries only the message,
            // not the cause.
            throw new UIActionException(ExceptionType.GET_JOG_LOG_FAIL, e.getMessage());
        }

    }

    /**
     * オブジェクトを表示文字列に変換します.<br>
     *
     */
    private static String toText(Object obj) {
        // Null and any type other than Integer or String become an empty string, so a Long value,
        // for example, shows blank.
        String text = "";
        if (obj == null) {
            return text;
        } else if (obj instanceof Integer) {
            text = ((Integer) obj).toString();
        } else if (obj instanceof String) {
            text = (String) obj;
        }
        return text;
    }

    private static StringBuffer appendLine(StringBuffer buf, String line,
            int skipcnt) {
        // Null becomes a space, and a newline goes in only when skipcnt is positive: fields a, b
        // and c give "a\nb\nc".
        line = line == null ? " " : line;
        if (skipcnt > 0) {
            buf.append("\n");
        }
        buf.append(line);
        return buf;
    }

}
