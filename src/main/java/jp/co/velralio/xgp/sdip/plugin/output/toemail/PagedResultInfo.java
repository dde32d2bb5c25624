package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

/**
 * 
 * Paged result information
 * 
 */
public class PagedResultInfo {

    private int start;
    private int end;
    private int viewableItemNum4OnePage;
    private int count;

    /**
     * 
     * Constructor
     * 
     * @param request client request
     * @param isReleaseAccess if release access, true.
     */
    public PagedResultInfo(Map request, boolean isReleaseAccess) {
        if (isReleaseAccess) {
            start = 0;
            end = -1;
        } else {
            // get paged info
            int pageid = 0;
            // A non-numeric nextPage throws NumberFormatException here; a negative one is clamped
            // to page 0 below.
            String nextPage = (String) request.get("nextPage");
            if (null != nextPage) {
                pageid = Integer.parseInt(nextPage);
            }

            if (pageid < 0) {
                pageid = 0;
            }

            // item num of view page
            String viewableItemNum = (String) request.get("viewableItemNum");

            if (null != viewableItemNum) {
                // When viewableItemNum is absent the page size stays 0, so start is 0 and end
                // becomes -1 (no limit).
                this.viewableItemNum4OnePage = Integer.parseInt(viewableItemNum);
            }

            // Example: page 2 with 20 items per page gives start 40.
            this.start = pageid * this.viewableItemNum4OnePage;

            // Get the returnable number relevant to app setting
            // page counts for one response
            int pages4OneReturn = (int) PluginConfiguration.getLong("toEmail.pages4OneReturn", 10L);

            // calculate the possible matched items, capped at 1000
            int returnableNum4OneResponse = this.viewableItemNum4OnePage * pages4OneReturn;

            // Example: 20 items times 10 pages is 200, kept; 200 items times 10 pages is 2000, cut
            // to 1000.
            if (returnableNum4OneResponse > 1000) {
                returnableNum4OneResponse = 1000;
            }

            // end of -1 means the whole result is returned, the same value release access uses.
            if (pages4OneReturn == -1 || this.viewableItemNum4OnePage == 0) {
                // no limit
                this.end = -1;
            } else {
                // idx starts from 0...
                this.end = this.start + returnableNum4OneResponse;
            }
        }
    }

    /**
     * get start index
     * @return int
     */
    public int getStart() {
        return start;
    }

    /**
     * get end index
     * @return int
     */
    public int getEnd() {
        return end;
    }

    /**
     * set match count
     * @param count matched count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * get total page count
     * @param pageid request page id
     * @return int
     */
    public int getTotalPageCount(int pageid) {
        if (end == -1) {
            // call for release access
            return (pageid == 0 ? 0 : 1);
        }

        // Rounds up, so 41 matches at 20 per page give 3 pages; end is never -1 here, so the page
        // size is non-zero.
        return (int) Math.ceil((double) count / this.viewableItemNum4OnePage);

    }
}
