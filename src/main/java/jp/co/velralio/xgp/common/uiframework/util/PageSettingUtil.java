/*
 * Loads a list of display objects into a cached paging component. setPageToUIParts clears the
 * cached pages, splits the list into pages of viewableItemNum items (6 by default), and builds
 * each page's items with createCacheItems. It then updates the page totals, and for combo boxes it
 * also resets the selection and refreshes it. setValues simply hands the list to the component.
 */
package jp.co.velralio.xgp.common.uiframework.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ReflectionUIPartsFactory;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIPartsFactory;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheComboBox;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;

public class PageSettingUtil {

	/**
	 * ページングで表示する値設定処理
	 *
	 * @param pageScroll ページングコンポーネント
	 * @param values ページで表示するオブジェクト
	 */
	public void setValues(UIPartsCachePageScroll pageScroll ,List values){
		pageScroll.updateValues(values);
	}
	
	/**
	 * ページングコンポーネントオブジェクトに対するページ表示情報の前処理
	 *  
	 * @param pageScroll ページングコンポーネント
	 * @param list ページで表示するオブジェクト
	 */
	public void setPageToUIParts(UIPartsCachePageScroll pageScroll,List list) throws UIFrameworkException{
		// A combo box is reset to page 0 with its selection cancelled before rebuilding, and is
		// flagged so its selected text can be refreshed at the end.
		boolean isCombobox = false;
		// Combobox判断
		if(pageScroll instanceof UIPartsCacheComboBox){
			((UIPartsCacheScroll)pageScroll).setCurrentPage(0);
			pageScroll.cancelSelected();
			isCombobox = true;
		}
		// キャッシュ中のページを削除する
		if(pageScroll.getAllPage().length > 0){
			// Cached pages are dropped so that only the pages built below remain.
			pageScroll.removeAllPage();
		}
		// In insufficient-page mode the current page is kept, so the new pages are numbered from
		// it; otherwise numbering restarts at 0.
		if(!((UIPartsCacheScroll)pageScroll).isInsufficientPage()){
			((UIPartsCacheScroll)pageScroll).setCurrentPage(0);
		}
		int pageFrom = ((UIPartsCacheScroll)pageScroll).getCurrentPage();
		// If viewableItemNum is missing or not a number, pages hold 6 items.
		int maxRowCnt = 6;
		String str = ((UIParts)pageScroll).getAttribute("viewableItemNum");
		if(null != str){
			try{
				maxRowCnt  = Integer.parseInt(str);
			} catch(NumberFormatException nfe){
				nfe.printStackTrace();
			}
		}
		// 生成するページ数
		int pageCnt = (int)Math.ceil((float)list.size()/(float)maxRowCnt);
		// 各ページを生成
		for(int i = pageFrom; i < pageFrom + pageCnt; i++) {
			// pageCnt is ceil(size / maxRowCnt). With 13 items, 6 per page and pageFrom 2, this
			// builds pages 2, 3 and 4 holding items 0–5, 6–11 and 12. An empty list builds no
			// pages.
			UIPartsCachePage page = (UIPartsCachePage)ReflectionUIPartsFactory.getInstance()
			.createPage(UIFrameworkConstants.UIPARTS_PAGE_TYPE_GROUP);
			page.setPageNumber(i);
			page.addItems(createCacheItems(list, i-pageFrom, maxRowCnt));
			pageScroll.addPage(page);
		}
		// Totals are set only for a full rebuild starting at page 0; a combo box always receives
		// the all-page count below.
		if(pageFrom == 0 && !((UIPartsCacheScroll)pageScroll).isInsufficientPage()){
			// 全体ページを設定
			pageScroll.setAmountOfPage(pageCnt);
			// 不足ページの対応がない場合、合計ページを設定
			((UIPartsCacheScroll)pageScroll).setAllPageCount(pageCnt);
		}
		// Combobox対応
		if(isCombobox){
			// （テキスト．値）を更新
			((UIPartsCacheComboBox)pageScroll).refreshSelectedItem();
			// 合計ページを設定
			((UIPartsCacheScroll)pageScroll).setAllPageCount(pageCnt);
		}
	}

	/**
	 * Builds the items for list indexes from page*maxRowCount up to, but not including, the
	 * smaller of (page+1)*maxRowCount and the list size.
	 */
	private static UIPartsCacheItemImpl[] createCacheItems(List list,int page, int maxRowCount) throws UIFrameworkException{
		ArrayList al = new ArrayList(maxRowCount);
		UIPartsFactory factory = ReflectionUIPartsFactory.getInstance();
		for(int i = page * maxRowCount; i< list.size() && i < (page+1)*maxRowCount; i++) {
			UIPartsCacheItemImpl item = (UIPartsCacheItemImpl)factory
				.createItem(UIFrameworkConstants.UIPARTS_ITEM_TYPE_PAGE);
			try {
				Object obj = list.get(i);
				// A Map supplies the item value from its "value" key and becomes the item's
				// attributes; an existing UIPartsCacheItemImpl replaces the factory item; any
				// other object leaves the factory item blank.
				if(obj instanceof Map){
					Map mapAttr = (Map)obj;
					if(mapAttr.containsKey("value")){
						item.setValue((String)mapAttr.get("value"));
					}
					item.setAttributes(mapAttr);
				}else if (obj instanceof UIPartsCacheItemImpl) {
					item = (UIPartsCacheItemImpl)obj;
				}
			} catch (Exception e) {
				// Failures here, such as a non-String "value" entry, are rethrown as
				// UIFrameworkException.
				e.printStackTrace();
				throw new UIFrameworkException("Create CacheItem error:"+e.getMessage());
			}
			al.add(item);
		}
		UIPartsCacheItemImpl[] items= (UIPartsCacheItemImpl[])al
		.toArray(new UIPartsCacheItemImpl[al.size()]);
		return items;
	}
	
	/**
	 * ツリーコンポーネントオブジェクトに対するノード表示情報の前処理
	 * @param uiPartsCacheTree
	 * @param map
	 */
	public void setNodeToUIParts(UIPartsCacheTree uiPartsCacheTree, Map map) {
		if(map.containsKey("rootNodeList")){
		}
		if(map.containsKey("nodeList")){
			map.get("nodeList");
		}
	}
	
}
