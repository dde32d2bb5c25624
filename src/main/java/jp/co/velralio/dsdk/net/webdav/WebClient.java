/*
 * Holds the transport and shared settings for WebResource. It wraps an HttpClient, keeps the
 * property registry and parser factory used to build and read WebDAV requests, and applies the
 * redirect policy before each request runs. Every constructor ends in the two-argument one, which
 * installs a DefaultParserFactory. Each client gets its own fresh DefaultPropertyFactoryRegistry.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.io.IOException;

import jp.co.velralio.dsdk.net.webdav.xml.ParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;

public class WebClient {

    private HttpClient client;
    private boolean followRedirects = true;
    private PropertyFactoryRegistry registry = new DefaultPropertyFactoryRegistry();
    /**
     * With this default policy, even when followRedirects is true, only GET requests follow
     * redirects.
     */
    private FollowRedirectsSpec followRedirectsSpec = FollowRedirectsSpec.GET;
    private ParserFactory parserFactory = null;

    public WebClient() {
        this(new HttpClient());
    }

    public WebClient(HttpClient client) {
        this(client, true);
    }

    public WebClient(boolean followRedirects) {
        this(new HttpClient(), followRedirects);
    }

    public WebClient(HttpClient client, boolean followRedirects) {
        this.client = client;
        this.followRedirects = followRedirects;
        parserFactory = new DefaultParserFactory();
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /**
     * When followRedirects is on, the spec decides per method, so under the default GET spec a
     * PROPFIND gets false. When it is off, every method gets false. Returns HttpClient's status
     * code unchanged and leaves it to the caller to decide what counts as failure.
     */
    final int execute(HttpMethod webdavMethod) throws HttpException,
            IOException {

        if (this.isFollowRedirects()) {
            followRedirectsSpec.setFollowRedirects(webdavMethod);
        } else {
            webdavMethod.setFollowRedirects(false);
        }

        return client.executeMethod(webdavMethod);
    }

    public HttpClient getHttpClient() {
        return client;
    }

    public PropertyFactoryRegistry getRegistry() {
        return registry;
    }

    public ParserFactory getParserFactory() {
        return parserFactory;
    }

    public void setParserFactory(ParserFactory parserFactory) {
        this.parserFactory = parserFactory;
    }

    public FollowRedirectsSpec getFollowRedirectsSpec() {
        return this.followRedirectsSpec;
    }

    public void setFollowRedirectsSpec(FollowRedirectsSpec spec) {
        if (spec == null) {
            // Null is rejected here because execute calls the spec without checking it.
            throw new NullPointerException("" + spec + " is null.");
        }
        this.followRedirectsSpec = spec;
    }
}
