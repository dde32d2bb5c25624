package jp.co.velralio.xgp.common.authentication;

/**
 * State of a paged LDAP search between two pages: the search controls, the server's paging
 * cookie, the number of entries read so far and whether more can be read.
 */
public final class PagedResponseCookie {

    private final Object searchControls;

    private final byte[] cookie;

    private final long count;

    private final boolean more;

    /**
     * Package-private, so only this package builds these; every field is fixed once built.
     */
    PagedResponseCookie(Object searchControls, byte[] cookie, long count, boolean more) {
        this.searchControls = searchControls;
        // The cookie array is kept and returned as given, without copying.
        this.cookie = cookie;
        this.count = count;
        this.more = more;
    }

    Object getSearchControls() {
        return this.searchControls;
    }

    byte[] getCookie() {
        return this.cookie;
    }

    long getCount() {
        return this.count;
    }

    boolean hasMore() {
        return this.more;
    }
}
