/*
 * Policies that decide, per HTTP method, whether redirects are followed. WebClient.execute applies
 * the chosen policy only when its followRedirects flag is on.
 */
package jp.co.velralio.dsdk.net.webdav;

import org.apache.commons.httpclient.HttpMethod;

@SuppressWarnings("rawtypes")
public abstract class FollowRedirectsSpec {

    public static FollowRedirectsSpec GET = new FollowRedirectsSpec() {

        @SuppressWarnings("unchecked")
        protected final void setFollowRedirects(HttpMethod method) {
            // Enables following only for a method whose name is exactly "GET", so PROPFIND, PUT
            // and all other methods get false.
            method.setFollowRedirects("GET".equals(method.getName()));
        }
    };

    public static FollowRedirectsSpec ALL = new FollowRedirectsSpec() {

        @SuppressWarnings("unchecked")
        protected final void setFollowRedirects(HttpMethod method) {
            method.setFollowRedirects(true);
        }
    };

    protected abstract void setFollowRedirects(HttpMethod method);
}
