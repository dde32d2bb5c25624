/*
 * Handles page requests from cached paging parts by building the requested page from the current
 * screen's definition and putting it into the requesting part. pageRequestAction goes one of two
 * ways: once addItemExecutor has stored a non-null executor, requests are only forwarded to that
 * executor; until then they are dispatched by source type to the scroll-window, navigator or
 * button-page-scroll handler. Each handler's page lookup finds the page element through ScreenUtil
 * using the current screen path, part id and page number. It then stamps a type attribute on the
 * element and builds it with the factory's page builder. The scroll-window and navigator handlers
 * fire before and after screen events around the work, and hold the part's initializer group in
 * update mode while the page is built.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenEventDetector;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkSystem;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheButtonPageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheButtonPageScrollImpl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsCacheScrollWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

/**
 * UIパーツのページ要求を処理するリスナークラスです。
 *
 */
public class PageRequestListener implements UIPartsPageRequestListener {

	/** ページ遷移処理のイベント処理ツールが登録されたかを示すフラッグです */
	private boolean itemExecutorSet;
	/** ページ遷移処理のイベント処理ツールです */
	private UIActionListener itemExecutor;

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener#pageRequestAction(int,
	 *      jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent)
	 */
	@Override
	public void pageRequestAction(int pageNumber, UIPartsSystemEvent e) {
		// The source is cast to UIParts with no check, so a source of any other type throws
		// ClassCastException here, outside any try.
		UIParts uiParts = (UIParts) e.getSource();

		Map parameter = e.getParameter();
		// Any non-null executor registered through addItemExecutor sets this flag, even under
		// another event name. From then on the type-based page building below is skipped, even
		// while itemExecutor is still null.
		if (this.itemExecutorSet) {
			if (parameter == null || !parameter.containsKey(UIFrameworkConstants.ACTION_ATTR_ID)) {
				//Do Nothing
				return;
			}
			// A non-String value throws ClassCastException. A null value under the key throws
			// NullPointerException on the equals call below.
			String itemId = (String) parameter.get(UIFrameworkConstants.ACTION_ATTR_ID);
			// Only the next-items action is forwarded; any other action id is ignored without
			// notice.
			if (itemId.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS) && itemExecutor != null) {
				try {
					// An exception from the executor is printed and swallowed, so the caller is
					// not told that it failed.
					itemExecutor.actionPerformed(new ActionEvent(uiParts));
				} catch (UIPartsException exception) {
					exception.printStackTrace();
				}
			}
		} else {
			// The first matching type wins. A source that matches none of the three is ignored.
			if (uiParts instanceof UIPartsCacheScrollWindow) { // 連続スクロールの場合。
				handleScrollWindowRequest(pageNumber, (UIPartsCacheScrollWindow) uiParts);
				return;
			} else if (uiParts instanceof UIPartsCacheNavigator) {
				handleCacheNavigatorRequest(pageNumber,
						(UIPartsCacheNavigator) uiParts);
				return;
			} else if (uiParts instanceof UIPartsCacheButtonPageScroll) {
				// The cast needs the concrete Impl class; another implementation of the interface
				// throws ClassCastException here.
				handleCacheButtonPageScrollRequest(pageNumber, (UIPartsCacheButtonPageScrollImpl) uiParts);
				return;
			}
		}
	}

	/**
	 * 連続スクロールのキャシュイベント処理をします。
	 *
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @param window
	 *            イベントのソース
	 */
	private void handleScrollWindowRequest(int requestPageNumber,
			UIPartsCacheScrollWindow window) {
		PageRequestListener pageRequestListener = this;
		ScreenContext screenContext = null;
		ScreenEventDetector screenEventDetector = UIFrameworkSystem.getScreenEventDetector();
		try {
			if (screenEventDetector != null) {
				screenEventDetector.detectEvent(ScreenEvent.SCROLL_PAGE_BEFORE);
			}
			// The page reported by getFarPageNumber is the one evicted to make room for the
			// requested page.
			int requestRemovePage = window.getFarPageNumber();
			UIPartsWindowContainer removeContainer = window
					.getWindowContainerByPageNumber(requestRemovePage);
			screenContext = ScreenManager.getInstance().getCurrentScreen()
					.getScreenContext();

			// 削除するページのUIPartsWindowContainerの状態決済
			if (UIPartsBuildersUtil.isCacheRestoreEnabled(removeContainer)) {
				// When cache restore is enabled for the evicted container, its screen state is
				// saved in the context before the container is torn down.
				screenContext.setScreenState(ScreenManager.getInstance().getScreenState(
						removeContainer));
			}

			// windowContainerに含まれている全てのwindowオブジェクトを
			// ScreenContext.windowListキャッシュから外します。
			pageRequestListener.removeWindowFormContext(screenContext,
					removeContainer);
			screenContext.removeCacheUIParts(((UIParts) removeContainer).getId());
			screenContext.getInitializer().removeGroup(((UIPartsImpl) window).getId());
			// The group stays in update mode only while the container is built and is reset right
			// after. If building throws, the reset is skipped and the outer catch handles the
			// error.
			screenContext.getInitializer().updateGroup(((UIPartsImpl) window).getId(), true);

			// 要求したページのUIPartsWindowContainerを取得するする
			UIPartsWindowContainer windowContainer = getRequestContainer(
					((UIPartsImpl) window).getId(), requestPageNumber);
			screenContext.getInitializer().updateGroup(((UIPartsImpl) window).getId(), false);

			if (null != windowContainer) {
				// ページを追加します。
				window.remove(requestRemovePage);
				try {
					window.add(windowContainer);

					// The new container is cached under this class's name only while the group is
					// initialized. The finally block below removes that entry whether adding
					// succeeded or not.
					screenContext
							.cacheUIParts(
									"jp.co.velralio.xgp.common.uiframework.builders.PageRequestListener",
									windowContainer);

					//すべてのWindowを初期化します。
					screenContext.getInitializer().initializeGroups(new String[]{((UIPartsImpl) window).getId()});

				} catch (Throwable e) {
					// 追加ウィンドウ側が異常時ページ送りボタンを非有効化します。
					Map attributeMap = new HashMap(3);
					// On failure the new container is disabled and its cache restore switched off,
					// so it is not paged or restored. Both groups are dropped from the
					// initializer, and the error is rethrown to the outer catch, which logs it.
					attributeMap.put(AttributesConstant.ATTR_ENABLE, String
							.valueOf(false).toString());
					attributeMap.put(UIFrameworkConstants.UIFW_ATTR_CACHE_RESTORE, String
							.valueOf(false).toString());
					((UIParts) windowContainer).setAttributes(attributeMap);

					screenContext.getInitializer().removeGroup(((UIPartsImpl) window).getId());
					screenContext.getInitializer().removeGroup(((UIParts) windowContainer).getId());
					throw e;
				} finally {
					screenContext.removeCacheUIParts("jp.co.velralio.xgp.common.uiframework.builders.PageRequestListener");
				}
			} else {
				SystemLogWriter
						.writeDebugLog(
								"PageRequestListener",
								"handleScrollWindowRequest",
								"the request page "
										+ requestPageNumber
										+ "can not be created, which window id is:"
										+ ((UIPartsImpl) window).getId());
			}
		} catch (Throwable e) {
			// Every Throwable, errors included, is logged at info level and swallowed. This also
			// covers one thrown by the before event.
			SystemLogWriter
					.writeInfoLog(
							"PageRequestListener",
							"handleScrollWindowRequest",
							"the request page "
									+ requestPageNumber
									+ "can not be created, which window id is:"
									+ ((UIPartsImpl) window).getId() + ". "
									+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (screenEventDetector != null) {
				// The after event fires on every path in which the detector exists, pairing with
				// the before event even when the work failed.
				screenEventDetector.detectEvent(ScreenEvent.SCROLL_PAGE_AFTER);
			}
		}
	}

	/**
	 * 連続スクロールの要求したページのUIPartsWindowContainerを作成します。
	 *
	 * @param windowId
	 *            連続スクロールのID
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @return 作成したUIPartsWindowContainer、ページ定義がない場合はnull
	 */
	private static UIPartsWindowContainer getRequestContainer(String windowId,
			int requestPageNumber) throws UIFrameworkException {
		ScreenContext screenContext = ScreenManager.getInstance().getCurrentScreen()
				.getScreenContext();
		String screenPath = ScreenManager.getInstance().getCurrentScreen().getScreenPath();
		// The page number is passed as a string, so page 3 is looked up as "3".
		Element pageElement = ScreenUtil.getRequestScwPageElement(screenPath, windowId,
				String.valueOf(requestPageNumber));
		if (null == pageElement) {
			return null;
		}
		// The element is changed in place: window "w" and page 3 give the id "w3". The "Window"
		// type makes the builder's result castable to UIPartsWindowContainer.
		pageElement.setAttribute("", "id", windowId + String.valueOf(requestPageNumber));
		pageElement.setAttribute("", "type", "Window");
		return (UIPartsWindowContainer) UIPartsBuilderFactory.getInstance()
				.createPageBuilder().build(screenContext, pageElement);
	}

	/**
	 * キャシュタブのページキャシュイベント処理をします。
	 *
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @param navi
	 *            イベントのソース
	 */
	private void handleCacheNavigatorRequest(int requestPageNumber, UIPartsCacheNavigator navi) {
		ScreenContext screenContext;
		ScreenEventDetector screenEventDetector = UIFrameworkSystem.getScreenEventDetector();
		try {
			if (screenEventDetector != null) {
				screenEventDetector.detectEvent(ScreenEvent.SCROLL_TAB_PAGE_BEFORE);
			}
			screenContext = ScreenManager.getInstance().getCurrentScreen().getScreenContext();
			// Unlike the scroll window, no page is evicted here. The new page is only added, with
			// the same update-mode handling around building.
			screenContext.getInitializer().removeGroup(((UIParts) navi).getId());
			screenContext.getInitializer().updateGroup(((UIParts) navi).getId(), true);
			// 要求したページ用のUIPartsCachePageを取得する
			UIPartsCachePage newPage = getCachePage((UIParts) navi, requestPageNumber);
			// If getCachePage throws, this reset is skipped. The exception goes to the catch
			// below.
			screenContext.getInitializer().updateGroup(((UIParts) navi).getId(), false);

			if (null != newPage) {
				// ページを追加する
				navi.addPage(newPage);

				//Tabを初期化します。
				screenContext.getInitializer().initializeGroups(new String[]{((UIParts) navi).getId()});

			} else {
				SystemLogWriter.writeDebugLog("PageRequestListener",
						"handleCacheNavigatorRequest",
						"the request page " + requestPageNumber
								+ "can not be created, which navigator id is:"
								+ ((UIParts) navi).getId());
			}
		} catch (Exception e) {
			// Only Exception is caught here, so an Error passes through after the after event
			// fires. Failures are logged at debug level.
			SystemLogWriter.writeDebugLog("PageRequestListener",
					"handleCacheNavigatorRequest",
					"the request page " + requestPageNumber
							+ "can not be created, which navigator id is:"
							+ ((UIParts) navi).getId() + ". " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (screenEventDetector != null) {
				screenEventDetector.detectEvent(ScreenEvent.SCROLL_TAB_PAGE_AFTER);
			}
		}
	}

	/**
	 * キャシュタブの要求したページのUIPartsCachePageを作成します。
	 *
	 * @param navi
	 *            キャシュタブ
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @return 作成したUIPartsCachePage、ページ定義がない場合はnull
	 */
	private static UIPartsCachePage getCachePage(UIParts navi, int requestPageNumber)
			throws UIFrameworkException {
		ScreenContext screenContext = ScreenManager.getInstance().getCurrentScreen()
				.getScreenContext();
		String screenPath = ScreenManager.getInstance().getCurrentScreen().getScreenPath();
		Element pageElement = ScreenUtil.getRequestNaviPageElement(screenPath, navi.getId(),
				String.valueOf(requestPageNumber));
		if (null == pageElement) {
			return null;
		}
		// Only the type is stamped; the element's own id is kept, unlike in the scroll-window
		// lookup.
		pageElement.setAttribute("", "type", "Navigator");
		return (UIPartsCachePage) UIPartsBuilderFactory.getInstance()
				.createPageBuilder().build(screenContext, pageElement);
	}

	/**
	 * ページ遷移処理。
	 *
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @param paf
	 *            イベントのソース
	 */
	private void handleCacheButtonPageScrollRequest(int requestPageNumber, UIPartsCacheButtonPageScrollImpl paf) {
		// The far page is removed only once the new page is built, so if the request has no
		// definition or building fails, the control keeps the pages it holds.
		try {
			UIPartsCachePage newPage = getRequestPage(((UIPartsImpl) paf).getId(), requestPageNumber);
			if (null != newPage) {
				// The removal waits until building has returned a page.
				paf.remove(paf.getFarPageNumber());
				paf.addPage(newPage);
				ScreenContext screenContext = ScreenManager.getInstance().getCurrentScreen().getScreenContext();
				//Groupパーツを初期化します。
				screenContext.getInitializer().initialize();
				paf.repaint();
			}
		} catch (UIFrameworkException e) {
			// Only UIFrameworkException is caught; any other exception reaches the caller.
			e.printStackTrace();
		}
	}

	/**
	 * ページ送りボタンの要求したページのUIPartsCachePageを作成します。
	 *
	 * @param partsId
	 *            ページ送りボタンのID
	 * @param requestPageNumber
	 *            入力ページ番号
	 * @return 作成したUIPartsCachePage、ページ定義がない場合はnull
	 */
	private static UIPartsCachePage getRequestPage(String partsId, int requestPageNumber)
			throws UIFrameworkException {
		ScreenContext screenContext = ScreenManager.getInstance().getCurrentScreen()
				.getScreenContext();
		String screenPath = ScreenManager.getInstance().getCurrentScreen().getScreenPath();
		Element pageElement = ScreenUtil.getRequestPageElement(screenPath, partsId,
				String.valueOf(requestPageNumber));
		if (null == pageElement) {
			return null;
		}
		// The "Group" type makes the built page a cached group page for the button page scroll.
		pageElement.setAttribute("", "type", "Group");
		return (UIPartsCachePage) UIPartsBuilderFactory.getInstance()
				.createPageBuilder().build(screenContext, pageElement);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener#addItemExecutor(jp.co.velralio.xgp.common.uiframework.listener.UIActionListener,
	 *      java.lang.String)
	 */
	public void addItemExecutor(UIActionListener itemExecutor, String eventName) {
		// A null executor changes nothing: neither the field nor the flag is set.
		if (itemExecutor == null) {
			return;
		}

		// A null eventName throws NullPointerException. Any other name sets the flag without
		// storing the executor.
		if (eventName.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS)) {
			this.itemExecutor = itemExecutor;
		}
		this.itemExecutorSet = true;
	}


	/**
	 * Nothing is cleared, so a registered executor and the flag stay in place.
	 */
	public void postCleaning() {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener#getItemExecutor(java.lang.String)
	 */
    public UIActionListener getItemExecutor(String eventName) {
        // Only the next-items name returns the stored executor; every other name returns null.
        if (eventName.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS)) {
            return itemExecutor;
        }
        return null;
    }

	public void removeWindowFormContext(ScreenContext screenContext,
			UIPartsWindowContainer pageWindowContainer) {

		// The recursion goes depth first: children are removed before their parent and stop at
		// containers with an empty child array.
		UIPartsWindowContainer[] childWindowContainerList = pageWindowContainer
				.getChildWindowContainerList();

		// パーツのWindowをScreenContext.windowListキャッシュから外す。
		for (int i = 0; i < childWindowContainerList.length; i++) {
			removeWindowFormContext(screenContext, childWindowContainerList[i]);
		}
		screenContext.removeWindow(pageWindowContainer);
	}
}
