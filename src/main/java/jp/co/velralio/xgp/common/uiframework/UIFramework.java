package jp.co.velralio.xgp.common.uiframework;

import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;

import org.kxml2.kdom.Document;

/**
 * UI framework API.
 */
public interface UIFramework {

	/**
	 * Initializes the UI framework.
	 * @param window parent window
	 * @param workDirectory work directory
	 * @param authPropertyPath path of the authentication properties
	 * @param userName user name
	 * @param password password
	 * @param domain domain
	 */
	public  void initialize(Window window, String workDirectory,
                String authPropertyPath, String userName, String password, String domain);

	/**
	 * Changes the screen.
	 * @param screenPath path of the screen XML
	 * @param screenId screen ID
	 * @return the new screen
	 * @throws UIFrameworkException UI framework error
	 */
	public Screen changeScreen(String screenPath, String screenId) throws UIFrameworkException;

	/**
	 * Changes the screen.
	 * @param screenPath path of the screen XML
	 * @param screenId screen ID
	 * @param displayData display data
	 * @return the new screen
	 * @throws UIFrameworkException UI framework error
	 */
	public Screen changeScreen(String screenPath, String screenId, String displayData) throws UIFrameworkException;

	/**
	 * Changes the screen with process information and parameters.
	 * @param screenPath path of the screen XML
	 * @param screenId screen ID
	 * @param processInfo process information
	 * @param param parameters
	 * @return the new screen
	 * @throws UIFrameworkException UI framework error
	 */
	public Screen changeScreen(String screenPath, String screenId,
			Map processInfo, Map param) throws UIFrameworkException;

 /**
	 * Changes the screen with display data, process information and parameters.
	 * @param screenPath path of the screen XML
	 * @param screenId screen ID
	 * @param displayData display data
	 * @param processInfo process information
	 * @param param parameters
	 * @return the new screen
	 * @throws UIFrameworkException UI framework error
	 */
	public Screen changeScreen(String screenPath, String screenId,
			String displayData, Map processInfo, Map param)
	            throws UIFrameworkException;

	/**
	 * Sets the screen change listener.
	 * @param ccel screen change listener
	 */
	public void setChangeScreenEventListener(
			ChangeScreenListener ccel);

	/**
	 * Sets the required parameter listener.
	 * @param rpl required parameter listener
	 */
	public void setRequiredParamListener(
			RequiredParamListener rpl);

	/**
	 * Sets the panel action listener.
	 * @param psal panel action listener
	 */
	public void setPanelActionListener(
			PanelActionListener psal);

	/**
	 * Sets the dialog action listener.
	 * @param dsal dialog action listener
	 */
	public void setDialogActionListener(
			DialogActionListener dsal);

	/**
	 * Sets the callback that decrypts UIPart values.
	 * @param callback decrypter
	 */
	public  void setUIPartValueDecripterCallback(UIPartValueDecripter callback);

	/**
     * Removes the callback set by setUIPartValueDecripterCallback().
     */
	public void removeUIPartValueDecripterCallback();

	/**
	 * Sets the current screen.
	 * @param screen screen
	 */
	public abstract void setCurrentScreen(Screen screen);

	/**
	 * Returns the screen data as XML.
	 * @return  screen data
	 * @throws UIFrameworkException UI framework error
	 */
	public Document getScreenData() throws UIFrameworkException;

	/**
	 * Returns the screen data.
	 * @param op options
	 * @return  screen data
	 * @throws UIFrameworkException UI framework error
	 */
	public Map getScreenData(Map op) throws UIFrameworkException;

	/**
     * Tells whether all required parameters have been entered.
     * @return true if finished, otherwise false
     */
	public boolean isRequiredParamFinished();

	/**
	 * Shows the GUI built for the current screen.
	 */
	public abstract void showGUI();

	/**
	 * Disposes the displayed GUI; destroyGUI is the separate teardown step.
	 */
	public abstract void disposeGUI();

	/**
	 * Destroys the GUI; kept apart from disposeGUI so callers can choose how far to tear down.
	 */
	public abstract void destroyGUI();

	/**
	 * Updates a window attached to a panel with the given attributes; renew asks for it to be
	 * rebuilt rather than only changed.
	 */
	public abstract void updateWindow(String attachedWindowType,
			String attachPanelID, String attachWindowID, Map attrs, boolean renew)
	                throws UIFrameworkException;

	/**
	 * Returns the state of a screen object; the overload below looks the screen up by ID and can
	 * fail with UIFrameworkException.
	 */
	public abstract Map getScreenState(Screen screen);

	/**
	 * Returns the state of the given screen.
	 * @param screenID     screen ID
	 * @return Map         screen state
	 */
	public abstract Map getScreenState(String screenID) throws UIFrameworkException;

	/**
	 * Sets the language.
     * @param filedir language file directory
     * @param newlang whether the language is new
	 */
	public void setLanguage(String filedir,boolean newlang);

    /**
     * Sets one key of the named component info block.
     */
    public abstract void updateComponentInfo(String infoname, String infokey, String infovalue)
                    throws UIFrameworkException;

    /**
     * Sets several component info entries at once from a key-value map.
     */
    public abstract void updateComponentInfo(
                    Map  keyvaluemap ) throws UIFrameworkException;

    /**
     * Sets several entries of the named component info block from a key-value map.
     */
    public abstract void updateComponentInfo(String  info ,Map  keyvaluemap ) throws UIFrameworkException;

    /**
     * Sets one screen-level info entry; unlike the component variants it declares no checked
     * exception.
     */
    public abstract void updateScreenInfo(String infokey, String infovalue) ;

    /**
     * Reads one key of the named component info block.
     */
    public abstract String getComponentInfo(String infoname, String infokey) throws UIFrameworkException;

    /**
     * Reads several keys of the named component info block and returns them as a map.
     */
    public abstract Map getComponentInfo(String infoname,String infokey[]) throws UIFrameworkException;

    /**
     * Reads one screen-level info entry.
     */
    public abstract String getScreenInfo(String infokey);


    /**
     * Lists the screens under the given group path.
     */
    public abstract List getScreenList(String groupPath) throws UIFrameworkException;
	/**
	 * Sets the screen event detector.
     * @param detector detector
	 */
	public abstract void setScreenEventDetector(ScreenEventDetector detector);

	/**
	 * Sets the icon root path.
     * @param path icon root path
	 */
	public abstract void setIconRootPath(String path);

	/**
	 * Sets the date format.
	 * @param formats date format
	 */
	public abstract void setDateFormat(String formats);

	/**
	 * Inserts line separators into a string.
	 * @param str      source string
	 * @param wordcount   characters per line
	 * @param spilitter   separator
	 * @param lastspilitter whether a separator is appended at the end
	 * @return  the resulting string
	 */
	public String appendLineSperator( String str ,int wordcount,String spilitter,boolean lastspilitter);

	/**
	 * Deletes the work directory.
	 */
	public void deleteWorkDirectory();

	/**
	 * Returns the current screen.
	 * @return  current screen
	 */
	public Screen getCurrentScreen();

	/**
	 * Returns the plugin information.
	 * @return plugin information
	 */
	public Map getPluginInfos(String pluginID);
	/**
	 * Same as getPluginInfos(String) but limited to the listed keys.
	 */
	public Map getPluginInfos(String pluginID,String keys[]);

	/**
	 * Returns the information of a UIParts.
	 * @param id  part ID
	 * @return UIParts information
	 */
	public Map getUIPartsInfo(String id);

	/**
	 * Returns the component data.
	 * @param id component ID
	 * @return component data
	 * @throws UIFrameworkException UI framework error
	 */
	public Map getComponentData(String id) throws UIFrameworkException;

	/**
	 * Deletes the screen state data file.
	 * @param op options
	 */
	public void deleteScreenStateDataFile(Map op);

    /**
     * Initializes the UIParts of a screen.
     * @param screenID screen ID
     * @throws UIFrameworkException UI framework error
     */
    public abstract void initializeScreen(String screenID) throws UIFrameworkException;

    /**
     * Returns the parent window.
     *
     * @return parent window
     */
    public abstract Window getParentWindow();

    /**
     * Returns the required parameter listener.
     *
     * @return RequiredParamListener
     */
    public RequiredParamListener getRequiredParamsListener();

    /**
     * Locks or unlocks the panel.
     *
     * @param locked true to lock, false to unlock
     */
    public void setPanelLock(boolean locked);

}
