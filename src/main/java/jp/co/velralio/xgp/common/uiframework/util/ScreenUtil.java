/*
 * Builds kXML element trees from a screen definition file by streaming through it with a
 * PullParserWrapper, keeping only what the current view needs. Each public method opens a fresh
 * wrapper on the named file, moves it to a target element found by tag and id, and hands it to the
 * private builders. It destroys the wrapper in finally. The builders expect the parser on a start
 * tag and consume events up to that element's end tag, recursing for children. Scroll windows and
 * toggle navigators keep only their current page, taken from saved part states in stateMap when
 * one is given. Parse and I/O errors are printed, and the method returns null or whatever it had
 * assigned by then.
 */
package jp.co.velralio.xgp.common.uiframework.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsCacheScrollWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScreenUtil {

	/**
	 * Returns the screen element whose id equals screenId, with paging parts cut down to their
	 * current page; a null stateMap means the currentPage attributes in the file decide.
	 */
	public static Element getScreenElement(String screenXMLName, String screenId, Map stateMap){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.getChildParser(UIFrameworkConstants.SCREEN_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, screenId);
			// END_DOCUMENT after the search means no matching screen; the finally block still
			// destroys the wrapper before null is returned.
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			if(null != stateMap){
				e = buildElementTree(ppw, stateMap);
			} else{
				e = buildElementTree(ppw, null);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * Same lookup under the screen-data tag, built without saved state, so any paging parts inside
	 * use the currentPage written in the file.
	 */
	public static Element getScreenDataElement(String screenXMLName, String screenId){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.getChildParser(UIFrameworkConstants.SCREEN_DATA_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, screenId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			e = buildElementTree(ppw, null);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * <screen>要素が持つ属性値を抜き出す。
	 *
	 * @param screenXMLName
	 * @return <screen>要素ごとの属性値のリスト
	 */
	public static List getScreenList(String screenXMLName){
		PullParserWrapper ppw = null;
		// Each list entry holds the attribute values of one screen element, in document order;
		// skipping its subtree keeps a screen nested inside another from being listed.
		List l = new ArrayList();
		try {
			ppw = new PullParserWrapper(screenXMLName);
			int eventType = ppw.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(UIFrameworkConstants.SCREEN_TAG.equals(ppw.getName())){
						l.add(ppw.getAttributeValues());
						ppw.skipSubTree();
					}
				}
				eventType = ppw.next();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return l;
	}

	/**
	 * 指定navigator内で、指定pageNumberのpage要素をitem要素を含めて構築する。
	 *
	 * @param screenXMLName
	 * @param naviId navigatorのID
	 * @param pageNumber 必要なページ番号
	 */
	public static Element getRequestNaviPageElement(String screenXMLName, String naviId, String pageNumber){
		PullParserWrapper ppw = null;
		Element e = null;
		// childE receives the matching page and stays null if no page has the requested number; e
		// is never assigned, so the final return after an exception yields null.
		Element childE = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.findParser(UIFrameworkConstants.NAVIGATOR_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, naviId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			// exists a specified navigate
			int eventType = ppw.next();
			// Walks the navigator's direct children, skipping every child except a matching page;
			// the first END_TAG reached here is the navigator's own end, so the scan stops before
			// following elements.
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(UIFrameworkConstants.PAGE_TAG.equals(ppw.getName())){
						// The comparison is on strings, so pageNumber "1" does not match an
						// attribute "01"; if two pages share a number, the later one replaces
						// childE.
						if(pageNumber.equals(ppw.getAttributeValue("pageNumber"))){
							childE = ppw.createElement();
							// Items marked selected="true" come back whole, the rest reduced to
							// their onInit actions.
							Element[] items = collectItemElements(ppw);
	                        for(int i = 0; i < items.length; i++){
	                            childE.addChild(Element.ELEMENT, items[i]);
	                        }
						} else{
							ppw.skipSubTree();
						}
					} else{
						ppw.skipSubTree();
					}
				} else if(eventType == XmlPullParser.END_TAG){
					return childE;
				}
				eventType = ppw.next();
			}
			return childE;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * 指定window内で、指定pageNumberのpage要素を構築する。
	 *
	 * @param screenXMLName
	 * @param windowId windowのID
	 * @param pageNumber 必要なページ番号
	 */
	public static Element getRequestScwPageElement(String screenXMLName, String windowId, String pageNumber){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			// After the window is found, findPageElement scans its children and builds the page
			// whose pageNumber matches, without saved state.
			ppw.findParser(UIFrameworkConstants.WINDOW_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, windowId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			return findPageElement(ppw, pageNumber);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * 指定Window内で、指定partIdの部品のElementを取得する。
	 *
	 * @param screenXMLName
	 * @param windowId
	 * @param partId
	 */
	public static Element getRequestSCWPartElement(String screenXMLName, String windowId, String partId){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.findParser(UIFrameworkConstants.WINDOW_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, windowId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			// The scan runs to END_DOCUMENT rather than the window's end tag, so the first element
			// after the window start whose id equals partId is returned. Only that element is
			// created, and none of its children are added.
			int eventType = ppw.next();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(partId.equals(ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_ID))){
						e = ppw.createElement();
						break;
					}
				}
				eventType = ppw.next();
			}
			return e;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}


	/**
	 * 指定IDの要素内で、指定pageNumberのpage要素を構築する。
	 *
	 * @param screenXMLName
	 * @param elemId 要素のID
	 * @param pageNumber 必要なページ番号
	 */
	public static Element getRequestPageElement(String screenXMLName, String elemId, String pageNumber){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			// Finds the element by id alone, whatever its tag name.
			ppw.findParser(UIFrameworkConstants.UIPARTS_ATTR_ID, elemId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			return findPageElement(ppw, pageNumber);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * 指定screen内で、指定IDの要素を構築してIDごとのMapで返す。
	 *
	 * @param screenXMLName
	 * @param screenId
	 * @param windowIds
	 */
	public static Map getRequestUIPartsElement(String screenXMLName, String screenId, List windowIds){
		// A screen that is not found gives null, while a parse or I/O error gives the map filled
		// so far, which may be empty.
		PullParserWrapper ppw = null;
		Map m = new HashMap();
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.getChildParser(UIFrameworkConstants.SCREEN_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, screenId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			collectWindowStates(ppw, windowIds, m);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return m;
	}

	/**
	 * 指定されたwindowIdのwindow要素を構築して返す。
	 * stateMapがあれば、ScrollWindowの現在ページは保存された状態から取得する。
	 *
	 * @param screenXMLName
	 * @param windowId
	 * @param stateMap
	 */
	public static Element getRequestWindowElement(String screenXMLName, String windowId, Map stateMap){
		PullParserWrapper ppw = null;
		Element e = null;
		try {
			ppw = new PullParserWrapper(screenXMLName);
			ppw.findParser(UIFrameworkConstants.WINDOW_TAG, UIFrameworkConstants.UIPARTS_ATTR_ID, windowId);
			if(ppw.getEventType() == XmlPullParser.END_DOCUMENT){
				return null;
			}
			// Starts from the current event instead of next(), so the window start tag found above
			// is handled on the first pass; an END_TAG met before it ends the search with null.
			int eventType = ppw.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(ppw.getName().equals(UIFrameworkConstants.WINDOW_TAG)){
						// For a scroll window the saved state overrides the file: with
						// currentPage="1" in the file and a saved current page of 3, only page 3
						// is built and currentPage becomes "3".
						if(UIFrameworkConstants.UIPARTS_TYPE_SCROLLWINDOW.equals(ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_TYPE))){
							String currentPage = ppw.getAttributeValue("currentPage");
							if(null != stateMap){
								UIPartsCacheScrollWindow cache = restoreScrollWindow(stateMap, ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_ID));
								currentPage = String.valueOf(cache.getCurrentPage());
							}
							e = buildScrollWindowElement(ppw, currentPage);
						} else{
							// Windows of any other type are built whole, passing stateMap on so
							// paging parts nested inside still use saved state.
							e = buildElementTree(ppw, stateMap);
						}
						return e;
					}
				} else if(eventType == XmlPullParser.END_TAG){
					return null;
				}
				eventType = ppw.next();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			if(null != ppw){
				ppw.destroy();
			}
		}
		return e;
	}

	/**
	 * Recursive core builder: creates the element at the current start tag, then adds child
	 * elements and non-empty text until its own end tag. Nested end tags are consumed by the
	 * recursive calls, so the first END_TAG seen at this level closes this element.
	 */
	private static Element buildElementTree(PullParserWrapper ppw, Map stateMap) throws XmlPullParserException, IOException{
		Element e = ppw.createElement();
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				// A scroll window keeps only its current page; the saved state under the window's
				// id replaces the file's currentPage when stateMap is given.
				if(ppw.getName().equals(UIFrameworkConstants.WINDOW_TAG) && UIFrameworkConstants.UIPARTS_TYPE_SCROLLWINDOW.equals(ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_TYPE))){
					String currentPage = ppw.getAttributeValue("currentPage");
					if(null != stateMap){
						UIPartsCacheScrollWindow cache = restoreScrollWindow(stateMap, ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_ID));
						currentPage = String.valueOf(cache.getCurrentPage());
					}
					Element childE = buildScrollWindowElement(ppw, currentPage);
					e.addChild(Element.ELEMENT, childE);
				} else if(UIFrameworkConstants.NAVIGATOR_TAG.equals(ppw.getName())
						&& UIFrameworkConstants.UIPARTS_TYPE_TOGGLENAVI.equals(ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_TYPE))){
					// With saved state, the saved current window id and page decide what is kept.
					// Without it, buildNavigatorElement relies on the currentPage and selected
					// attributes in the file.
					Element childE = null;
					if(null != stateMap){
						/*
						 * 対応するtabのinitActionと表示しているItemのelementだけ取り出して、データでつないだ構造をつくる
						 */
						UIPartsCacheNavigator cache = restoreNavigator(stateMap, ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_ID));
						String curNaviId = cache.getCurrentWindowId();
						String curPageNum = String.valueOf(cache.getCurrentPage());
						childE = ppw.createElement();
						// currentPage is overwritten so the attribute agrees with the single page
						// kept below.
						childE.setAttribute(ppw.getNameSpace(), "currentPage", curPageNum);
						Element pageElem = null;
						// Same walk as buildNavigatorElement, but the page and the selected item
						// come from the saved state instead of from attributes.
						int eventTypeOfNavi = ppw.next();
						while(eventTypeOfNavi != XmlPullParser.END_DOCUMENT){
							if(eventTypeOfNavi == XmlPullParser.START_TAG){
								if(UIFrameworkConstants.PAGE_TAG.equals(ppw.getName())){
									if(curPageNum.equals(ppw.getAttributeValue("pageNumber"))){
										// item要素ごとに処理を変える
										pageElem = ppw.createElement();
										List pageItems = new ArrayList();
										int eventTypeOfPage = ppw.next();
										while(eventTypeOfPage != XmlPullParser.END_DOCUMENT){
											if(eventTypeOfPage == XmlPullParser.START_TAG){
												if(UIFrameworkConstants.ITEM_TAG.equals(ppw.getName())){
													// With saved current window "w2", the item whose
													// windowId is "w2" is built whole and marked
													// selected="true". An item for "w1" keeps only its
													// onInit actions and is marked "false".
													if(curNaviId.equals(ppw.getAttributeValue("windowId"))){
														Element itemChild = buildElementTree(ppw, stateMap);
														itemChild.setAttribute(ppw.getNameSpace(), UIFrameworkConstants.UIPARTS_ATTR_SELECTED, "true");
														pageItems.add(itemChild);
													} else{
														Element itemChild = buildInitActions(ppw);
														itemChild.setAttribute(ppw.getNameSpace(), UIFrameworkConstants.UIPARTS_ATTR_SELECTED, "false");
														pageItems.add(itemChild);
													}
												}
											} else if(eventTypeOfPage == XmlPullParser.END_TAG){
												// The first END_TAG not consumed by a recursive
												// build ends the page scan.
												break;
											}
											eventTypeOfPage = ppw.next();
										}
										Element[] items = (Element[])pageItems.toArray(new Element[pageItems.size()]);
				                        for(int i = 0; i < items.length; i++){
				                            pageElem.addChild(Element.ELEMENT, items[i]);
				                        }
									} else{
										// 非カレントページのItem部が含まれないようにする
										ppw.skipSubTree();
									}
								} else{
									// Navigator children other than pages are built whole, using
									// the same stateMap.
									childE.addChild(Element.ELEMENT, buildElementTree(ppw, stateMap));
								}
							} else if(eventTypeOfNavi == XmlPullParser.END_TAG){
				                break;
				            }
							eventTypeOfNavi = ppw.next();
						}
						// The kept page is appended after the other children, whatever its
						// position in the file, and is left out if no page number matched the
						// saved one.
						if(null != pageElem){
							childE.addChild(Element.ELEMENT, pageElem);
						}
					} else{
						childE = buildNavigatorElement(ppw);
					}
					e.addChild(Element.ELEMENT, childE);
				} else{
					Element childE = buildElementTree(ppw, stateMap);
					if(null != childE){
						e.addChild(Element.ELEMENT, childE);
					}
				}
			} else if(eventType == XmlPullParser.TEXT){
				String text = ppw.getText();
				// Only null and empty text are dropped; whitespace-only text is kept as a text
				// child.
				if(null != text && !"".equals(text)){
					e.addChild(Element.TEXT, text);
				}
			} else if(eventType == XmlPullParser.END_TAG){
				return e;
			}
			eventType = ppw.next();
		}
		return e;
	}

	/**
	 * 要素内のonInitのaction要素だけを残した要素を構築して返す。
	 * @param ppw
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static Element buildInitActions(PullParserWrapper ppw) throws XmlPullParserException, IOException{
		// Copies the current element with its attributes but keeps only action children whose id
		// equals the onInit constant, each built whole without state. Other child subtrees are
		// skipped, and the first END_TAG here closes the element.
		Element e = ppw.createElement();
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				if(ppw.getName().equals(UIFrameworkConstants.ACTION_TAG)
						&& UIFrameworkConstants.ACTION_ONINIT.equals(ppw.getAttributeValue(UIFrameworkConstants.ACTION_ID))){
					Element childE = buildElementTree(ppw, null);
					e.addChild(Element.ELEMENT, childE);
				} else{
					ppw.skipSubTree();
				}
			} else if(eventType == XmlPullParser.END_TAG){
				return e;
			}
			eventType = ppw.next();
		}
		return e;
	}

	/**
	 * Sets currentPage to curPageNum and keeps only the page with that number, appended after the
	 * other children. Other children are built without state, so a nested scroll window uses the
	 * currentPage from its own file attribute.
	 */
	private static Element buildScrollWindowElement(PullParserWrapper ppw, String curPageNum) throws XmlPullParserException, IOException{
		Element e = ppw.createElement();
		e.setAttribute(ppw.getNameSpace(), "currentPage", curPageNum);
		Element pageE = null;
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				if(UIFrameworkConstants.PAGE_TAG.equals(ppw.getName())){
					if(curPageNum.equals(ppw.getAttributeValue("pageNumber"))){
						pageE = buildElementTree(ppw, null);
					} else{
						ppw.skipSubTree();
					}
				} else{
					Element childE = buildElementTree(ppw, null);
					e.addChild(Element.ELEMENT, childE);
				}
			} else if(eventType == XmlPullParser.END_TAG){
                // The END_TAG reached at this level is the window's own end, so the page search
                // stops there.
                break;
            }
            eventType = ppw.next();
		}
		if(null != pageE){
			e.addChild(Element.ELEMENT, pageE);
		}
		return e;
	}

	/**
	 * Creates a new toggle navigator and, if state is saved under id, gives it a map with the same
	 * entries. Adding or replacing entries on that map leaves stateMap's entry unchanged, though
	 * the entry values are shared. Returns null when the factory throws.
	 */
	private static UIPartsCacheNavigator restoreNavigator(Map stateMap, String id) {
		try {
			UIPartsCacheNavigator upc = (UIPartsCacheNavigator) ReflectionUIPartsFactory.getInstance().createNavigator(UIFrameworkConstants.UIPARTS_TYPE_TOGGLENAVI);
			UIPartsState backupState = (UIPartsState)stateMap.get(id);
			if(null != backupState){
				/*
				 * 保存された状態の浅いコピーを作り、それをUIPartsにセットする。
				 */
				UIPartsStateImpl copyState = new UIPartsStateImpl();
				((Map) copyState).putAll(backupState);
				((UIParts) upc).setUIPartsState(copyState);
			}
			return upc;
		} catch (UIFrameworkException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same restore as for the navigator, but it creates a scroll window and sets the copied state
	 * through the virtual window type.
	 */
	private static UIPartsCacheScrollWindow restoreScrollWindow(Map stateMap, String id) {
		try {
			UIPartsCacheScrollWindow upc = (UIPartsCacheScrollWindow) ReflectionUIPartsFactory.getInstance().createWindow(UIFrameworkConstants.UIPARTS_TYPE_SCROLLWINDOW);
			UIPartsState backupState = (UIPartsState)stateMap.get(id);
			if(null != backupState){
				/*
				 * 保存された状態の浅いコピーを作り、それをUIPartsにセットする。
				 */
				UIPartsStateImpl copyState = new UIPartsStateImpl();
				((Map) copyState).putAll(backupState);
				((UIPartsVirtualWindow) upc).setUIPartsState(copyState);
			}
			return upc;
		} catch (UIFrameworkException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 子要素を順番に走査し、指定されたpageNumberと一致したpage要素を返す。
	 *
	 * @param ppw
	 * @param pageNumber
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static Element findPageElement(PullParserWrapper ppw, String pageNumber) throws XmlPullParserException, IOException{
		// Scans the direct children of the element the parser is on and skips everything except a
		// matching page. For pages 1, 2 and 3 with pageNumber "2", pages 1 and 3 are skipped and
		// page 2 is built and returned.
		Element e = null;
		// 指定pageNumberのpage要素を返す
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				if(UIFrameworkConstants.PAGE_TAG.equals(ppw.getName())){
					if(pageNumber.equals(ppw.getAttributeValue("pageNumber"))){
						e = buildElementTree(ppw, null);
					} else{
						ppw.skipSubTree();
					}
				} else{
					ppw.skipSubTree();
				}
			} else if(eventType == XmlPullParser.END_TAG){
				return e;
			}
			eventType = ppw.next();
		}
		return e;
	}

	/**
	 * 指定IDの要素を構築して、IDをキーにMapに詰める。
	 *
	 * @param ppw
	 * @param winIds
	 * @param m
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static void collectWindowStates(PullParserWrapper ppw, List winIds, Map m) throws XmlPullParserException, IOException{
		// Visits every start tag below the screen, not only direct children, and builds each
		// element whose id is listed, storing it under that id. A collected element's subtree is
		// consumed by the build, so ids nested inside it are not collected separately.
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				String id = ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_ID);
				if(winIds.contains(id)){
					m.put(id, buildElementTree(ppw, null));
					// あつめたらそこで終わり
					if(m.size() >= winIds.size()){
						break;
					}
				}
			} if(eventType == XmlPullParser.END_TAG && UIFrameworkConstants.SCREEN_TAG.equals(ppw.getName())){
	            break;
			}
			eventType = ppw.next();
		}
	}

	/**
	 * navigatorの子要素(page以外)と、currentPage属性と一致するpage要素だけを含むNavigator要素を構築する。
	 *
	 * @param ppw
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static Element buildNavigatorElement(PullParserWrapper ppw) throws XmlPullParserException, IOException {
		// Without saved state, the navigator's own currentPage attribute picks the page to keep,
		// and the items' selected attributes pick which item is built whole.
		Element e = ppw.createElement();
		Element pageElem = null;
		String currentPage = ppw.getAttributeValue("currentPage");
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				if(UIFrameworkConstants.PAGE_TAG.equals(ppw.getName())){
					if(currentPage.equals(ppw.getAttributeValue("pageNumber"))){
						// item要素ごとに処理を変える
						pageElem = ppw.createElement();
						Element[] items = collectItemElements(ppw);
                        for(int i = 0; i < items.length; i++){
                            pageElem.addChild(Element.ELEMENT, items[i]);
                        }
					} else{
						// 非カレントページのItem部が含まれないようにする
						ppw.skipSubTree();
					}
				} else{
                    e.addChild(Element.ELEMENT, buildElementTree(ppw, null));
				}
			} else if(eventType == XmlPullParser.END_TAG){
				break;
			}
			eventType = ppw.next();
		}
		if(null != pageElem){
			e.addChild(Element.ELEMENT, pageElem);
		}
		return e;
	}

	/**
	 * page要素内のitem要素を走査し、選択中のitemは全体を、それ以外はinitActionだけを構築して返す。
	 * @param ppw
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static Element[] collectItemElements(PullParserWrapper ppw) throws XmlPullParserException, IOException {
		// Expects the parser on a page start tag and returns after that page's end tag. Non-item
		// children are skipped, and the array keeps the items in document order.
		List children = new ArrayList();
		int eventType = ppw.next();
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				if(UIFrameworkConstants.ITEM_TAG.equals(ppw.getName())){
					// Only the exact value "true" counts as selected; an item with a missing or
					// other value keeps just its onInit actions.
					if("true".equals(ppw.getAttributeValue(UIFrameworkConstants.UIPARTS_ATTR_SELECTED))){
						children.add(buildElementTree(ppw, null));
					} else{
						children.add(buildInitActions(ppw));
					}
				} else{
					ppw.skipSubTree();
				}
			} else if(eventType == XmlPullParser.END_TAG){
				break;
			}
			eventType = ppw.next();
		}
		return (Element[])children.toArray(new Element[children.size()]);
	}


}
