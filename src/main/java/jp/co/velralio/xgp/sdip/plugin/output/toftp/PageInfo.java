/*
 * Mutable holder for paging, handed through FtpClientProxy to listFolders and searchFolders: start
 * position, maximum item count and count, each starting at 0 and stored unchecked.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

public class PageInfo {

	private int reqStartPosi = 0;

	private int reqMaxItemCount = 0;

	private int count = 0;

	public int getReqMaxItemCount() {
		return reqMaxItemCount;
	}

	public void setReqMaxItemCount(int reqMaxItemCount) {
		this.reqMaxItemCount = reqMaxItemCount;
	}

	public int getReqStartPosi() {
		return reqStartPosi;
	}

	public void setReqStartPosi(int reqStartPosi) {
		this.reqStartPosi = reqStartPosi;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
