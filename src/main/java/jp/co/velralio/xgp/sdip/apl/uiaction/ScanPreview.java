package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.framework.function.scan.ScannerControl;
import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.listener.ScanPreviewAutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.ScanPageSizes;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

/**
 * Scan preview screen
 */
public class ScanPreview {
	
	/**
	 * This class defines resource IDs for messages of the screen.
	 */
	public abstract static class ResourceId {
		/**
		 * This error message is shown when a scan thumbnail cannot be created.
		 */
		public static final String ERROR_CREATE_THUMBNAIL = "SDiP_LCD_B388";

	}
	

	/**
	 * True if thumbnail functionality is supported
	 */
	private static boolean thumbnailSupported = false;
	
	/**
	 * Directory of thumbnail images under the data path.
	 */
	private static final String thumbnailDir;


	/**
	 * The name of button to send the scanned image.
	 */
	public static final String PARTS_ID_BTN_SEND = "okBtn";

	/**
	 * The name of button to cancel the scanned image.
	 */
	public static final String PARTS_ID_BTN_CANCEL = "cancelBtn";

	/**
	 * Action of button to send the scanned image.
	 */
	public static final String PARAM_ACTION_SEND = "process";

	/**
	 * Action of button to cancel the scanned image.
	 */
	public static final String PARAM_ACTION_CANCEL = "cancel";
	
	/**
	 * Preview mode values read from the general settings under SCAN_PREVIEW_SELECTED_VALUE; see
	 * the "init" action for how each maps to visibility and selection.
	 */
	public static final String PREVIEW_ALWAYS = "previewAlways";

	public static final String PREVIEW_ON_BY_DEFAULT = "previewOnByDefault";
	
	public static final String PREVIEW_OFF_BY_DEFAULT = "previewOffByDefault";

	/**
	 * Key in the project general settings whose value is one of the three preview mode constants
	 * above.
	 */
	public static final String SCAN_PREVIEW_SELECTED_VALUE = "scanPreviewSelectedValue";
	
	/**
	 * Initializing.
	 */
	static {
		// Evaluated once per class load, so a change to the thumbnail setting is only seen after
		// the class is reloaded.
		thumbnailSupported = AppConfig.getInstance().supportScanThumbnail();
		final String basePath = System.getProperty("xgp.dataPath");
		final StringBuffer sb = new StringBuffer();
		// The data path is appended with no separator, so xgp.dataPath must end with a slash. If
		// the property is unset, the result starts with the text "null".
		sb.append(basePath).append("tmp/xg-apl/scanData/thumbnail/");
		thumbnailDir = sb.toString();
	}

	
	/**
	 * The instance of the screen before scan preview is displayed
	 */
	private static Screen previousScreen = null;
	
	/**
	 * The instance of the scan preview screen
	 */
	private static Screen previewScreen = null;
	
	/**
	 * The screen ID that will be set to ScreenManager.
	 */
	public static String SCREEN_ID = "ScanPreview";
	
	/**
	 * Total pages of the scanned images
	 */
	private static int totalPages = 0;
	
	/**
	 * Full path to the .xml file that contains definition of the screen
	 */
	private static String screenFilePath = null;
	static {
		// Base path without extension; createGUI appends "_MBL" for multi-byte languages and then
		// ".xml".
		screenFilePath = new StringBuffer().append(
				XgSDiPApplication.getAppInforMgr().getAppConfigPath())
				.append("/")
				.append(SCREEN_ID)
				.toString();
	}	
	
	/**
	 * Constructor
	 */
	public ScanPreview() {
	}
	
	/**
	 * Constructor with a parameter for the parent screen on which scan preview is displayed
	 * 
	 * @param previousScreen Screen instance on which preview button is pressed
	 * 
	 */
	public ScanPreview(Screen previousScreen) {
		// Stored in a static field, so the most recently constructed preview decides which screen
		// showGUI disposes and closePreview returns to.
		ScanPreview.previousScreen = previousScreen;
		// Page count is taken once at construction; later pages are not reflected in the "n/total"
		// label or in the slider maximum.
		totalPages = ScanEventProcessor.getInstance().getScannerControl().getScannedAllThumbnailPage();
	}
	
	/**
	 * Building values of the screen using set of key/value.<BR>
	 * 
	 * @return A map whose key is a component ID and whose value is a map
	 * of the component's attributes.
	 */
	private Map buildScreenParams() {
		
		// Get language
		String lang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
		
		// Get string resource
		String label = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B4", lang);
		List lines = null;
		String okBtnLabel = null;
		String cancelBtnLabel = null;
		// Mixed batch scanning uses different labels for the send and cancel buttons.
		if (ScanEventProcessor.getInstance().isMixBatchScanning()) {
			okBtnLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B16", lang);
			cancelBtnLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B12", lang);
		} else {
			okBtnLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B380", lang);
			cancelBtnLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B381", lang);
		}
		String minusLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B387", lang);
		String plusLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B386", lang);
		String pageLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B382", lang);
		String positionLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B385", lang);
		String zoomLabel = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B383", lang);
		String message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B384", lang);
		Map map = new HashMap();
		map.put("title", createSingletonMap("label", label));
		map.put("okBtn", createSingletonMap("label", okBtnLabel));
		map.put("cancelBtn", createSingletonMap("label", cancelBtnLabel));
		map.put("dispPageLabel", createSingletonMap("label", pageLabel));
		map.put("scanPreview", createSingletonMap(null, null));
		map.put("dispPositionLabel", createSingletonMap("label", positionLabel));
		Map switchImage = createSingletonMap("title", zoomLabel);

		// Fallback used when the framework cannot report the font size of the "mes" component.
		String fontSize = "F16";
		try {
			fontSize = ScreenManager.getUIFramework().getComponentInfo("mes", "fontSize");
		} catch (UIFrameworkException e) {
			// keep the default font size
		}
		// Wraps the guidance text at a width of 512 for the given font. Only the first two wrapped
		// lines are kept, as guidance1 and guidance2, and any further lines are dropped.
		lines = splitGuidanceLines(message, 512, fontSize);

		// at most two guidance lines are shown
		int cnt = 1;
		// The loop stops at the smaller of the line count and two, so one wrapped line yields only
		// guidance1.
		for(int i = lines.size(); cnt <= i; ) {
			if(cnt > 2)
				break;
			 String guidance_line = (String)lines.get(cnt - 1);
			switchImage.put((new StringBuffer()).append("guidance").append(cnt).toString(), guidance_line);
			cnt++;
		}

		map.put("switchImage", switchImage);
		map.put("displayPage", createSingletonMap(null, null));
		map.put("zoomIn", createSingletonMap("label", plusLabel));
		map.put("zoomOut", createSingletonMap("label", minusLabel));
		
		return map;
	}
	
	/**
	 * Creating Map with one key/value pair
	 * 
	 * @param key Key for new Map object
	 * @param value Value corresponding to the key
	 * @return New Map instance having a single pair of key and value
	 */
	private static Map createSingletonMap(String key, String value) {
		// A null key yields an empty map, so the component is still listed but gets no attributes.
		Map map = new HashMap();
		if (key != null) {
			map.put(key,value);
		}
		return map;
	}
	/**
	 *  The method to split guidance line into small line.
	 * 
	 * @param message Current message
	 * @param width The line's width
	 * @param fontSize Font size of text
	 * 
	 * @return The list message split by length of line
	 */
	private static List splitGuidanceLines(String message, int width,
			String fontSize) {
		// false for multi-byte languages
		boolean isFullWidth = true;
		
		// message lines to return
		List outputLines = new ArrayList();
		
		// A null message yields an empty list, and the caller then sets no guidance lines.
		if (message != null) {
			// determine whether multi-byte language is currently used
			Language lang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
			// Multi-byte languages pass false as the isFullWidth flag to appendLineSperator.
			if (lang.isMultibyte()) {
				isFullWidth = false;
			}
			
			String text = ScreenManager.getUIFramework().appendLineSperator(
					message, width, fontSize, isFullWidth);
			
			int newIndex = -1;
			String oneLine = null;
			// Splits on every "\n". The text after the last separator is always added, even when
			// it is empty, so "a\nb\n" gives ["a", "b", ""].
			while ((newIndex = text.indexOf("\n")) != -1) {
				oneLine = text.substring(0, newIndex);
				outputLines.add(oneLine.toString());
				int len = "\n".length();
				text = text.substring(newIndex + len);
			}
			outputLines.add(text);
		}
		return outputLines;
	}

	/**
	 * Creating the GUI by UIFramework adapter.
	 * @throws UIFrameworkException 
	 */
	public void createGUI() throws UIFrameworkException {
		// Get values to be set to the screen
		Map params = buildScreenParams();
		Language lang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
		String currentScreenFilePath = ScanPreview.screenFilePath;
		// Multi-bytes support
		if (lang.isMultibyte()) {
			currentScreenFilePath += "_MBL";
		}
		currentScreenFilePath += ".xml";
		
		// The returned screen is kept in a static field so that showGUI and closePreview can act
		// on it.
		previewScreen = UIFrameworkAdapter.changeScreen(currentScreenFilePath, SCREEN_ID, null, params);
	}

	/**
	 * Showing the screen that was created by 'createGUI' method.<BR>
	 */
	public void showGUI() {
		// If the screen is created
		if (previewScreen != null) {
			// The preview is shown first and the previous screen is disposed afterwards, so the
			// panel is never left without a current screen.
			ScreenManager.getUIFramework().setCurrentScreen(previewScreen);
			ScreenManager.getUIFramework().showGUI();

			//update start key flag in scan event processor
			ScanEventProcessor.getInstance().setStartKey(false);
			
			// dispose the previous screen
			previousScreen.disposeGUI();

			// start timeout monitoring
			ScanPreviewAutoLogoffListener.getInstance().start();
		}
	}
	
	/**
	 * This method is called when UI events related to the screen occur.
	 * 
	 * @param screenId Screen ID
	 * @param componentId Event ID
	 * @param type Parts Type
	 * @param doc Screen Data
	 * @param args Argument
	 * @return Result
	 * @throws UIActionException
	 *             Exception for the screen.
	 */
	public ActionResult doAction(String screenId, String componentId,String type, Document doc, List args) throws UIActionException {
		// Any user action on the preview restarts the auto-logoff timer.
		ScanPreviewAutoLogoffListener.getInstance().start();
		
		// The first argument is the action name. An empty list or a null action ends up as an
		// unexpected-exception UIActionException.
		String action = (String) args.get(0);
		ActionResult result = null;
		
		try{
			if (action.equals("switchImage"))	{			
				// get displaying page of switch image when scrolling 
				int pageNo = getCurrentPageIndex();
				// get thumbnail path
				// default type is large
				String thumbnailPath = null;
				thumbnailPath = getThumbnailPath(pageNo, ScannerControl.THUMBNAIL_TYPE_LARGE);
				File file = new File(thumbnailPath);
				// get the image size
				int[] imageSize = ScanPageSizes.getImageSize(file);
				int width = imageSize[0];
				int height = imageSize[1];
				// check whether width or height of image greater than
				// screen size
				boolean overSize = false;
				// The long side is limited to 2339 and the short side to 1654. For example,
				// 2400x1600 is oversize because 2400 > 2339, so the small thumbnail is used.
				if (width > height){
					if (height > 1654
						|| width > 2339) {
						overSize = true;
					}
				}else if (width < height){
					if (width > 1654
						|| height > 2339) {
						overSize = true;
					}
				}
				// if image size is over caching size then use small type
				if (overSize){
					thumbnailPath = getThumbnailPath(pageNo, ScannerControl.THUMBNAIL_TYPE_SMALL);
				}
				result = createSwitchImageResult(thumbnailPath, pageNo);				
				
			}else if (action.equals("process")){
				// move to scan mode screen and continue scan process
				closePreview(false);				
			
			}else if (action.equals("cancel")) {
				// dispose the preview screen and cancel scan process
				closePreview(true);
			}else if(action.equals("init")) {
				Map resultMap = new HashMap(3);
				
				// With no general settings, visibility depends on thumbnail support and whether
				// the current screen can scan, and the selection reflects the stored preview flag.
				if (ViewState.getInstance().getProjectSetting().getGeneralSettings() == null) {
					final boolean valuePreview = ViewState.getInstance().isShowPreview();
					// visible only if thumbnails are supported and the current screen can scan
					boolean isScaned = thumbnailSupported
							&& ScreenUtils.isScreenAbleToScan(ScreenManager.getInstance().getCurrentScreen().getScreenID());
					resultMap.put(componentId + ".visible", String.valueOf(isScaned));
					resultMap.put(componentId + ".selected", String.valueOf(valuePreview));
				} else {
					final Map generalSettings = ViewState.getInstance().getProjectSetting().getGeneralSettings();
					final String selectedValue = (String)generalSettings.get(SCAN_PREVIEW_SELECTED_VALUE);
					
					// An unknown or missing mode value falls back to visible and unselected.
					String valueVisible = "true";
					String valueSelected = "false";

					// "Always" hides the checkbox so the user cannot turn preview off.
					if (PREVIEW_ALWAYS.equals(selectedValue)) { // Preview is Always ON
						valueVisible = "false";
						valueSelected = "true";
					} else if (PREVIEW_ON_BY_DEFAULT.equals(selectedValue)) {
						valueVisible = "true";
						valueSelected = "true";
					} else if (PREVIEW_OFF_BY_DEFAULT.equals(selectedValue)) {
						valueVisible = "true";
						valueSelected = "false";
					}
					resultMap.put(componentId + ".visible", valueVisible);
					resultMap.put(componentId + ".selected", valueSelected);
					// Keeps the stored flag in step with the mode applied from settings.
					ViewState.getInstance().setShowPreview(Boolean.valueOf(valueSelected));
				}
				result = new UIActionResult();
				((UIActionResult)result).setModifyingAttributes(resultMap);	
			}else if(action.equals("update")) {
				final String value = ScreenManager.getUIFramework().getComponentInfo(componentId, "selected");
				ViewState.getInstance().setShowPreview(Boolean.valueOf(value));
			}
		} catch (UIActionException e){
			// UIActionException, including a thumbnail creation failure, is passed through
			// unchanged; any other Throwable is wrapped as unexpected.
			throw e;
		}catch (Throwable e) {
			e.printStackTrace();
			throw new UIActionException(ExceptionType.UNEXPECTED_EXCEPTION, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * This method is creating ActionResult for switched thumbnail
	 * image to the screen.
	 * 
	 * @param path Thumbnail path of the page selected by user
	 * @param pageNumber Selected page number by user
	 * @return Action result of the specified page
	 */	
	private static ActionResult createSwitchImageResult(String path, int pageNumber){
		// execution results
		ActionResult result = new UIActionResult();
		
		// create results
		Map attr = new HashMap();
		
		// convert file path to URL string 
		String urlString = null;
		try {
			// If the URL conversion fails, urlString stays null and is still put into the result
			// map.
			urlString = new File(path).toURL().toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// add screen component with corresponding XML id and attributes
		attr.put("scanPreview.path", urlString);
		attr.put("displayPage.label", new StringBuilder()
				.append(pageNumber).append("/").append(totalPages).toString()
			);
		// The slider maximum equals totalPages, so page indices run from 1 to totalPages.
		attr.put("switchImage.maxValue", String.valueOf(totalPages));
		result.setModifyingAttributes(attr);
		
		return result;
	}
	
	/**
	 * This method is getting current page index in preview screen.
	 * @return Current page index in preview screen
	 */
	private static int getCurrentPageIndex() {
		UIPartsComponentList switchImage = null;
		try {
			// If the lookup fails, switchImage stays null and the next line throws a
			// NullPointerException.
			switchImage = (UIPartsComponentList) (ScreenManager.getUIFramework().getCurrentScreen()).findUIParts("switchImage");
		} catch (UIFrameworkException e) {
			e.printStackTrace();
		}
		 final String values = switchImage.getValue();
		 // A non-numeric slider value throws a NumberFormatException, which doAction wraps as an
		 // unexpected exception.
		 return Integer.valueOf(values);
	}
	
	/**
	 * This method is creating page thumbnail image with specified index.
	 * @param index Page index.
	 * @param type Pre-defined type of thumbnail image.
	 * @return Full path of created thumbnail image.
	 * @throws UIActionException <li>In case that the thumbnail cannot be created.</li>
	 */
	private static String getThumbnailPath(int index, int type)
										throws UIActionException{
		// The directory may have been deleted by an earlier closePreview, so it is created again
		// on demand.
		File bufferDir = new File(thumbnailDir);
		if (!bufferDir.exists()) {
			bufferDir.mkdirs();
		}
		String thumbnailPath = null;
		String thumbnailName = ScanEventProcessor.getInstance().getScannerControl().getThumbnailName(index, type);
		// A null name means no thumbnail exists yet for this page and type, so one is created and
		// the name is looked up again.
		if (thumbnailName == null){
			try {
				boolean result = ScanEventProcessor.getInstance().getScannerControl().createThumbnail(index, type, thumbnailDir);
				if(!result) {
					throw new IOException("Failed to create a thumbnail by Scan Framework.");
				}
				thumbnailName = ScanEventProcessor.getInstance().getScannerControl().getThumbnailName(index, type);
				StringBuffer path = new StringBuffer();
				path.append(thumbnailDir).append(thumbnailName);
				thumbnailPath = path.toString();
			} catch (Throwable t) {
				t.printStackTrace();
				throw new UIActionException(ResourceId.ERROR_CREATE_THUMBNAIL,
						new StringBuilder().append(
								"Faild creating scan thumbnail. page number is ")
								.append(index).append(".").toString(), t);
			}
		} else {
			StringBuffer path = new StringBuffer();
			path.append(thumbnailDir).append(thumbnailName);
			thumbnailPath = path.toString();
		}
		
		return thumbnailPath;
	}
	
	/**
	 * This method is executing scanner end process and continue scan job when needed 
	 * (in case of process button is pressed on preview screen), and remove all thumbnail images.
	 */
	private static void closePreview(boolean cancel) {
		// remove the preview screen
		ScreenManager.getUIFramework().setCurrentScreen(previousScreen);
		// The previous screen is restored before the preview is destroyed, so a current screen
		// exists throughout.
		ScreenManager.getUIFramework().showGUI();
		
		// delete the whole screen and set null value to 'previewScreen'
		// this instance is referenced by the previous screen as well
		// so we should destroy the instance b4 we continue the scan job
		if(previewScreen != null) {
			// The previous screen also holds a reference to the preview screen, so it must be
			// destroyed before the scan job continues.
			previewScreen.destroyGUI();
			previewScreen = null;
		}
		
		// stop timeout monitoring
		ScanPreviewAutoLogoffListener.getInstance().stop();
		
		try {
			// disable the clear and stop key
			ScanEventProcessor.getInstance().getScannerControl().disableClearStopKey();

			// Send continues the scan job. Cancel sets the cancel flag, disables the sharp key and
			// destroys the scanner control.
			if(!cancel) {
				// continue scan process
				ScanEventProcessor.getInstance().getScannerControl().continueScanJob();
				
				// start timeout monitoring for mix batch scan
				if(ScanEventProcessor.getInstance().isMixBatchScanning()) {
					ScanEventProcessor.getInstance().startMixedBatchCountdown();
				}
			} else {
				// set cancellation flag as preview cancel button was pressed
				ScanEventProcessor.getInstance().setScanCancelFlag(true);

				// disable the sharp key
				ScanEventProcessor.getInstance().getScannerControl().disableSharpKey();

				// notify scanner that scan process is end
				ScanEventProcessor.getInstance().getScannerControl().destroy();
			}
		} finally {
			// clear thumbnail images in any case
			File bufferDir = new File(thumbnailDir);
			try {
				// Runs even if the scanner calls throw. A failed delete is ignored, and the
				// exception from the try block still propagates.
				FileUtils.forceDelete(bufferDir);
			} catch (IOException e) {
				
			}
		}
	}
	
}
