/*
 * Holds one lazily created shared instance with login parameters, user info, language,
 * billing-code settings, billing-code and matter-code histories, the chosen billing and matter
 * codes with their names, and a flag for whether the code screen is showing. Callers fill it
 * through setters and read it back through getters, and clearAll returns every field to its
 * initial value. The setters keep the caller's collections by reference, so the clear methods
 * empty those same Map and List objects before dropping them.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.UserInfo;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.util.Language;

/**
 * 課金情報管理クラス
 * 
 */
public class BillingCodeInfo {

    public static final String LOGIN_PARAM_BILLINGCODE_SHOWED = "billingCodeShowed";

	/**
	 * Created on the first getInstance() call and reused afterwards; clearAll resets its contents
	 * but never replaces the instance.
	 */
	private static BillingCodeInfo instance = null;

    private Map loginParams = null;
    private UserInfo userInfo = null;
    private Language language = null;
    private Map billingCodeSettings = null;
    private List billingCodeHistory = null;
    private List matterCodeHistory = null;
    private String selectedBillingCode = null;
    private String selectedBillingName = null;
    private String selectedMatterCode = null;
    private String selectedMatterName = null;
    private boolean codeScreenShowing = false;
    
    private BillingCodeInfo() {}
    
    public static BillingCodeInfo getInstance() {
        if (instance == null) {
            instance = new BillingCodeInfo();
        }
        return instance;
    }

    /**
     * Collections are emptied through their clear methods, while userInfo and language are only
     * set to null. A second call does nothing more, because each clear method skips fields that
     * are already null.
     */
    public void clearAll() {
    	clearLoginParams();
    	userInfo = null;
    	language = null;
    	clearBillingCodeSettings();
    	clearBillingCodeHistory();
    	clearMatterCodeHistory();
        selectedBillingCode = null;
        selectedBillingName = null;
        selectedMatterCode = null;
        selectedMatterName = null;
        codeScreenShowing = false;
    }

    public void setLoginParams(Map loginParams) {
        this.loginParams = loginParams;
    }
    
    public Map getLoginParams() {
        return this.loginParams;
    }
    
    /**
     * Does nothing when no map is stored; otherwise it empties the very map passed to
     * setLoginParams, so any other holder of that map sees it empty too.
     */
    public void clearLoginParams() {
    	if (loginParams != null) {
	    	loginParams.clear();
	    	loginParams = null;
    	}
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
    
    public Language getLanguage() {
        return this.language;
    }

    public void setBillingCodeSettings(Map billingCodeSettings) {
        this.billingCodeSettings = billingCodeSettings;
    }
    
    public Map getBillingCodeSettings() {
        return this.billingCodeSettings;
    }
    
    /**
     * Same pattern as clearLoginParams, applied to the settings map.
     */
    public void clearBillingCodeSettings() {
    	if (billingCodeSettings != null) {
    		billingCodeSettings.clear();
    		billingCodeSettings = null;
    	}
    }

    public void setBillingCodeHistory(List billingCodeHistory) {
        this.billingCodeHistory = billingCodeHistory;
    }
    
    public List getBillingCodeHistory() {
        return this.billingCodeHistory;
    }
    
    /**
     * Same pattern, emptying the list that was passed to setBillingCodeHistory.
     */
    public void clearBillingCodeHistory() {
    	if (billingCodeHistory != null) {
    		billingCodeHistory.clear();
    		billingCodeHistory = null;
    	}
    }

    public void setMatterCodeHistory(List matterCodeHistory) {
        this.matterCodeHistory = matterCodeHistory;
    }
    
    public List getMatterCodeHistory() {
        return this.matterCodeHistory;
    }
    
    /**
     * Same pattern, emptying the list that was passed to setMatterCodeHistory.
     */
    public void clearMatterCodeHistory() {
    	if (matterCodeHistory != null) {
    		matterCodeHistory.clear();
    		matterCodeHistory = null;
    	}
    }

    public void setSelectedBillingCode(String selectedBillingCode) {
        this.selectedBillingCode = selectedBillingCode;
    }
    
    public String getSelectedBillingCode() {
        return this.selectedBillingCode;
    }

    public void setSelectedBillingName(String billingName) {
        this.selectedBillingName = billingName;
    }
    
    public String getSelectedBillingName() {
        return this.selectedBillingName;
    }

    public void setSelectedMatterCode(String selectedMatterCode) {
        this.selectedMatterCode = selectedMatterCode;
    }
    
    public String getSelectedMatterCode() {
        return this.selectedMatterCode;
    }

    public void setSelectedMatterName(String selectedMatterName) {
        this.selectedMatterName = selectedMatterName;
    }
    
    public String getSelectedMatterName() {
        return this.selectedMatterName;
    }

    /**
     * A stored flag only; in this class it changes only through setCodeScreenShowing, and clearAll
     * resets it to false.
     */
    public boolean isCodeScreenShowing() {
        return this.codeScreenShowing;
    }
    
    public void setCodeScreenShowing(boolean codeScreenShowing) {
        this.codeScreenShowing = codeScreenShowing;
    }
}
