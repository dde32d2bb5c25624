package jp.co.velralio.xgp.common.authentication;

import java.util.List;

/** A result with a paged response cookie.
 * (Immutable class)
 */
final class PagedResult {

    PagedResult(final List entries, final PagedResponseCookie cookie) {
        // Entries must not be null. Cookie may be null, and getCookie then returns null.
        if (entries == null) {
            throw new NullPointerException(
                "some parameters are null");
        }
        // The list is kept as given.
        this.entries = entries;
        this.cookie = cookie;
    }

    /** Returns the cookie, or null if none was given.
     */
    final PagedResponseCookie getCookie() {
        return cookie;
    }

    final List getEntries() {
        return entries;
    }

    private final List entries;

    private final PagedResponseCookie cookie;
}
