package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * 本クラスでは、XMLの属性に関する定数を定義します。
 *
 */
public class AttributesConstant {

    /** 属性idを意味します。 **/
    public final static String ATTR_ID = "id";
    /** 属性seletedを意味します。 **/
    public final static String ATTR_SELECTED = "selected";
    /** 属性textを意味します。 **/
    public final static String ATTR_TEXT = "label";
}
