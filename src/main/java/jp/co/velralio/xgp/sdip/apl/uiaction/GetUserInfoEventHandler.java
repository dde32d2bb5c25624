/*
 * Builds the paged list of account details for the logged-in user: the name, the current points,
 * the point limit when a quota applies, and restriction text wrapped over several rows. doAction
 * gets two-column caption/value rows from loadInfoRows and reads the page size and requested page
 * from the component's attributes. It then cuts one page out with pageItems, and on onInit or
 * onRepaint it also reports the total page count. Each row becomes a single label that joins
 * caption and value with a newline. Nothing is cached, so every page request rebuilds all rows
 * from the session.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * ユーザ情報取得イベントハンドラ.
 */
public class GetUserInfoEventHandler implements UIActionHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionResult doAction(String actionId, String componentId,
            String eventName, Document screen, Map params)
            throws UIActionException, ACLException {
        // A null row list means the session has no user info, and the handler then returns null
        // with no items and no page count.
        List<String[]> infoRows = null;
        if ((infoRows = this.loadInfoRows(
                XgSDiPApplication.getAppInforMgr().getCurrentLanguage(),
                componentId)) == null) {
            return null;
        }

        int totalItemNum = infoRows.size();
        int currentPageNum = 0;
        // Page 0 and six items per page apply when the component lacks these attributes or the
        // framework lookup throws UIFrameworkException.
        int viewableItemNum = 6;

        try {
            String[] getAttr = { "viewableItemNum","nextPage"};
            Map<String, String> atts = ScreenManager.getUIFramework()
                    .getComponentInfo(componentId, getAttr);
            String viewableItemNumStr = atts.get("viewableItemNum");
            if (null != viewableItemNumStr) {
                // A non-numeric value throws NumberFormatException, which the catch below does not
                // cover.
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
        itemList = GetUserInfoEventHandler.pageItems(infoRows, currentPageNum, viewableItemNum);

        // In some initialize cases, should set totalPage number.
        Map<String, String> modifyingMap = null;
        if ("onInit".equals(eventName) || "onRepaint".equals(eventName)) {
            modifyingMap = new HashMap<String, String>();
            // Float division rounded up gives the page count: 13 rows at 6 per page give 3 pages.
            // Zero rows give 0, which is raised to 1 below, so at least one page is reported.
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
     * ユーザ情報の表示行を作成します.<br>
     *
     */
    private static List<String[]> loadInfoRows(Language lang,String componentId) {
        List<String[]> rows = null;
        
        UserInfo userinfo = IcelandManager.getPanelSession().getUserInfo();
        
        if (userinfo != null) {
            rows = new ArrayList<String[]>();
            String locale = lang.getLocale();

            String user = userinfo.getAttribute("user");
            if (null == user) {
                user = "";
            }

            // The name row is added only for a non-empty user name.
            if (!"".equals(user)) {
                rows.add(new String[] {
                        XgAppUtil.getStringFromResourceIDStr(
                                "SDiP_LCD_B9", locale)
                                + ":", user });
            }

            NumberFormat nf = IcelandUtil.getFormatter();
            // The current-points row is added whenever user info exists, even when the name row
            // was skipped; the value is rounded and then formatted with the shared formatter.
            double minimum = IcelandUtil.doubleValue(userinfo.getAttribute("user.pointnow"));
            rows.add(new String[] {
                    XgAppUtil.getStringFromResourceIDStr(
                            "RIS_SD_LCD_18", locale)
                            + ":",
                    nf.format(IcelandUtil.round(minimum)) });

            // The limit row appears only when user.quota is exactly the string true.
            if ("true".equals(userinfo
                    .getAttribute("user.quota"))) {
                double maximum = IcelandUtil
                        .doubleValue(userinfo.getAttribute("user.pointlimit"));
                rows.add(new String[] {
                        XgAppUtil.getStringFromResourceIDStr(
                                "RIS_SD_LCD_18_2", locale) + ":",
                        nf.format(IcelandUtil.round(maximum)) });
            }
            String restriction = IcelandUtil.getRestrictionString(userinfo,
                    locale);
            if (restriction != null) {
                // Font size and value column width drive the wrapping of the restriction text; F16
                // and 400 are kept when the lookup fails or returns nothing.
                String fontSize="F16";
                try {
                    fontSize=ScreenManager.getUIFramework().getComponentInfo(componentId,"fontSize");
                } catch (UIFrameworkException e){
                    
                }
                int valueWidth=400;
                try {
                    String valueWidthStr=ScreenManager.getUIFramework().getComponentInfo(componentId,"itemCellWidths");
                    if (null!=valueWidthStr){
                        // itemCellWidths is a comma-separated list whose second entry is the value
                        // column width, so "120,400" gives 400; with fewer than two entries the
                        // default stays.
                        String[] valueWidthStrArray=StringUtils.split(valueWidthStr,',');
                        if (valueWidthStrArray.length > 1) {
                            valueWidthStr=valueWidthStrArray[1];
                            valueWidth=Integer.parseInt(valueWidthStr);
                        }
                    }
                } catch (UIFrameworkException e){
                    
                }
                
                // The restriction text is turned into an array of display lines using that width
                // and font size.
                String[] lines = IcelandUtil.formatAsArray(
                        restriction, "",valueWidth,fontSize);

                for (int i = 0; i < lines.length; i++) {
                    // Only the first line carries the restriction caption; later lines get a
                    // single-space caption so they read as continuation rows.
                    if (i == 0) {
                        rows.add(new String[] {
                                XgAppUtil
                                        .getStringFromResourceIDStr(
                                                "RIS_SD_LCD_19", locale)
                                        + ":", lines[i] });
                    } else {
                        rows.add(new String[] { " ", lines[i] });
                    }
                }
            }
        }
        return rows;
    }

    
    private static List<Map<String, String>> pageItems(List<String[]> allElements, int page,
            int PageCnt) throws UIActionException {
        // eBase is the first row of the requested page: page 2 with 6 per page starts at row 12.
        int eBase = page * PageCnt;
        // A start beyond the row count is rejected, but a start equal to it passes and yields an
        // empty page.
        if(allElements.size()<eBase){
            throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
        
        // cnt is a full page or the remainder: 14 rows starting at row 12 leave 2.
        int cnt = (allElements.size() - eBase) > PageCnt ? Integer
                .valueOf(PageCnt) : allElements.size() - eBase;
        try{
            for (int index = eBase; index < eBase + cnt; index++) {
                String label[] = allElements.get(index);
                StringBuffer labelbuf = new StringBuffer();
                // The caption and the value become one label split by a newline, so each page item
                // shows two lines.
                labelbuf.append(label[0]).append("\n").append(label[1]);
                Map<String, String> itemMap = new HashMap<String, String>(2);
                itemMap.put("label", labelbuf.toString());
                itemList.add(itemMap);
            }
        } catch (Exception e) {
            // Any failure while building labels, such as a row with fewer than two entries, is
            // reported as an unexpected-exception UIActionException.
            throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        
        return itemList;
    }
    
}
