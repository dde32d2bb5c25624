/*
 * Pairs a list of items with a cookie object. The list must be non-null, the cookie is not checked
 * and may be null, and both are fixed at construction.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.List;

final class PagedResponse {
  private final List           items;

  private final PagedResponseCookie cookie;

  PagedResponse(final List items, final PagedResponseCookie cookie) {
    if (items == null) { throw new NullPointerException(
        "some parameters are null");
    }
    this.items = items;
    this.cookie = cookie;
  }

  final PagedResponseCookie getCookie() {
    return this.cookie;
  }

  final List getItems() {
    return this.items;
  }

}
