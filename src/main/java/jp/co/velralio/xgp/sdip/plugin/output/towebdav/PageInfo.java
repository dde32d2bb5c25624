package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

/**
 * 页面信息类
 */
public class PageInfo {
	/** 页面展示开始位置 */
	private int reqStartPosi = 0;

	/** 每次请求项数量 */
	private int reqMaxItemCount = 0;

	/** 是否是AdminTool */
	private boolean isAdminTool = false;

	/** 获取数据数量 */
	private int count = 0;

	/**
	 * 构造方法
	 *
	 * @param requestInfo
	 *            请求参数
	 * @param isAdminToolP
	 *            判断AdminTool
	 */
	public PageInfo(Map requestInfo, boolean isAdminToolP) {
		this.isAdminTool = isAdminToolP;

		// The max count is set first. Both setters read viewableItemNum from the same request map
		// independently.
		setReqMaxItemCount(requestInfo);

		setReqStartPosi(requestInfo);
	}

	/**
	 * get reqMaxItemCount
	 *
	 * @return reqMaxItemCount
	 */
	public int getReqMaxItemCount() {
		return this.reqMaxItemCount;
	}

	/**
	 * get reqStartPosi
	 *
	 * @return reqStartPosi
	 */
	public int getReqStartPosi() {
		return this.reqStartPosi;
	}

	/**
	 * get count
	 *
	 * @return count
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * set count
	 *
	 * @param countP
	 *            数量
	 */
	public void setCount(int countP) {
		this.count = countP;
	}

	/**
	 * set request start index
	 *
	 * @param requestInfo
	 *            请求参数
	 */
	public void setReqStartPosi(Map requestInfo) {
		int pageNum = 0;
		int viewableItemNum = 0;
		String currentpage = (String) requestInfo.get(Constant.CURRENT_PAGE);

		// AdminTool请求时请求页面置0
		if ((null != currentpage) && !this.isAdminTool) {
			// Throws NumberFormatException for a non-numeric page. For AdminTool the page stays 0.
			pageNum = Integer.parseInt(currentpage);

		}

		// Negative pages are clamped to 0.
		if (pageNum < 0) {
			pageNum = 0;

		}
		String viewableItemStr = (String) requestInfo
				.get(Constant.VIEWABLE_ITEM_NUM);

		if (null != viewableItemStr) {
			viewableItemNum = Integer.parseInt(viewableItemStr);
		}

		// This gives the zero-based index of the first item. Example: page 2 with 10 items per
		// view starts at 20.
		this.reqStartPosi = pageNum * viewableItemNum;

	}

	/**
	 * set request max item number
	 *
	 * @param requestInfo
	 *            请求参数
	 */
	public void setReqMaxItemCount(Map requestInfo) {
		// Reads how many pages to fetch per request; the default is 1.
		int page4Return = (int) PluginConfiguration.getLong(
				Constant.PAGE_4_ONE_RETURN,
				Constant.DEFAULT_PAGE_4_ONE_RETURN);
		String viewName = Constant.VIEWABLE_ITEM_NUM;
		int viewableItemNum = 0;
		String viewableItemStr = (String) requestInfo.get(viewName);

		if (null != viewableItemStr && !this.isAdminTool) {
			viewableItemNum = Integer.parseInt(viewableItemStr);

		}

		// Either -1 pages or 0 items per view means "fetch all", which is signalled by -1.
		// AdminTool always lands here.
		if ((page4Return == -1) || (viewableItemNum == 0)) {
			this.reqMaxItemCount = -1; // -1 be all
		} else {
			// Example: 3 pages per return with 10 items per view gives 30 items per request.
			this.reqMaxItemCount = page4Return * viewableItemNum;
		}
	}

	/**
	 * it will return hash map include total page.
	 *
	 * @param requestInfo
	 *            请求参数
	 * @param prefixID Map主键的前缀
	 *            用于选择页面表格区域的id
	 * @return 返回总页
	 */
	public Map getTotalPageAttributes(Map requestInfo, String prefixID) {
		Map returnMap = new HashMap(3);
		int viewableItemNum = 0;

		/* 默认总页为1 */
		int totalPage = 1;
		String viewableItemStr = (String) requestInfo
				.get(Constant.VIEWABLE_ITEM_NUM);

		// AdminTool请求时总页保持为1
		if ((null != viewableItemStr) && !this.isAdminTool) {
			viewableItemNum = Integer.parseInt(viewableItemStr);

			// 0 is raised to 1 to avoid dividing by zero, so every item counts as its own page.
			if (0 == viewableItemNum){
            	viewableItemNum = 1;
            }
			// The result is rounded up; for example, 25 items at 10 per page gives 3 pages. A
			// count of 0 yields 0 pages.
			totalPage = (int) Math.ceil((double) this.count
					/ (double) viewableItemNum);
		}

		// The key is the prefix plus ".totalPage", and the value is stored as a string.
		returnMap.put(prefixID + ".totalPage",
				Integer.toString(totalPage));

		return returnMap;
	}
}
