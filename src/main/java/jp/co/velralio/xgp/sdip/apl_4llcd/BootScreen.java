/*
 * Shows a waiting message during boot. initialize must run first: it attaches the root frame and
 * loads the message text for the default locale. showGUI then builds and shows an alert-style
 * message dialog, and destroyGUI tears down that dialog, so it needs showGUI to have run.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Locale;

import jp.co.velralio.dsdk.simplepanel.ComponentProvider;
import jp.co.velralio.dsdk.simplepanel.Frame;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uc.UCBootScreen;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsMessageDialog;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.common.util.ResourceMapper;

/**
 * An implementation of {@link UCBootScreen}. This class is responsible to show a waiting GUI
 * in boot phase.
 * 
 */
public class BootScreen implements UCBootScreen {
    private UIPartsMessageDialog messageDialog;

    private String message;

    /**
     * {@inheritDoc}
     */
    public void initialize(XletContext xletContext) {
        ComponentProvider componentProvider = new ComponentProvider(xletContext);
        Frame rootFrame = componentProvider.getRootWindow();
        UIPartsSystem.getInstance().setRootFrame(rootFrame);
        // $$$ for multi-language resource
        String language = null;
        String country = null;
        String locale = "en_US";
        Locale localeObj = Locale.getDefault();
        //通过这个方法获得当前语言
        language = localeObj.getLanguage();
        //通过这个方法获得当前国家
        country = localeObj.getCountry();
        
        // Language ja and country JP give ja_JP; en_US is kept only if either part is null.
        if(language != null && country != null){
            locale = language + "_" + country;
        }
        ResourceMapper loader = new ResourceMapper();
        try {
            this.message = loader.getString("sdipesac", locale, "SDiP_LCD_B368");
        } catch (Exception e) {
            // If the locale-specific lookup throws, the same resource ID is read without a locale.
            this.message = loader.getString("sdipesac", "SDiP_LCD_B368");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void showGUI() {
        messageDialog = new UIPartsMessageDialog(3);
        ((UIPartsWindowImpl)messageDialog).setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);
        messageDialog.setMessage(message);
        messageDialog.setPageLabelRect(new Rect(13, 49, 30, 12));
        messageDialog.create();
        ((UIPartsWindowImpl)messageDialog).show();
    }

    /**
     * {@inheritDoc}
     */
    public void destroyGUI() {
        ((UIPartsWindowImpl)messageDialog).destroy();
    }
}
