/*
 * Holds the element names, attribute names, type values and expression tokens used when reading
 * screen definition XML; the readers compare most of them with equalsIgnoreCase.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

public class ScreenConsts {

  /**
   * Element names matched by the readers in this package.
   */
  public static final String SCREEN = "screen";

  public static final String SCREEN_DATA = "screen_data";

  public static final String WINDOW = "window";

  public static final String PART = "part";

  public static final String GROUP = "group";

  public static final String NAVIGATOR = "navigator";

  public static final String PAGE = "page";

  public static final String OPTION = "option";

  public static final String ACTION = "action";

  public static final String ITEM = "item";

  public static final String SEND_EVENT = "sendEvent";

  /**
   * Attributes of a sendEvent element: the condition and the dotted target.
   */
  public static final String IF = "if";

  public static final String TARGET = "target";

  public static final String SCROLL_WINDOW = "ScrollWindow";

  public static final String ID = "id";

  public static final String TYPE = "type";

  public static final String LABEL = "label";

  public static final String SELECTED = "selected";

  public static final String ENABLED = "enabled";

  public static final String ISLEAF = "isLeaf";

  public static final String ENCRYPT = "encrypt";

  public static final String VALUE = "value";

  /**
   * Read as the item id in SI_ProjectSelector instead of id.
   */
  public static final String WINDOW_ID = "windowId";

  /**
   * Option attributes read by ProjectItemFilter to pick the authentication item id.
   */
  public static final String ISAUTH = "isAuth";

  public static final String ITEM_ID = "itemId";

  // Partに実装する機能の名をtype値で定義
  public static final String PART_LABEL = "Label";

  public static final String PART_EDIT_BOX = "EditBox";

  public static final String PART_COMBO_BOX = "ComboBox";

  public static final String AND = "^";

  public static final String OR = "||";

  public static final String EQUAL = "==";

  public static final String NOTEQUAL = "!=";

  /**
   * readActions splits sendEvent targets at the last occurrence of this.
   */
  public static final String DOT = ".";

  public static final String SHARP = "#";

  public static final String OPEN_BRACE_BRACKET = "{";

  public static final String CLOSE_BRACE_BRACKET = "}";

  public static final String SINGLE_QUOTATION = "'";

  public ScreenConsts() {
  }

}
