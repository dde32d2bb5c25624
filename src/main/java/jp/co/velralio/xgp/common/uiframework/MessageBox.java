/*
 * Builds and shows a modal OK/Cancel message dialog on the current screen. Layout values such as
 * positions, sizes, fonts, icon and shapes come from a static Properties. That Properties is
 * loaded once, when the class is initialized, from a resource bundle for the current panel size,
 * falling back to a common bundle. show() gets the UIParts factory from the current screen's
 * context and creates the dialog. It then adds an image, a label holding the message, and OK and
 * Cancel buttons, and finally creates and shows the dialog. setMessage must come before show().
 * The two listeners are read only when a button is clicked, and after the listener runs the click
 * destroys the dialog.
 */
package jp.co.velralio.xgp.common.uiframework;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.util.CommonUtil;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsImageImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelArea;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsDialog;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * <p>Description: メッセージ出力ダイアログのクラス</p>
 */
public class MessageBox
{
    /**
     * Null until show() runs. If a later build step fails, it still holds the partly built dialog,
     * which is never created or shown.
     */
    UIPartsDialog dialog;
    private ActionListener okListener;
    private ActionListener cancelListener;
 // 各画面サイズのMessageBox.Propertiesロード
    private static Properties properties = loadProperties();

    /**
     * Captured at each show() call, so the factory used belongs to the screen that is current at
     * that moment.
     */
    private ScreenContext screenContext;
    /**
     * Subtracted from each child's absolute x/y in the properties to get coordinates relative to
     * the dialog. For example, image.x=100 with relative.x=20 gives x "80".
     */
    private int relativeX;
    private int relativeY;
    /**
     * Defaults to "", so a dialog shown without setMessage has an empty label.
     */
    private String message = "";
    
    /**
     * コンストラクタ
     * @param window 親Windowを指定
     */
    public MessageBox(Window window)
    {
        
    }
    
    /**
     * OKButton用のActionListenerを設定します。
     * @param listener OKButton用のActionListener
     */
    public void setOKActionListener(ActionListener listener)
    {
        // May be null; the OK button then only closes the dialog. It is read at click time, so
        // setting it after show() still takes effect.
        this.okListener = listener;
    }

    /**
     * CancelButton用のActionListenerを設定します。
     * @param listener CancelButton用のActionListener
     */
    public void setCancelActionListener(ActionListener listener)
    {
        // May be null; the Cancel button then only closes the dialog. It is read at click time,
        // like the OK listener.
        this.cancelListener = listener;
    }

    /**
     *　 表示するメッセージを設定する
     * @param message 表示するメッセージ
     */
    public void setMessage(String message)
    {
        // Read only inside show(), so changing it after the dialog is shown does not update the
        // label.
        this.message = message;
    }

    /**
     *　MessageBoxを表示する
     */
    public void show()
    {
        // Each call builds a new dialog and overwrites the dialog field.
        screenContext = ScreenManager.getInstance().getCurrentScreen().getScreenContext();
        //ダイアログを生成
        try {
            // The result is also cast to UIParts and UIPartsWindowContainer later, so the
            // configured window class must implement all three types.
            dialog = (UIPartsDialog)screenContext.getUIPartsFactory().createWindow(UIFrameworkConstants.UIPARTS_TYPE_DIALOG);
            dialog.setModal(true);
            
            // Properties.getProperty returns null for a missing key, so these attribute maps can
            // carry null values.
            Map dialogAttribute = new HashMap();
            dialogAttribute.put("x", properties.getProperty("dialog.x"));
            dialogAttribute.put("y", properties.getProperty("dialog.y"));
            dialogAttribute.put("width", properties.getProperty("dialog.width"));
            dialogAttribute.put("height", properties.getProperty("dialog.height"));
            dialogAttribute.put("appearance", properties.getProperty("dialog.appearance"));


            // Parsing the offsets here makes a missing or non-numeric relative.x/relative.y
            // surface as the "Create the Dialog fail" exception, because Integer.parseInt(null)
            // throws NumberFormatException.
            try{
                relativeX = Integer.parseInt(properties.getProperty("relative.x"));
                relativeY = Integer.parseInt(properties.getProperty("relative.y"));
                ((UIParts)dialog).setAttributes(dialogAttribute);
            } catch (Exception e) {
                // Only the message text is kept; the original exception is not chained.
                throw new UIFrameworkException("Create the Dialog fail:" + e.getMessage());
            }

            
            
            //アイコンを設定
            UIPartsImageImpl image = (UIPartsImageImpl)screenContext.getUIPartsFactory().createComponentList(UIFrameworkConstants.UIPARTS_TYPE_IMAGE);
            try {
                Map imageAttribute = new HashMap();
                // Width and height are passed through as given; only x and y are shifted by the
                // offsets.
                imageAttribute.put("x", String.valueOf(Integer.parseInt(properties.getProperty("image.x")) - relativeX));
                imageAttribute.put("y", String.valueOf(Integer.parseInt(properties.getProperty("image.y")) - relativeY));
                imageAttribute.put("width", properties.getProperty("image.width"));
                imageAttribute.put("height", properties.getProperty("image.height"));
                imageAttribute.put("icon", properties.getProperty("image.icon"));
                image.setAttributes(imageAttribute);
            } catch (Exception e) {
                throw new UIFrameworkException("Create the Image fail:" + e.getMessage());
            }
            //imageをダイアログにセットします。
            ((UIPartsWindowContainer)dialog).add(image);
            //Labelを設定
            UIPartsLabelArea label = (UIPartsLabelArea)screenContext.getUIPartsFactory().createComponentList(UIFrameworkConstants.UIPARTS_TYPE_LABEL_AREA);
            try {
                Map labelAttribute = new HashMap();
                labelAttribute.put("x", String.valueOf(Integer.parseInt(properties.getProperty("labelArea.x")) - relativeX));
                labelAttribute.put("y", String.valueOf(Integer.parseInt(properties.getProperty("labelArea.y")) - relativeY));
                labelAttribute.put("width", properties.getProperty("labelArea.width"));
                labelAttribute.put("height", properties.getProperty("labelArea.height"));
                // The label text is the message; a null message set by setMessage(null) is put
                // into the map as is.
                labelAttribute.put("label", message);
                // The multibyte-language check selects font.multibyte over font. The same choice
                // is repeated for both buttons.
                if (ScreenManager.getInstance().isMultiByteLaguage())
                {
                    labelAttribute.put("fontSize", properties.getProperty("font.multibyte"));
                }
                else
                {
                    labelAttribute.put("fontSize", properties.getProperty("font"));
                }
                labelAttribute.put("backColor", properties.getProperty("labelArea.backColor"));
                labelAttribute.put("verticalAlign", properties.getProperty("labelArea.verticalAlign"));
                ((UIParts)label).setAttributes(labelAttribute);
            } catch (Exception e) {
                throw new UIFrameworkException("Create the Label fail:" + e.getMessage());
            }
            //Labelをダイアログにセットします。
            ((UIPartsWindowContainer)dialog).add(label);

            // Each step adds its part only after its attributes are set. A failure stops the
            // build, and later parts are never created.
            UIPartsButton okButton = (UIPartsButton)screenContext.getUIPartsFactory().createComponentList(UIFrameworkConstants.UIPARTS_TYPE_BUTTON);
            try {
                Map okButtonAttribute = new HashMap();
                okButtonAttribute.put("x", String.valueOf(Integer.parseInt(properties.getProperty("okButton.x")) - relativeX));
                okButtonAttribute.put("y", String.valueOf(Integer.parseInt(properties.getProperty("okButton.y")) - relativeY));
                okButtonAttribute.put("width", properties.getProperty("okButton.width"));
                okButtonAttribute.put("height", properties.getProperty("okButton.height"));
                okButtonAttribute.put("shape", properties.getProperty("okButton.shape"));
                // The button caption comes from the resource id, not from the properties file.
                okButtonAttribute.put("label", CommonUtil.getStringFromResourceId("SDiP_LCD_B16"));
                if (ScreenManager.getInstance().isMultiByteLaguage())
                {
                    okButtonAttribute.put("fontSize", properties.getProperty("font.multibyte"));
                }
                else
                {
                    okButtonAttribute.put("fontSize", properties.getProperty("font"));
                }
                ((UIParts)okButton).setAttributes(okButtonAttribute);
                // The wrapper is added, not okListener itself, so the dialog is destroyed after
                // the callback whether or not a listener was set.
                okButton.addActionListener(new OkActionListener());
            } catch (Exception e) {
                throw new UIFrameworkException("Create the OKButton fail:" + e.getMessage());
            }
            //okButtonをダイアログにセットします。
            ((UIPartsWindowContainer)dialog).add(okButton);

            UIPartsButton cancelButton = (UIPartsButton)screenContext.getUIPartsFactory().createComponentList(UIFrameworkConstants.UIPARTS_TYPE_BUTTON);
            try {
                Map cancelButtonAttribute = new HashMap();
                cancelButtonAttribute.put("x", String.valueOf(Integer.parseInt(properties.getProperty("cancelButton.x")) - relativeX));
                cancelButtonAttribute.put("y", String.valueOf(Integer.parseInt(properties.getProperty("cancelButton.y")) - relativeY));
                cancelButtonAttribute.put("width", properties.getProperty("cancelButton.width"));
                cancelButtonAttribute.put("height", properties.getProperty("cancelButton.height"));
                cancelButtonAttribute.put("shape", properties.getProperty("cancelButton.shape")); 
                cancelButtonAttribute.put("label", CommonUtil.getStringFromResourceId("SDiP_LCD_B12"));
                if (ScreenManager.getInstance().isMultiByteLaguage())
                {
                    cancelButtonAttribute.put("fontSize", properties.getProperty("font.multibyte"));
                }
                else
                {
                    cancelButtonAttribute.put("fontSize", properties.getProperty("font"));
                }
                ((UIParts)cancelButton).setAttributes(cancelButtonAttribute);
                // Wraps cancelListener the same way the OK button wraps okListener.
                cancelButton.addActionListener(new CancelActionListener());
            } catch (Exception e) {
                throw new UIFrameworkException("Create the cancelButton fail:" + e.getMessage());
            }
            //cancelButtonをダイアログにセットします。
            ((UIPartsWindowContainer)dialog).add(cancelButton);
        } catch (UIFrameworkException e1) {
            // A build failure is printed and the dialog is neither created nor shown.
            e1.printStackTrace();
            // Only UIFrameworkException is caught here; other runtime exceptions, such as a
            // ClassCastException from the casts, leave show() instead.
            return;
        }

        
        ((UIPartsWindowContainer)dialog).create();
        ((UIPartsWindowContainer)dialog).show();
    }
    
    /**
     * Runs once, from the static field initializer. A panel size of null produces the name
     * "messagebox_null", which normally falls back to "messagebox".
     */
    private static Properties loadProperties() {
        String panelSize = System.getProperty(UIFrameworkConstants.SYSTEM_PANEL_SIZE);
        
        // 画面サイズ別のリソースを優先し、存在しない場合は共通の"messagebox"を使う
        ResourceBundle bundle = null;
        String resourcePath = null;
        try
        {
            // For a panel size value P, the bundle tried first is "messagebox_P".
            resourcePath = "messagebox_" + panelSize;
            bundle = ResourceBundle.getBundle(resourcePath);
        }
        catch (MissingResourceException mre)
        {
            resourcePath = "messagebox";
            // If this fallback is also missing, the MissingResourceException escapes the catch
            // block, so class initialization fails with ExceptionInInitializerError.
            bundle = ResourceBundle.getBundle(resourcePath);
        }
        catch(Exception e)
        {
            // For any other failure the bundle stays null; getKeys then throws inside the next
            // try, and an empty Properties is returned.
            e.printStackTrace();
        }
        
        Properties ps = new Properties();
        try
        {
            // getKeys also includes keys from parent bundles. Copying them into Properties makes
            // later lookups of missing keys return null instead of throwing.
            Enumeration keys = bundle.getKeys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                String value = bundle.getString(key);
                if (null != key && null != value)
                {
                    // Both sides are trimmed, so stray spaces in the resource file do not break
                    // parseInt or key matching.
                    ps.setProperty(key.trim(), value.trim());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // May be empty. show() then fails at the relative.x parse with the "Create the Dialog
        // fail" exception.
        return ps;
    }
    
    /**
     *　MessageBoxを取得する
     * @return UIPartsDialog　MessageBox　ダイアログ
     */
    public UIPartsDialog getDialog()
    {
        // Returns null before the first show(). After a failed show() it returns the partly built
        // dialog.
        return this.dialog;
    }

    /**
     * OkButton clicked Listener
     */
    private final class OkActionListener implements ActionListener
    {
        /**
         * The caller's listener runs first, while the dialog still exists. If it throws, destroy
         * is not reached.
         */
        public final void actionPerformed(ActionEvent actionEvent)
        {
            if (null != okListener)
            {
                okListener.actionPerformed(actionEvent);
            }
            // 任意のタイミングでコンポーネントを破棄
            ((UIPartsWindowContainer)dialog).destroy();
        }
    }

    /**
     * CancelButton clicked Listener
     */
    private final class CancelActionListener implements ActionListener
    {
        /**
         * Same order as OK: the caller's listener runs, then the dialog is destroyed, and an
         * exception from the listener skips destroy.
         */
        public final void actionPerformed(ActionEvent actionEvent)
        {
            if (null != cancelListener)
            {
                cancelListener.actionPerformed(actionEvent);
            }
            // 任意のタイミングでコンポーネントを破棄
            ((UIPartsWindowContainer)dialog).destroy();
        }
    }
}
