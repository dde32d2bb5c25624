package jp.co.velralio.xgp.common.authentication;

/**
 * Search response.
 */
public class DetailSearchResponse {

    private final DirectorySearchResult[] results;
    private final Object cookie;
    private final boolean more;

    /**
     * Constructor.
     * 
     * @param results DirectorySearchResult[]
     * @param cookie Cookie
     * @param more A flag
     */
    public DetailSearchResponse(DirectorySearchResult[] results, Object cookie, boolean more) {
        // results may be empty but never null, and the cookie is required even when more is false.
        if (results == null || cookie == null)
            throw new NullPointerException("some parameters are null");
        this.results = results;
        this.cookie = cookie;
        this.more = more;
    }

    /**
     * Gets the cookie.
     * 
     * @return Cookie
     */
    public Object getCookie() {
        return cookie;
    }

    /**
     * More.
     * 
     * @return boolean
     */
    public boolean hasMore() {
        return more;
    }

    /**
     * Gets the DirectorySearchResult array.
     * 
     * @return DirectorySearchResult[]
     */
    public DirectorySearchResult[] getResult() {
        return results;
    }

}
