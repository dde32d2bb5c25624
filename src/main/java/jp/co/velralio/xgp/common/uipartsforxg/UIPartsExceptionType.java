package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * [機  能] UIPartsExceptionTypeクラス <BR>
 * [解  説] 
 * [備  考] 
 */
public class UIPartsExceptionType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * [機  能] UIPartsExceptionType<BR>
     * [解  説] 
     * [備  考] UIPartsException例外種別。<BR>
     * 
     */
    private UIPartsExceptionType(String name)
    {
        this.name = name;
        // Each type registers itself, so lookup finds every constant below by its exact,
        // case-sensitive name.
        exceptionTypesByName.put(name, this);
    }

    /** 例外種別文字列     */
    private final String name;
    
    /** 例外種別リスト     */
    private static final Map exceptionTypesByName = new HashMap();
    
    /**
    * [機  能] 例外種別文字列を取得する<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @return String : 種別名
    */
    public String getName()
    {
        return name;
    }
 
   /**
    * [機  能] UIPartsExceptionTypeを取得する<BR>
    * [解  説] 
    * [備  考] 
    * 
    * @param name 種別名
    * @return UIPartsExceptionType 
    */
    public static UIPartsExceptionType lookup(String name)
    {
        return (UIPartsExceptionType) exceptionTypesByName.get(name);
    }

    /**
     * A deserialized type resolves to the shared constant of its name, so identity comparisons
     * keep working.
     */
    private Object readResolve()
    {
        return lookup(name);
    }
    
    public static final UIPartsExceptionType
    BAD_PARAMETER = new UIPartsExceptionType("BAD_PARAMETER");
    
    public static final UIPartsExceptionType
    FAIL_OPEN_SOFT_KEYBOARD = new UIPartsExceptionType("FAIL_OPEN_SOFT_KEYBOARD");
    
    public static final UIPartsExceptionType
    FAIL_OPEN_USB_KEYBOARD = new UIPartsExceptionType("FAIL_OPEN_USB_KEYBOARD");
    
    public static final UIPartsExceptionType
    FAIL_CREATE_ICON_BY_TYPE_J = new UIPartsExceptionType("FAIL_CREATE_ICON_BY_TYPE_J");    
    
    public static final UIPartsExceptionType
    FAIL_CREATE_ICON = new UIPartsExceptionType("FAIL_CREATE_ICON");    
    
    public static final UIPartsExceptionType
    NO_SUCH_ELEMENT = new UIPartsExceptionType("NO_SUCH_ELEMENT");
    
    public static final UIPartsExceptionType
    UNEXPLAINED_EXCEPTION = new UIPartsExceptionType("UNEXPLAINED_EXCEPTION");
}
