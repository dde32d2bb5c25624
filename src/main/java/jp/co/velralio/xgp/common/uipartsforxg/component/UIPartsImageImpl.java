/*
 * Wraps an image UI part whose real implementation class is chosen at run time. Both constructors
 * read a class name from UIPartsSystem under the key "UIPartsImageImpl", create an instance by
 * reflection and keep it as delegate. The path constructor passes the image path to the
 * implementation's one-String constructor; the other uses its no-argument constructor. A caught
 * reflection failure makes createImage return null, and the constructor turns that null into a
 * UIPartsException, so a built object has a non-null delegate that every remaining public method
 * forwards to.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;

/**
 * 画像を表示するUIパーツです。
 * 実際の処理は、UIPartsSystemに登録された実装クラスに委譲します。
 */
public class UIPartsImageImpl extends UIPartsImpl implements InternalComponentList  {

    /**
     * Every method forwards to delegate, which both constructors create or fail.
     */
    public void create() {
        delegate.create();
    }

    /**
     * UIPartsImageButton calls this when it replaces one of its state icons, and when a full set
     * of state icons makes the common icon unnecessary.
     */
    public void destroy() {
        delegate.destroy();
    }

    public void eventChangeLocale(UIPartsSystemEvent event) {
        delegate.eventChangeLocale(event);
    }

    public UIPartsActionListener getActionListener(String listenerName) {
        return delegate.getActionListener(listenerName);
    }

    public String getAttribute(String name) {
        return delegate.getAttribute(name);
    }

    public UIPartsState getUIPartsState() {
        return delegate.getUIPartsState();
    }

    public Font getFont() {
        return delegate.getFont();
    }

    public String getId() {
        return delegate.getId();
    }

    public UIParts getParentUIParts() {
        return delegate.getParentUIParts();
    }

    public Rect getRect() {
        return delegate.getRect();
    }

    public Object getUserData() {
        return delegate.getUserData();
    }

    public String getValue() {
        return delegate.getValue();
    }

    public Window getWindow() {
        return delegate.getWindow();
    }

    public boolean isDisplayVisible() {
        return delegate.isDisplayVisible();
    }

    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    public boolean isReverse() {
        return delegate.isReverse();
    }

    public boolean isVisible() {
        return delegate.isVisible();
    }

    public void removeActionListener(String name) {
        delegate.removeActionListener(name);
    }

    public void repaint() {
        delegate.repaint();
    }

    public void sendEvent(String eventName) throws UIPartsException {
        delegate.sendEvent(eventName);
    }

    public void setActionListener(String name, UIPartsActionListener listener) {
        delegate.setActionListener(name, listener);
    }

    public String[] getActionKeys() {
        return delegate.getActionKeys();
    }

    public void setAttributes(Map attributes) throws UIPartsException {
        delegate.setAttributes(attributes);
    }

    public void setUIPartsState(UIPartsState state) {
        delegate.setUIPartsState(state);
    }

    public void setDisplayVisible(boolean displayVisible) {
        delegate.setDisplayVisible(displayVisible);
    }

    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
    }

    public void setFont(Font font) {
        delegate.setFont(font);
    }

    public void setId(String id) {
        delegate.setId(id);
    }

    public void setParentUIParts(UIParts parentUIParts) {
        delegate.setParentUIParts(parentUIParts);
    }

    /**
     * UIPartsImageButton passes a Rect that holds only the X/Y offset inside the button, with
     * width and height 0.
     */
    public void setRect(Rect rect) {
        delegate.setRect(rect);
    }

    public void setReverse(boolean reverse) {
        delegate.setReverse(reverse);
    }

    public void setUserData(Object userData) {
        delegate.setUserData(userData);
    }

    public void setValue(String value) {
        delegate.setValue(value);
    }

    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    /**
     * UIPartsImageImplオブジェクトを生成します。<br>
     * @exception UIPartsException 生成に失敗した場合に発生します。
     */
    public UIPartsImageImpl() throws UIPartsException {
        // delegate has no initializer, so it is set here before any forwarding method can run. A
        // null result means a reflection step failed and was only printed.
        delegate = createImage();
        if (delegate == null) {
            throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION,
                    "UIPartsImageImpl could not be created");
        }
    }

    /**
     * 画像ファイルのパスを指定してUIPartsImageImplを生成します。
     * @param path　画像ファイルのパス
     * @exception UIPartsException 生成に失敗した場合に発生します。
     */
    public UIPartsImageImpl(String path) throws UIPartsException {
        delegate = createImage(path);
        if (delegate == null) {
            throw new UIPartsException(UIPartsExceptionType.UNEXPLAINED_EXCEPTION,
                    "UIPartsImageImpl could not be created: " + path);
        }
    }

    protected InternalComponentList createImage(String path) {
        Class obj = null;
        Constructor ct = null;
        try {
            // The implementation class name is read from the UIPartsSystem singleton on each
            // creation.
            obj = Class.forName(UIPartsSystem.getInstance().get(
                    "UIPartsImageImpl"));
            // path.getClass() is String, so this looks up a public constructor that takes one
            // String. A null path throws NullPointerException here, which none of the catches
            // handle, so it leaves the constructor.
            ct = obj.getConstructor(path.getClass());
            // A class that does not implement InternalComponentList fails this cast with
            // ClassCastException, which is also not caught.
            InternalComponentList instance = (InternalComponentList) ct
                    .newInstance(path);
            return instance;
        } catch (IllegalArgumentException e) {
            // Each caught reflection failure is only printed; control then falls through to return
            // null, which the constructor reports as a UIPartsException carrying the path.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected InternalComponentList createImage() {
        Class obj;
        try {
            obj = Class.forName(UIPartsSystem.getInstance().get(
                    "UIPartsImageImpl"));
            // Class.newInstance needs an accessible no-argument constructor. A missing one or an
            // abstract class ends in InstantiationException or IllegalAccessException, which are
            // caught below.
            return (InternalComponentList) obj.newInstance();
        } catch (ClassNotFoundException e) {
            // As in createImage(String), failures are only printed and null is returned for the
            // constructor to report.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        delegate.setDisplayEnabled(displayEnabled);
    }

    public boolean isDisplayEnabled() {
        return delegate.isDisplayEnabled();
    }

    public List getKeyList() {
        return delegate.getKeyList();
    }

    /**
     * パラメータの属性名。<BR> 画像ファイルのパス
     */
    public static final String ATTR_PATH = AttributesConstant.ATTR_ATTRICON;

    /**
     * パラメータの属性名。<BR> 画像のＸ座標
     */
    public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;

    /**
     * パラメータの属性名。<BR> 画像のＹ座標
     */
    public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;

    /**
     * パラメータの属性名。<BR> 画像の幅
     */
    public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;

    /**
     * パラメータの属性名。<BR> 画像の高さ
     */
    public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;

    /**
     * 処理を委譲する画像の実装インスタンス。
     */
    private InternalComponentList delegate;

}
