/*
 * Fixed identifiers for the regex table settings screen: its screen ID, the section names of the
 * top screen and its dialogs, and the action names that handlers can compare incoming events
 * against.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

public class ScreenDefConstants {

	public static final String SCREEN_ID = "Regex_Table_setting";

	public static final String SECTION_TOP_SCREEN = "table_setting";
	public static final String SECTION_TABLE_ADD = "addDialog_General";
	public static final String SECTION_TABLE_EDIT = "editDialog_General";

	/**
	 * Both values end in adddlg, the suffix for content dialogs under the add dialog; their prefix
	 * is add or edit, matching the constant name's last word.
	 */
	public static final String SECTION_TABLE_ADD_CONTENT_ADD = "addDialog_General_content_adddlg";
	public static final String SECTION_TABLE_ADD_CONTENT_EDIT = "editDialog_General_content_adddlg";

	/**
	 * Same pattern as above, with the editdlg suffix for content dialogs under the edit dialog.
	 */
	public static final String SECTION_TABLE_EDIT_CONTENT_ADD = "addDialog_General_content_editdlg";
	public static final String SECTION_TABLE_EDIT_CONTENT_EDIT = "editDialog_General_content_editdlg";

	public static final String ACTION_ON_INIT = "onInit";
	public static final String ACTION_ON_CLICK = "onClick";
	public static final String ACTION_ON_SELECT = "onSelect";
	public static final String ACTION_ON_CLOSE_OK = "onCloseOK";

}
