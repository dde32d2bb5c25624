package jp.co.velralio.xgp.sdip.authentication;

import jp.co.velralio.xgp.common.util.ResourceMapper;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * This class provides some utilities of the UI parts. This class supply the assistance method to create
 * UI part that is composing UI_XML.<br>
 */
public class UIUtil {

	/**
	 * Component Id.<br>
	 */
	public static final String COMPONENT_ID = "platform";

	public static final String TAG_LABEL = "Label";

	public static final String TAG_EDITBOX = "EditBox";

	public static final String TAG_COMBOBOX = "ComboBox";

	public static final String TAG_NUMBERCOUNTER = "NumberCounter";

	public static final String TAG_DATAGRID = "DataGrid";

	public static final String TAG_PARAMETERID = "ParameterID";

	public static final String TAG_DATA = "Data";

	public static final String TAG_ITEM = "Item";

	public static final String TAG_VALUE = "Value";

	public static final String TAG_CHANGEATTRIBUTE = "ChangeAttribute";

	public static final String TAG_ACTION = "Action";

	public static final String ATTR_NAME_ID = "id";

	public static final String ATTR_NAME_LABEL = "label";

	public static final String ATTR_NAME_SCREENID = "screenID";

	public static final String ATTR_NAME_ISPASSWORD = "isPassword";

	/**
	 * "row" attribute.<br>
	 */
	public static final String ATTR_NAME_ROW = "row";

	/**
	 * "column" attribute.<br>
	 */
	public static final String ATTR_NAME_COLUMN = "column";

	/**
	 * "rowspan" attribute.<br>
	 */
	public static final String ATTR_NAME_ROWSPAN = "rowspan";

	/**
	 * "colspan" attribute.<br>
	 */
	public static final String ATTR_NAME_COLSPAN = "colspan";

	/**
	 * "enabled" attribute.<br>
	 */
	public static final String ATTR_NAME_ENABLED = "enabled";

	/**
	 * "required" attribute.<br>
	 */
	public static final String ATTR_NAME_REQUIRED = "required";

	/**
	 * "visible" attribute.<br>
	 */
	public static final String ATTR_NAME_VISIBLE = "visible";

	/**
	 * "align" attribute.<br>
	 */
	public static final String ATTR_NAME_ALIGN = "align";

	/**
	 * "title" attribute.<br>
	 */
	public static final String ATTR_NAME_TITLE = "title";

	public static final String ATTR_NAME_VALIDATIONRULE = "validationRule";

	public static final String ATTR_NAME_MIN_LENGTH = "minLength";

	public static final String ATTR_NAME_MAX_LENGTH = "maxLength";

	public static final String ATTR_NAME_MAX_VALUE = "maxValue";

	public static final String ATTR_NAME_MIN_VALUE = "minValue";

	public static final String ATTR_NAME_IF = "if";

	public static final String ATTR_NAME_TARGET = "target";

	public static final String ATTR_NAME_VALUE = "value";

	public static final String ATTR_NAME_VEIWABLEITEMNUM = "viewableItemNum";

	public static final String ATTR_NAME_MANUALENTRY = "manualEntry";

	public static final String ATTR_NAME_SHOW_BUTTON_ICON = "showButtonIcon";

	public static final String ATTR_NAME_FOREGROUND_COLOR = "foregroundColor";

	/**
	 * ID of Login button.<br>
	 */
	public static final String PARTS_ID_LOGINBUTTON = "__LOGIN_BUTTON_ID__";

	/**
	 * Global Configuration key to get if user want run the auto-login after the password input.<br>
	 */
	public static final String GC_KEY_LOGIN_AFTER_INPUT = "Authentication.ui.doAutoLoginAfterPasswordInput";

	/**
	 * A single ResourceMapper is shared by every getDisplayText call in the class.
	 */
	private static final ResourceMapper resourceMapper;

	static {
		resourceMapper = new ResourceMapper();
	}

	/**
	 * Create the Label element.<br>
	 * Label element's enable is true, visible is true, and its display position is not specified.<br>
	 * The position is specified by the position of the parent element.<br>
	 *
	 * @param id Data ID<br>
	 *   Please be careful of changing this parameter.<br>
	 *    <br>
	 * @param label Display Label<br>
	 *   Display Label associated with the Label.<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @return The element of Label<br>
	 */
	public static Element createLabel(String id, String label) {
		// Delegates with enabled and visible set to true and align set to null, so no align
		// attribute is written.
		return createLabel(id, true, true, label, null);
	}

	/**
	 * Create the Label element.<br>
	 * Create the element of Label with the specified arguments.<br>
	 *
	 * @param id Data ID<br>
	 *   Please be careful of changing this parameter.<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param visible Specify if you can view.<br>
	 * @param label Display Label<br>
	 *   Display Label associated with the Label.<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param align Alignment in the cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *   If it is omitted, is displayed in the default position of content within the cell.<br>
	 *    <br>
	 * @return The element of Label<br>
	 */
	public static Element createLabel(String id, boolean enabled, boolean visible, String label, String align) {
		// Both id and label must be non-null. align is optional and is written only when it is
		// given.
		if (id == null || label == null) {
			throw new NullPointerException("Any parameter is null.");
		}

		Element labelPart = new Element();
		labelPart.setName(TAG_LABEL);
		labelPart.setAttribute(null, ATTR_NAME_ID, id);
		labelPart.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		labelPart.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));
		// The label is stored as the "label" attribute, not as a child text node.
		setLabel(labelPart, label);
		if (align != null) {
			labelPart.setAttribute(null, ATTR_NAME_ALIGN, align);
		}
		return labelPart;
	}

	/**
	 * Create the EditBox element.<br>
	 *
	 * @param id Data ID<br>
	 *   If you specify &quot;true&quot; in the forReady parameter, you get the value outputted to the EditBox by using this ID.<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param required Specify if it is a required item.<br>
	 * @param visible Specify if you can view.<br>
	 * @param align Alignment in the cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *   If it is omitted, is displayed in the default position of content within the cell.<br>
	 *    <br>
	 * @param isPassword Field type<br>
	 *   If specify &quot;true&quot; specifies the type of the field to display with the password.<br>
	 *    <br>
	 * @param title Display Label<br>
	 *   Display Label associated with the EditBox.<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *   If it is omitted, Label is not displayed.<br>
	 *    <br>
	 * @param validationRule 入力チェックで使用する正規表現をXMLとして記述します。<br>
	 *   <br>
	 *   この属性にnullが指定された場合は入力チェックが行われません。<br>
	 *   <br>
	 * @param minLength Minimum length<br>
	 *   Describing the shortest input length with number.<br>
	 *    <br>
	 * @param maxLength Maximum length<br>
	 *   With the number you describe the longest input length.<br>
	 *    <br>
	 * @param forReady flag of ready UI or not.<br>
	 *   If the value is true, add ParameterID of id to UI_XML and create EditBox.<br>
	 *   On the other hand, if false, create EditBox without adding the ParameterID.<br>
	 *    <br>
	 * @return The element of EditBox<br>
	 */
	public static Element createEditBox(String id, boolean enabled, boolean required, boolean visible, String align,
			boolean isPassword, String title, String validationRule, String minLength, String maxLength,
			boolean forReady) {
		// Only id is checked. The other optional strings are written only when they are non-null,
		// and setTitle handles a null title.
		if (id == null) {
			throw new NullPointerException("id is null.");
		}

		Element element = new Element();
		element.setName(TAG_EDITBOX);
		element.setAttribute(null, ATTR_NAME_ID, id);
		element.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		element.setAttribute(null, ATTR_NAME_REQUIRED, String.valueOf(required));
		element.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));
		if (align != null) {
			element.setAttribute(null, ATTR_NAME_ALIGN, align);
		}
		// isPassword is always written, so the field type is explicit even when it is false.
		element.setAttribute(null, ATTR_NAME_ISPASSWORD, String.valueOf(isPassword));
		setTitle(element, title);
		if (validationRule != null) {
			element.setAttribute(null, ATTR_NAME_VALIDATIONRULE, validationRule);
		}
		if (minLength != null) {
			element.setAttribute(null, ATTR_NAME_MIN_LENGTH, minLength);
		}
		if (maxLength != null) {
			element.setAttribute(null, ATTR_NAME_MAX_LENGTH, maxLength);
		}

		// With forReady, a ParameterID child whose text equals id is appended. ParameterParser
		// keys EditBox values by the "id" attribute, not by this child.
		return (forReady) ? addParameterID(element, id) : element;
	}

	/**
	 * Create the ComboBox element.<br>
	 * Create the element of ComboBox with the already specified arguments.<br>
	 * If you do not want to fix the arguments to use this utility method,
	 * please use the following methods.<br>
	 * <ul>
	 * <li>{@link #createComboBox(String, boolean, boolean, boolean, String, int, boolean)}</li>
	 * </ul>

	 * @param id Data ID<br>
	 *    <br>
	 * @param viewableItemNum Viewable lines
	 *   Describes the number of display lines.<br>
	 *    <br>
	 * @return The element of ComboBox<br>
	 *
	 * @see #createComboBox(String, boolean, boolean, boolean, String, int, boolean)
	 */
	public static Element createComboBox(String id, int viewableItemNum) {
		// The defaults are enabled, not required, visible, left-aligned and without manual entry.
		return createComboBox(id, true, false, true, "left", viewableItemNum, false);
	}

	/**
	 * Create the ComboBox element.<br>
	 *
	 * @param id Data ID<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param required Specify if it is a required item.<br>
	 * @param visible Specify if you can view.<br>
	 * @param align Alignment in the cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *   If it is omitted, is displayed in the default position of content within the cell.<br>
	 *    <br>
	 * @param viewableItemNum Viewable lines
	 *   Describes the number of display lines.<br>
	 *    <br>
	 * @param manualEntry Editability
	 *   Please be careful of changing this parameter.
	 *   If the value is true, the ComboBox displays the editing field.<br>
	 *    <br>
	 * @return The element of ComboBox<br>
	 *
	 * @see #addData(Element, String, Element[])
	 * @see #createComboBoxItem(String, String, String)
	 */
	public static Element createComboBox(String id, boolean enabled, boolean required, boolean visible, String align,
			int viewableItemNum, boolean manualEntry) {
		if (id == null) {
			throw new NullPointerException("id is null.");
		}

		Element element = new Element();
		element.setName(TAG_COMBOBOX);
		element.setAttribute(null, ATTR_NAME_ID, id);
		element.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		element.setAttribute(null, ATTR_NAME_REQUIRED, String.valueOf(required));
		element.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));
		if (align != null) {
			element.setAttribute(null, ATTR_NAME_ALIGN, align);
		}
		// viewableItemNum is written as given. Zero or negative numbers are not rejected here.
		element.setAttribute(null, ATTR_NAME_VEIWABLEITEMNUM, String.valueOf(viewableItemNum));
		element.setAttribute(null, ATTR_NAME_MANUALENTRY, String.valueOf(manualEntry));

		return element;
	}

	/**
	 * Data of ComboBox / DataTable and NumberCounter is added.<br>
	 * The argument selectIndex specifies the index of the Value that will be the selected
     * value when outputting Data.<br>
	 *
	 * @param part Combo box element<br>
	 * @param selectedIndex Selected index<br>
	 * @param child Value element<br>
	 *    <br>
	 * @return The element that the Data element was added to<br>
	 */
	public static Element addData(Element part, String selectedIndex, Element[] child) {
		// The Data element is appended after any children part already has. part is returned so
		// calls can be chained.
		Element element = createData(selectedIndex, child);
		addChild(part, element);
		return part;
	}

	/**
	 * This method creates a Data element.<br>
	 *
	 * @param selectedIndex Selected index<br>
	 * @param child Value element<br>
	 * @return The Data element<br>
	 */
	public static Element createData(String selectedIndex, Element[] child) {
		Element element = new Element();
		element.setName(TAG_DATA);
		// selectedIndex is kept as a string. When ParameterParser reads it back, a missing or
		// non-numeric value falls back to index 0.
		if (selectedIndex != null) {
			element.setAttribute(null, "selectedIndex", selectedIndex);
		}
		// A null array gives an empty Data element. Entries of a non-null array are appended in
		// array order, and Value order is what selectedIndex counts against.
		if (child == null) {
			return element;
		}
		for (int index = 0; index < child.length; index++) {
			element.addChild(org.kxml2.kdom.Node.ELEMENT, child[index]);
		}

		return element;
	}

	/**
	 * Create Item element of ComboBox.<br>
	 * Creating the Item element and setting the id and label attribute
	 *
	 * @param id Item ID<br>
	 *    <br>
	 * @param label Display Label<br>
	 *   Display Label associated with Item<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param value Value of Item<br>
	 * @return The element of Item<br>
	 *
	 * @see #addData(Element, String, Element[])
	 */
	public static Element createComboBoxItem(String id, String label, String value) {
		// All three arguments are required. The value becomes a child Value element, while id and
		// label are attributes.
		if (id == null || label == null || value == null) {
			throw new NullPointerException("Any parameter is null.");
		}
		Element part = new Element();
		part.setName(TAG_ITEM);
		part.setAttribute(null, ATTR_NAME_ID, id);
		setLabel(part, label);
		addValue(part, value);

		return part;
	}

	/**
	 * Create the NumberCounter element.<br>
	 * Create the element of NumberCounter with the already specified arguments.<br>
	 * If you do not want to fix the arguments to use this utility method,
	 * please use the following methods.<br>
	 * <ul>
	 * <li>{@link #createNumberCounter(String, boolean, boolean, boolean, String, String, int, int, int)}</li>
	 * </ul>

	 * @param id Data ID<br>
	 *   <br>
	 * @param value Default value<br>
	 *   <br>
	 * @param minValue The minimum value that can be input<br>
	 *    <br>
	 * @param maxValue Maximum value that you can enter<br>
	 * @return The element of NumberCounter<br>
	 *
	 * @see #createNumberCounter(String, boolean, boolean, boolean, String, String, int, int, int)
	 */
	public static Element createNumberCounter(String id, int value, int minValue, int maxValue) {
		// The defaults are enabled, not required, visible and right-aligned. The title is an empty
		// string, not null, so an empty title attribute is still written.
		return createNumberCounter(id, true, false, true, "right", "", value, minValue, maxValue);
	}

	/**
	 * Create the NumberCounter element.<br>
	 *
	 * @param id Data ID<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param required Specify if it is a required item.<br>
	 * @param visible Specify if you can view.<br>
	 * @param align Alignment in the cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *    <br>
	 * @param title Display Label<br>
	 *   Display Label associated with the NumberCounter.
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *   If it is omitted, Label is not displayed.<br>
	 *    <br>
	 * @param value Default value<br>
	 *   <br>
	 * @param minValue The minimum value that can be input<br>
	 *    <br>
	 * @param maxValue Maximum value that you can enter<br>
	 * @return The element of NumberCounter<br>
	 */
	public static Element createNumberCounter(String id, boolean enabled, boolean required, boolean visible,
			String align, String title, int value, int minValue, int maxValue) {
		// id and align are not null-checked here, unlike createEditBox. align is always written.
		Element element = new Element();
		element.setName(TAG_NUMBERCOUNTER);
		element.setAttribute(null, ATTR_NAME_ID, id);
		element.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		element.setAttribute(null, ATTR_NAME_REQUIRED, String.valueOf(required));
		element.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));
		element.setAttribute(null, ATTR_NAME_ALIGN, align);
		setTitle(element, title);
		// minValue and maxValue are written as given. Nothing checks that minValue <= value <=
		// maxValue.
		element.setAttribute(null, ATTR_NAME_MAX_VALUE, String.valueOf(maxValue));
		element.setAttribute(null, ATTR_NAME_MIN_VALUE, String.valueOf(minValue));
		// The default value goes into a Value child element, not into an attribute.
		addValue(element, String.valueOf(value));

		return element;
	}

	/**
	 * Create the DataGrid element.<br>
	 * Please add a Column element under the DataGrid element
     * by using the addDataGridColumn method to create the column layout after you create it.<br>
	 *
	 * @param id Data ID<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param required Specify if it is a required item.<br>
	 * @param visible Specify if you can view.<br>
	 * @return The element of DataGrid<br>
	 * @see #addDataGridColumn(Element, String, String, String, String, String, boolean, boolean, int)
	 */
	public static Element createDataGrid(String id, boolean enabled, boolean required, boolean visible) {
		Element element = new Element();
		element.setName(TAG_DATAGRID);
		element.setAttribute(null, ATTR_NAME_ID, id);
		// showButtonIcon is always true for grids built here.
		element.setAttribute(null, ATTR_NAME_SHOW_BUTTON_ICON, String.valueOf(true));
		element.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		element.setAttribute(null, ATTR_NAME_REQUIRED, String.valueOf(required));
		element.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));

		return element;
	}

	/**
	 * Add a Column element that will layout DataGrid.<br>
	 *
	 * @param part DataGrid element<br>
	 * @param type Cell type<br>
	 *     &quot;text&quot;Plain text<br>
	 *     &quot;button&quot;Button<br>
	 *     &quot;checkbox&quot;Check box<br>
	 *    <br>
	 * @param dataName Cell label<br>
	 *    <br>
	 * @param headerTitle Title of the header cell<br>
	 *    <br>
	 * @param headerAlign Alignment of the header cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *    <br>
	 * @param align Alignment of the body cell<br>
	 *     &quot;left&quot; left-justified<br>
	 *     &quot;right&quot; right-justified<br>
	 *     &quot;center&quot; center alignment<br>
	 *    <br>
	 * @param visible Specify if you can view.<br>
	 * @param enabled Specify if you can edit.<br>
	 * @param rowspan Span value<br>
	 * @return The DataGrid element<br>
	 * @see #createDataGrid(String, boolean, boolean, boolean)
	 */
	public static Element addDataGridColumn(Element part, String type, String dataName, String headerTitle,
			String headerAlign, String align, boolean visible, boolean enabled, int rowspan) {
		// Column attribute names are literals that match the ATTR_NAME_ constants only for align,
		// visible, enabled and rowspan.
		Element element = new Element();
		element.setName("Column");
		element.setAttribute(null, "type", type);
		element.setAttribute(null, "dataName", dataName);
		element.setAttribute(null, "headerTitle", headerTitle);
		element.setAttribute(null, "headerAlign", headerAlign);
		element.setAttribute(null, "align", align);
		element.setAttribute(null, "visible", String.valueOf(visible));
		element.setAttribute(null, "enabled", String.valueOf(enabled));
		element.setAttribute(null, "rowspan", Integer.toString(rowspan));
		// Each call appends one Column, so column order follows call order.
		part.addChild(Node.ELEMENT, element);
		return part;
	}

	/**
	 * Create the UI_Add element.<br>
	 * Element for add screen.<br>
	 *
	 * @param title Title of screen<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param main First child element.<br>
	 * @param sub Second child element.<br>
	 * @param info Third child element.<br>
	 * @return The UI_Add element<br>
	 * @see #createUI_Edit(String, Element, Element, Element)
	 * @see #setLabel(Element, String)
	 */
	public static Element createUI_Add(String title, Element main, Element sub, Element info) {
		Element element = new Element();
		element.setName("UI_Add");
		setLabel(element, title);
		// Children are appended in the fixed order main, sub, info. createUI_Edit keeps the same
		// order.
		element.addChild(Node.ELEMENT, main);
		element.addChild(Node.ELEMENT, sub);
		element.addChild(Node.ELEMENT, info);

		return element;
	}

	/**
	 * Create the UI_Edit element.<br>
	 * Element for edit screen.<br>
	 *
	 * @param title Title of screen<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param main First child element.<br>
	 * @param sub Second child element.<br>
	 * @param info Third child element.<br>
	 * @return The UI_Edit element<br>
	 * @see #setLabel(Element, String)
	 * @see #createUI_Add(String, Element, Element, Element)
	 */
	public static Element createUI_Edit(String title, Element main, Element sub, Element info) {
		Element edit = new Element();
		edit.setName("UI_Edit");
		setLabel(edit, title);
		edit.addChild(Node.ELEMENT, main);
		edit.addChild(Node.ELEMENT, sub);
		edit.addChild(Node.ELEMENT, info);

		return edit;
	}

	/**
	 * Create the UI_Delete element.<br>
	 * <p>
	 * The confirmation message is given by the confirmText parameter as the text of a Confirm element.<br>
	 * </p>
	 *
	 * @param title Title of screen<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param deleteTarget DataGrid element of target to be deleted<br>
	 *   <br>
	 * @param confirmText confirmation text<br>
	 * @return UI element to set up the UI for deleting<br>
	 */
	public static Element createUI_Delete(String title, Element deleteTarget, String confirmText) {
		Element uiDelete = new Element();
		uiDelete.setName("UI_Delete");
		setLabel(uiDelete, title);

		uiDelete.addChild(Node.ELEMENT, deleteTarget);

		Element confirm = new Element();
		confirm.setName("Confirm");
		// The confirmation is a text node inside Confirm, not an attribute.
		confirm.addChild(Node.TEXT, confirmText);
		uiDelete.addChild(Node.ELEMENT, confirm);

		return uiDelete;
	}

	/**
	 * Create the button element.<br>
	 * Creating the button element and setting the id and label attribute.<br>
	 *
	 * @param name Element name<br>
	 *   <br>
	 * @param id ID<br>
	 *    <br>
	 * @param label Display Label<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param enabled Specify if you can edit.<br>
	 * @param visible Specify if you can view.<br>
	 * @return elemant<br>
	 */
	public static Element createButton(String name, String id, String label, boolean enabled, boolean visible) {
		Element part = new Element();
		// The element name is taken from the caller, so this builds any button-like tag that has
		// id, label, enabled and visible.
		part.setName(name);
		part.setAttribute(null, ATTR_NAME_ID, id);
		setLabel(part, label);
		part.setAttribute(null, ATTR_NAME_ENABLED, String.valueOf(enabled));
		part.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));

		return part;
	}

	/**
	 * Create the DataMapping element from KEY-VALUE pairs.<br>
	 *
	 * @param data Set KEY-VALUE <br>
	 *   The even number indexes are for the KEY, and the odd number indexes are for the VALUE.
	 *    <br>
	 * @return DataMappingElement
	 */
	public static Element createDataMapping(String[] data) {
		Element element = new Element();
		element.setName("DataMapping");
		if (data == null) {
			return element;
		}
		// data must have an even length. For example, {"user","a","pass","b"} gives
		// <user>a</user><pass>b</pass>. With an odd length, the pairs before the last key are
		// added and then data[index + 1] throws ArrayIndexOutOfBoundsException.
		for (int index = 0; index < data.length; index += 2) {
			Element child = new Element();
			child.setName(data[index]);
			child.addChild(Node.TEXT, data[index + 1]);
			element.addChild(Node.ELEMENT, child);
		}

		return element;
	}

	/**
	 * Create the section element.<br>
	 * Create the section element and setting the id and label attribute.<br>
	 *
	 * @param id Section ID<br>
	 * @param label Display Label<br>
	 *   Display Label associated with section<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *    <br>
	 * @param child elements belonging to section<br>
	 *   <br>
	 * @return The element of section
	 */
	public static Element createSection(String id, String label, Element[] child) {
		Element element = new Element();
		element.setName("Section");
		element.setAttribute(null, ATTR_NAME_ID, id);
		setLabel(element, label);
		if (child == null) {
			return element;
		}

		for (int index = 0; index < child.length; index++) {
			element.addChild(Node.ELEMENT, child[index]);
		}
		return element;
	}

	/**
	 * Create the set element.<br>
	 *
	 * @param child elements belonging to set<br>
	 *   <br>
	 * @return The element of set<br>
	 */
	public static Element createSet(Element[] child) {
		Element element = new Element();
		element.setName("Set");
		if (child == null) {
			return element;
		}

		for (int index = 0; index < child.length; index++) {
			element.addChild(Node.ELEMENT, child[index]);
		}
		return element;
	}

	/**
	 * Add the child element to the Element.<br>
	 *
	 * @param parent Parent element<br>
	 * @param child Child element<br>
	 */
	public static void addChild(Element parent, Element child) {
		parent.addChild(Node.ELEMENT, child);
	}

	/**
	 * Check if the ID of the Element matched the specified ID.<br>
	 *
	 * @param part Element targeted<br>
	 * @param id ID<br>
	 * @return true if match, false if not<br>
	 * @throws NullPointerException It is thrown if part is null.<br>
	 * @see #getID(Element)
	 */
	public static boolean hasID(Element part, String id) {
		// A null id throws NullPointerException. An element without an id attribute returns false,
		// because getID then gives null.
		return id.equals(getID(part));
	}

	/**
	 * Get the ID of the Element.<br>
	 *
	 * @param part Element targeted<br>
	 * @return ID<br>
	 * @throws NullPointerException It is thrown if part is null.<br>
	 */
	public static String getID(Element part) {
		if (part == null) {
			throw new NullPointerException("part is null.");
		}
		// This returns null when the element has no id attribute.
		return part.getAttributeValue(null, ATTR_NAME_ID);
	}

	/**
	 * Set the ID to the Element.<br>
	 *
	 * @param part Element targeted<br>
	 * @param id ID<br>
	 * @throws NullPointerException It is thrown if part is null.<br>
	 */
	public static void setID(Element part, String id) {
		if (part == null) {
			throw new NullPointerException("part is null.");
		}
		part.setAttribute(null, ATTR_NAME_ID, id);
	}

	/**
	 * Set the label attribute to the Element.<br>
	 *
	 * @param part Element targeted<br>
	 * @param label Display Label<br>
	 *    <br>
	 * @throws NullPointerException If part is null.<br>
	 */
	public static void setLabel(Element part, String label) {
		if (part == null) {
			throw new NullPointerException("part is null.");
		}
		part.setAttribute(null, ATTR_NAME_LABEL, label);
	}

	/**
	 * Set the ScreenID to the Element.<br>
	 *
	 * @param part Element targeted<br>
	 * @param screenId ID<br>
	 * @throws NullPointerException It is thrown if part is null.<br>
	 */
	public static void setScreenID(Element part, String screenId) {
		if (part == null) {
			throw new NullPointerException("part is null.");
		}
		part.setAttribute(null, ATTR_NAME_SCREENID, screenId);
	}

	/**
	 * Set the position of Element.<br>
	 * By setting these attributes, you can Layout the cell position of the element.<br>
	 *
	 * @param part Element targeted<br>
	 * @param row The number of rows<br>
	 *    <br>
	 * @param column The number of columns<br>
	 *    <br>
	 * @param rowspan Row span value<br>
	 *    <br>
	 * @param colspan Column span value<br>
	 * @throws NullPointerException It is thrown if part is null.<br>
	 */
	public static void setPosition(Element part, int row, int column, int rowspan, int colspan) {
		// There is no explicit check, but a null part still throws NullPointerException on the
		// first setAttribute.
		part.setAttribute(null, ATTR_NAME_ROW, String.valueOf(row));
		part.setAttribute(null, ATTR_NAME_COLUMN, String.valueOf(column));
		part.setAttribute(null, ATTR_NAME_ROWSPAN, String.valueOf(rowspan));
		part.setAttribute(null, ATTR_NAME_COLSPAN, String.valueOf(colspan));
	}

	/**
	 * Add the ParameterID of the Element.<br>
	 * The "Data Name" exist on the UI_XML and this is the name to identify the ID of the parts.<br>
	 * <br>
	 *
	 * @param part EditBox element or ComboBox element<br>
	 *   Refer to {@link #createEditBox} for information on the EditBox.<br>
	 *   Refer to {@link #createComboBox} for information on the ComboBox.<br>
	 *    <br>
	 * @param id Parameter name <br>
	 * @return Parts keep ID as a parameter<br>
	 */
	public static Element addParameterID(Element part, String id) {
		Element element = new Element();
		element.setName(TAG_PARAMETERID);
		// The parameter name is stored as text content, not as an attribute.
		element.addChild(Node.TEXT, id);
		part.addChild(Node.ELEMENT, element);
		return part;
	}

	/**
	 * Add the ParameterID of the Element, and a second ParameterID of type "selected".<br>
	 * The "Data Name" exist on the UI_XML and this is the name to identify the ID of the parts.<br>
	 * <br>
	 *
	 * @param part EditBox element or ComboBox element or DataGrid element<br>
	 *   Refer to {@link #createEditBox} for information on the EditBox.<br>
	 *   Refer to {@link #createComboBox} for information on the ComboBox.<br>
	 *    <br>
	 * @param id Parameter name <br>
	 * @param selid paramater key name<br>
	 * @return Parts keep ID as a parameter<br>
	 */
	public static Element addParameterID(Element part, String id, String selid) {
		Element element = new Element();
		element.setName(TAG_PARAMETERID);
		element.addChild(Node.TEXT, id);
		part.addChild(Node.ELEMENT, element);

		// The second ParameterID is marked type="selected" so it can be told apart from the plain
		// one added just before it.
		Element elementSelected = new Element();
		elementSelected.setName(TAG_PARAMETERID);
		elementSelected.addChild(Node.TEXT, selid);
		elementSelected.setAttribute(null, "type", "selected");
		part.addChild(Node.ELEMENT, elementSelected);
		return part;
	}

	/**
	 * Set the Action of the Element.<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param child Action element that rewrite the attribute or properties of the Element(such as ChangeAttribute).<br>
	 * @return Element keep Action<br>
	 */
	public static Element addOnSelectAction(Element part, Element[] child) {
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onSelect");
		// child must be non-null. An empty array still adds an empty onSelect Action.
		for (int index = 0; index < child.length; index++) {
			action.addChild(Node.ELEMENT, child[index]);
		}
		part.addChild(Node.ELEMENT, action);

		return part;
	}

	/**
	 * Set the Action of the Element.<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param child Action element that rewrite the attribute or properties of the Element(such as ChangeAttribute).<br>
	 * @return Element keep Action<br>
	 */
	public static Element addOnInitAction(Element part, Element child) {
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onInit");
		// This wraps a single child. The array overload below adds several children under one
		// onInit Action.
		action.addChild(Node.ELEMENT, child);
		part.addChild(Node.ELEMENT, action);

		return part;
	}

	/**
	 * Set the Action of the Element.<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param child Action element that rewrite the attribute or properties of the Element(such as ChangeAttribute).<br>
	 * @return Element keep Action<br>
	 */
	public static Element addOnInitAction(Element part, Element[] child) {
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onInit");
		for (int index = 0; index < child.length; index++) {
			action.addChild(Node.ELEMENT, child[index]);
		}
		part.addChild(Node.ELEMENT, action);

		return part;
	}

	/**
	 * Set the Action of the button element.<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param child Action element that rewrite the attribute or properties of the Element(such as ChangeAttribute).<br>
	 * @return Element keep Action<br>
	 */
	public static Element addOnCloseOKAction(Element part, Element child) {
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onCloseOK");

		action.addChild(Node.ELEMENT, child);

		part.addChild(Node.ELEMENT, action);

		return part;
	}

	/**
	 * Set the Action of the DataGrid element<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param child Action element that rewrite the attribute or properties of the Element(such as ChangeAttribute).<br>
	 * @return Element keep Action<br>
	 */
	public static Element addOnDeleteAction(Element part, Element child) {
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onDelete");

		action.addChild(Node.ELEMENT, child);

		part.addChild(Node.ELEMENT, action);

		return part;
	}

	/**
	 * Create the ChangaAttribute element.<br>
	 *
	 * @param condition Specify the condition.<br>
	 *   {}in quotes describe the attribute value of the element.<br>
	 *    <br>
	 * @param target Targeted Element.<br>
	 * @param value Paramater of specify ID(id,label, etc) of the attribute or property.<br>
	 *   {}in quotes describe the attribute value of the element.<br>
	 * @return ChangeAttribute element<br>
	 */
	public static Element createChangeAttribute(String condition, String target, String value) {
		Element element = new Element();
		element.setName(TAG_CHANGEATTRIBUTE);
		element.setAttribute(null, ATTR_NAME_IF, condition);
		element.setAttribute(null, ATTR_NAME_TARGET, target);
		element.setAttribute(null, ATTR_NAME_VALUE, value);

		return element;
	}

	/**
	 * Set Title / input field label of the element(UI screen / EditBox / NumberCounter etc.) text.<br>
	 *
	 * @param part Targeted Element.<br>
	 * @param title Specify text.<br>
	 *   You are basically appropriate to specify the return value of the getLabel(String) for this parameter.<br>
	 *   <br>
	 */
	public static void setTitle(Element part, String title) {
		// A null title leaves the attribute absent instead of writing an empty value.
		if (!(title == null)) {
			part.setAttribute(null, ATTR_NAME_TITLE, title);
		} else {
			// 処理無し。
		}
	}

	/**
	 * Returns the display text from the platform resources.<br>
	 *
	 * @param lang Key of the text<br>
	 * @param defaultLabel Default text<br>
	 * @return Display text<br>
	 */
	public static String getDisplayText(String lang, String defaultLabel) {
		// The text is looked up under the "platform" component, and defaultLabel is passed through
		// to the mapper.
		return resourceMapper.getString(COMPONENT_ID, lang, defaultLabel);
	}

	/**
	 * Get the text of the element.<br>
	 *
	 * @param part Element targeted<br>
	 * @return text(If no text, empty character)<br>
	 */
	public static String getText(Element part) {
		StringBuffer buffer = new StringBuffer();
		// Only direct text children are joined, and text inside nested elements is skipped. For
		// example, "a<b>x</b>c" gives "ac". No text children give "".
		for (int index = 0; index < part.getChildCount(); index++) {
			if (part.getType(index) == Node.TEXT) {
				buffer.append(part.getText(index));
			} else {
				// 処理無し。
			}
		}
		return buffer.toString();
	}

	/**
	 * 	Create the HLine element.
	 *
	 * @param id Attribute ID assigned to an element of HLINE<br>
	 * @param visible Specify if you can view.<br>
	 * @param row Row position of element(Refer to setPosition Method).<br>
	 * @param column column position of element(Refer to setPosition Method).<br>
	 * @param colspan Value of the number of columns occupied by the element.<br>
	 * @return HLINE element<br>
	 */
	public static Element createHLine(String id, boolean visible, int row, int column, int colspan) {
		// Unlike setPosition, no rowspan is written.
		Element element = new Element();
		element.setName("HLine");
		element.setAttribute(null, ATTR_NAME_ID, id);
		element.setAttribute(null, ATTR_NAME_VISIBLE, String.valueOf(visible));
		element.setAttribute(null, ATTR_NAME_ROW, String.valueOf(row));
		element.setAttribute(null, ATTR_NAME_COLUMN, String.valueOf(column));
		element.setAttribute(null, ATTR_NAME_COLSPAN, String.valueOf(colspan));
		return element;
	}

	/**
	 * Adds the Value element text item that is under the ComboBox / Item element.
	 *
	 * @param part Element targeted<br>
	 * @param value Value element assigned under the ComboBox element or Item element<br>
	 * @return The element that added the Value element.<br>
	 * @see #addValue(Element, String, String)
	 */
	public static Element addValue(Element part, String value) {
		return addValue(part, TAG_VALUE, value);
	}

	/**
	 * Adds the Value element text item that is under the ComboBox / Item element.
	 *
	 * @param part Element targeted<br>
	 * @param name Element name assigned under the ComboBox element or Item element<br>
	 * @param value Value element assigned under the ComboBox element or Item element<br>
	 * @return The element that added the Value element.<br>
	 * @see #addValue(Element, String)
	 */
	public static Element addValue(Element part, String name, String value) {
		Element element = new Element();
		element.setName(name);
		element.addChild(Node.TEXT, value);
		addChild(part, element);

		return part;
	}

	/**
	 * Adds the child element.<br>
	 *
	 * @param parent エレメント<br>
	 * @param child 子エレメント<br>
	 */
	public static void addChildElement(Element parent, Element child) {
		parent.addChild(Node.ELEMENT, child);
	}

	/**
	 * Add an Enter key action to element.<br>
	 * The action sends an onClick event to the given component when its value is empty.<br>
	 *
	 * @param part element<br>
	 * @param componentID The ID of the component that is an action target.<br>
	 */
	static void addEnterKeyAction(Element part, String componentID) {
		Element click = new Element();
		click.setName("SendEvent");
		// For componentID "user" this gives if="{user.value}==''" and target="user.onClick", so
		// Enter clicks only while that component is empty.
		click.setAttribute(null, ATTR_NAME_IF, "{" + componentID + ".value}==''");
		click.setAttribute(null, ATTR_NAME_TARGET, componentID + ".onClick");
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onEnter");
		action.addChild(Node.ELEMENT, click);
		part.addChild(Node.ELEMENT, action);
	}

	/**
	 * Add an Enter key action to Login button element.<br>
	 *
	 * @param part element<br>
	 */
	static void addLoginButtonEnterAction(Element part) {
		Element click = new Element();
		click.setName("SendEvent");
		// There is no condition, so Enter always sends onClick to the login button.
		click.setAttribute(null, ATTR_NAME_TARGET, PARTS_ID_LOGINBUTTON + ".onClick");
		Element action = new Element();
		action.setName(TAG_ACTION);
		action.setAttribute(null, ATTR_NAME_ID, "onEnter");
		action.addChild(Node.ELEMENT, click);
		part.addChild(Node.ELEMENT, action);
	}

}
