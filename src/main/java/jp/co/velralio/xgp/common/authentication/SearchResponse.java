package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

/**
 * One page of a directory search: the entries found (name to attributes), the cookie to ask
 * for the next page with, and whether there are more.
 */
public class SearchResponse {

    private final Map result;

    /**
     * May be null. Pass it back unchanged to fetch the next page while hasMore is true.
     */
    private final Object cookie;

    private final boolean more;

    public SearchResponse(Map result, Object cookie, boolean more) {
        // Result is required, so getResult never returns null; an empty page is an empty map.
        if (null == result) {
            throw new NullPointerException("result is null");
        }
        this.result = result;
        this.cookie = cookie;
        this.more = more;
    }

    public Map getResult() {
        return this.result;
    }

    public Object getCookie() {
        return this.cookie;
    }

    public boolean hasMore() {
        return this.more;
    }
}
