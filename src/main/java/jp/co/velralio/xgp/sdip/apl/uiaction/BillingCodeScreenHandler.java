/*
 * Drives the billing code and matter code selection screens: doAction reads the screen type from
 * the third parameter and routes by action id and widget id. Initialisation fills localized
 * labels, the previously chosen code and the recent-code history. Search builds a paged query for
 * the connector and turns the returned codes into item maps. Selection changes toggle the OK
 * button when a code is required, Back stores the chosen matter code and returns to the billing
 * screen, and Cancel clears all stored codes. Selected codes and histories are read and written
 * through the shared BillingCodeInfo instance, so matter codes are only listed or searched under
 * the billing code selected there.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.account.BillingCode;
import com.velralio.iceland.embedded.api.account.BillingCodeSearchResult;
import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandConnector;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandConnectorImpl;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenDataParser;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

/**
 * Handles UI actions of the billing code and matter code selection screens.
 */
public class BillingCodeScreenHandler implements UIActionHandler2 {
    /**
     * Connector used for code searches; the constructor installs an IcelandConnectorImpl and the
     * setter lets any other IcelandConnector replace it.
     */
    private IcelandConnector icelandConnector;

    public BillingCodeScreenHandler() {
        setIcelandConnectorInstance(new IcelandConnectorImpl());
    }

    public void setIcelandConnectorInstance(IcelandConnector icelandConnector) {
        this.icelandConnector = icelandConnector;
    }

    /**
     * Returns a UIActionResult only for onInit, for code-selector search and for selection-change
     * events; Back, Cancel, unknown actions and a short parameter list all yield null.
     */
    public ActionResult doAction(String screenId, String widgetId, String actionId,
                                 Document document, List params) throws UIActionException, ACLException {

        // At least three parameters are needed because the screen type is read from index 2; with
        // fewer, the call is logged and ignored.
        if (params.size() < 3) {
            SystemLogUtils.writeSystemLog("error", this
                    .getClass().getName(), "doAction",
                    "The number of parameters is not enough."
                            + " Required number is " + 3 + "." + " [screenId : "
                            + screenId + "]" + " [partId : " + widgetId + "]"
                            + " [actionId : " + actionId + "]",
                    0, 0, "sdipesac");
            return null;
        }

        // Only "billingCode" and "matterCode" are handled below; for onInit, any other value gives
        // an empty attribute map and an empty item list.
        String screenType = (String) params.get(2);

        if ("onInit".equals(actionId)) {
            UIActionResult result = new UIActionResult();
            Map resultMap = new HashMap();
            List searchResultItems = new ArrayList();
            Map modifyingAttributes = new HashMap();

            // labelResource is the prefix placed before a code inside the brackets of each item
            // label, matching the format built in toItemMaps.
            String locale = BillingCodeInfo.getInstance().getLanguage().getLocale();
            //get id label resource
            String labelResource = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B592",
                    BillingCodeInfo.getInstance().getLanguage().getLocale());

            // The billing screen sets no __BACK_BUTTON_ID__ label, unlike the matter branch; both
            // branches share the cancel, OK and code-selector resources.
            if ("billingCode".equals(screenType)) {
                //set labels
                modifyingAttributes.put("__SCREEN_TITLE_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B583", locale));
                modifyingAttributes.put("__MESSAGE_LABAL_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B584", locale));
                modifyingAttributes.put("__CANCEL_BUTTON_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B12", locale));
                modifyingAttributes.put("__OK_BUTTON_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B16", locale));
                //set code selector labels through resource text
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".searchLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B587", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".nameLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B585", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".codeLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B586", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".viewAllLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B588", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".recentLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B589", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".resetLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B591", locale));
                //SDiP_LCD_B590 is the common label that used as code selector selected label
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".selectedLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B590", locale));

                // Set default selected item if it exists
                String selectedBillingCode = BillingCodeInfo.getInstance().getSelectedBillingCode();
                // A stored code that is null or empty leaves no preselection. The id and code
                // entries both hold the code; with name "Legal" and code "A1" the label reads
                // "Legal [" + labelResource + "A1]".
                if (selectedBillingCode != null && !"".equals(selectedBillingCode)) {
                    resultMap.put("selectedItemId", selectedBillingCode);
                    resultMap.put("selectedItemCode", selectedBillingCode);
                    String selectedBillingName = BillingCodeInfo.getInstance().getSelectedBillingName();
                    resultMap.put("selectedItemName", selectedBillingName);
                    resultMap.put("selectedItemLabel", selectedBillingName +
                            " [" + labelResource + selectedBillingCode + "]");
                }

                //set recent codes to ItemMap
                List recentCodes = BillingCodeInfo.getInstance().getBillingCodeHistory();
                // Billing history entries go straight to toItemMaps, so each one must be a
                // BillingCode.
                searchResultItems = toItemMaps(recentCodes);
            } else if ("matterCode".equals(screenType)) {
                //set labels
                modifyingAttributes.put("__SCREEN_TITLE_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B593", locale));
                modifyingAttributes.put("__MESSAGE_LABAL_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B594", locale));
                modifyingAttributes.put("__CANCEL_BUTTON_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B12", locale));
                modifyingAttributes.put("__OK_BUTTON_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B16", locale));
                modifyingAttributes.put("__BACK_BUTTON_ID__" + ".label", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B35", locale));

                //set code selector labels through resource text
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".searchLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B587", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".nameLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B585", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".codeLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B586", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".viewAllLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B588", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".recentLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B589", locale));
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".resetLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B591", locale));
                //SDiP_LCD_B590 is the common label that used as code selector selected label
                modifyingAttributes.put("__CODE_SELECTOR_ID__" + ".selectedLabel", XgAppUtil
                        .getStringFromResourceIDStr("SDiP_LCD_B590", locale));

                // Set default selected item if it exists
                String selectedMatterCode = BillingCodeInfo.getInstance().getSelectedMatterCode();
                // Same preselection rule as the billing branch, using the stored matter code and
                // name instead.
                if (selectedMatterCode != null && !"".equals(selectedMatterCode)) {
                    resultMap.put("selectedItemId", selectedMatterCode);
                    resultMap.put("selectedItemCode", selectedMatterCode);
                    String selectedMatterName = BillingCodeInfo.getInstance().getSelectedMatterName();
                    resultMap.put("selectedItemName", selectedMatterName);
                    resultMap.put("selectedItemLabel", selectedMatterName +
                            " [" + labelResource + selectedMatterCode + "]");
                }

                //set recent matter codes of the selected billing code to ItemMap
                List matterCodes = BillingCodeInfo.getInstance().getMatterCodeHistory();
                String parentCode = BillingCodeInfo.getInstance().getSelectedBillingCode();
                // Matter history entries are maps that pair a billingCode with a matterCode. Only
                // entries whose billing code equals the currently selected one are shown, and none
                // are shown when no billing code is selected.
                searchResultItems = toItemMaps(filterMatterCodes(matterCodes, parentCode));
            }

            // onInit always labels its list as recent items; searchBillingCodes leaves
            // resultItemType unset on success and sets "searchFailed" on error.
            resultMap.put("searchResultItems", searchResultItems);
            // indicate the type of items.
            resultMap.put("resultItemType", "recent");
            result.setModifyingAttributes(modifyingAttributes);
            result.setResult(resultMap);
            return result;
        } else if ("onSearch".equals(actionId) && "__CODE_SELECTOR_ID__".equals(widgetId)) {
            return searchBillingCodes(screenType, document);
        } else if ("onSelectStatusChanged".equals(actionId) && "__CODE_SELECTOR_ID__".equals(widgetId)) {
            //ok button shall be enabled only when an item is selected
            UIActionResult result = new UIActionResult();

            //get selected matter code/billing code value
            Map props = ScreenDataParser.getProperties(document);
            // The selected code comes from the screen document's properties; a null or empty value
            // means nothing is selected.
            String itemId = (String) props.get("selectedItemCode");

            Map modifyingAttributes = new HashMap();
            HashMap okModifyAttrib = new HashMap();

            //set ok button Property.

            Map billingCodeSetting = BillingCodeInfo.getInstance().getBillingCodeSettings();
            // The OK button is only changed when the setting for the current screen type marks the
            // code as required; otherwise its enabled state is left as it was. The evaluated
            // setting is cast to Boolean, so the map must hold a Boolean under that key.
            if (("billingCode".equals(screenType) &&
                    ((Boolean) billingCodeSetting.get("isRequiredBillinCode")).booleanValue()) ||
                    ("matterCode".equals(screenType) &&
                            ((Boolean) billingCodeSetting.get("isRequiredMatterCode")).booleanValue())) {
                if (itemId == null || "".equals(itemId)) {
                    modifyingAttributes.put("__OK_BUTTON_ID__" + ".enabled", Boolean.FALSE.toString());
                } else {
                    modifyingAttributes.put("__OK_BUTTON_ID__" + ".enabled", Boolean.TRUE.toString());
                }
            }

            modifyingAttributes.put("__OK_BUTTON_ID__", okModifyAttrib);
            result.setModifyingAttributes(modifyingAttributes);
            return result;
        } else if ("onClick".equals(actionId) && "__BACK_BUTTON_ID__".equals(widgetId)) {
            // Back button of the matter code screen
            Map props = ScreenDataParser.getProperties(document);
            // Whatever the screen holds, including null, overwrites the stored matter code and
            // name before returning to the billing screen.
            String selectedItemCode = (String) props.get("selectedItemCode");
            BillingCodeInfo.getInstance().setSelectedMatterCode(selectedItemCode);
            //save Matter code name to local cache;
            String selectItemName = (String) props.get("selectedItemName");
            BillingCodeInfo.getInstance().setSelectedMatterName(selectItemName);
            BillingCodeScreen.changeScreen("BillingCodeScreen");
        } else if ("onClick".equals(actionId) && "__CANCEL_BUTTON_ID__".equals(widgetId)) {
            cancel();
        }

        return null;
    }

    /**
     * Clears every stored billing and matter selection, switches the language back to the one the
     * application started with, then shows the authentication screen.
     */
    public static void cancel() {
        BillingCodeInfo.getInstance().clearAll();
        // restore the startup application language
        XgAppUtil.changeAppLanguage(XGPSystem.getStartupAppLanguage().getLocale());
        AuthScreen.changeScreen(false);
    }

    /**
     * Builds the connector query from the search event and fetches several viewable pages at once.
     * It always returns a result map: on any failure the list is empty, the total is 0 and
     * resultItemType is "searchFailed", after an error dialog has been shown.
     */
    private ActionResult searchBillingCodes(String screenType, Document document) {
        UIActionResult result = new UIActionResult();
        List searchResultItems = new ArrayList();
        int totalCount = 0;
        //get properties from search event
        Map props = ScreenDataParser.getProperties(document);
        String searchType = (String) props.get("searchTarget");
        String searchString = (String) props.get("searchText");
        // These values are parsed outside the try block, so a missing or non-numeric value throws
        // NumberFormatException to the caller instead of producing the searchFailed result.
        int nextPage = Integer.parseInt((String) props.get("nextPage"));
        int viewableItemNum = Integer.parseInt((String) props.get("viewableItemNum"));
        boolean isSearchFailed = false;
        try {
            //get parent code for matter code
            String parentCode = BillingCodeInfo.getInstance().getSelectedBillingCode();
            BillingCodeInfo.getInstance().getSelectedBillingName();
            Map params = new HashMap();
            // A searchTarget other than "code" or "name" adds no filter_type entry.
            if ("code".equals(searchType)) {
                params.put("filter_type", "code");
            } else if ("name".equals(searchType)) {
                params.put("filter_type", "label");
            }

            params.put("filter", searchString);
            //get max number of pages fetched at once
            int pageMaxNum = (int) GCAdapter.getLongWithFullId("XG-SDiP_Application.billingCode.searchPageNum", 10L);
            int searchOffset = 0;
            // With pageMaxNum 10 and viewableItemNum 5, page 1 gives offset 0 and page 7 gives
            // (7-1)*5 = 30. Page 20, a multiple of 10, gives 20*5 - 5*10 = 50, so the block
            // fetched then covers pages 11 to 20 instead of starting at page 20.
            if (nextPage == 1) {
                searchOffset = 0;
            } else {
                //special case when the requested page is a multiple of the page count
                if (nextPage % pageMaxNum == 0) {
                    searchOffset = nextPage * viewableItemNum - viewableItemNum * pageMaxNum;
                } else {
                    searchOffset = (nextPage - 1) * viewableItemNum;
                }
            }
            // Each request asks for viewableItemNum * pageMaxNum items, which is 50 in the example
            // above.
            params.put("offset", String.valueOf(searchOffset));
            //total list size is pageSize*itemNumPerPage
            params.put("number", String.valueOf(viewableItemNum * pageMaxNum));
            //set billing/matter mode
            if ("billingCode".equals(screenType)) {
                params.put("mode", "BILLING_CODE");
            } else if ("matterCode".equals(screenType)) {
                //matter codes are searched under the selected billing code
                params.put("mode", "MATTER_CODE");
                // parentCode is passed as it is, so it may be null or empty when no billing code
                // is selected.
                params.put("parent", parentCode);
            }
            BillingCodeSearchResult billingCodeSearchResult = icelandConnector.searchBillingCodes(params);
            List rawList = billingCodeSearchResult.getCodes();

            searchResultItems = toItemMaps(rawList);
            // The total comes from the connector and does not depend on how many items this block
            // returned.
            totalCount = billingCodeSearchResult.getTotalRecord();
        } catch (Throwable e) {
            isSearchFailed = true;
            DialogUtils.closeProcessingDialog();
            // Search failed scenario
            DialogUtils.showErrorDialog(XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B596",
                    BillingCodeInfo.getInstance().getLanguage().getLocale()));
        }
        Map resultMap = new HashMap();
        resultMap.put("searchResultItems", searchResultItems);
        resultMap.put("searchResultTotalCount", new Integer(totalCount));
        if (isSearchFailed) {
            //set type to notify page there was error occurred.
            resultMap.put("resultItemType", "searchFailed");
        }
        result.setResult(resultMap);
        return result;
    }

    /**
     * Turns BillingCode objects into the item maps the code selector uses: id and code both hold
     * the code, name holds the label, and label combines them as name [prefix code]. The list must
     * be non-null and contain only BillingCode instances, or the cast fails.
     */
    private List toItemMaps(List list) {
        List itemMaps = new ArrayList();
        //get id label resource
        String labelResource = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B592",
                BillingCodeInfo.getInstance().getLanguage().getLocale());
        for (Iterator itr = list.iterator(); itr.hasNext(); ) {
            Map item;
            BillingCode billingCode = (BillingCode) itr.next();
            item = new HashMap();
            item.put("id", billingCode.getCode());
            item.put("code", billingCode.getCode());
            item.put("name", billingCode.getLabel());
            item.put("label", billingCode.getLabel() + " [" + labelResource + billingCode.getCode() + "]");
            itemMaps.add(item);
        }
        return itemMaps;
    }

    /**
     * Returns the matter codes of history entries whose billingCode matches parentCode, in history
     * order and keeping duplicates; entries without a matterCode are skipped. A null or empty
     * parentCode returns an empty list without reading the history. Each entry must hold a
     * non-null billingCode, because its code is read unguarded.
     */
    private static List filterMatterCodes(List matterCodes,
                                          String parentCode) {
        List result = new ArrayList();
        if (parentCode == null || "".equals(parentCode)) {
            return result;
        }
        for (Iterator itr = matterCodes.iterator(); itr.hasNext(); ) {
            Map item = (Map) itr.next();
            BillingCode parent = (BillingCode) item.get("billingCode");
            if (parentCode.equals(parent.getCode())) {
                BillingCode matterCode = (BillingCode) item.get("matterCode");
                if (matterCode != null) {
                    result.add(matterCode);
                }
            }
        }
        return result;
    }
}
