/*
 * Wraps a target address string and derives from it the host, port, scheme and a Commons
 * HttpClient HttpURL or HttpsURL for WebDAV requests. The constructor only stores the string, so
 * initilize must run before any getter, because each getter reads the parsed java.net.URL it sets.
 * Each getter first checks href and throws WebdavException code 54040023 when it is null, whether
 * it was never given, was blank, or was cleared by a failed parse. getHttpURL combines the path
 * taken from the raw string with the host and port from the other getters.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;

/**
 * Holds a target URL.
 * 
 */
public class TargetURL {

    private static final String PROTOCOL_HTTPS  = "https";

    /**
     * Parsed form of href, set only by a successful initilize; package-visible rather than
     * private.
     */
    URL                            target       = null;

    private String                 href         = null;

    /**
     * コンストラクタ.
     */
    protected TargetURL(){
    	
    }

    /**
     * コンストラクタ.
     * @param href
     *            href TargetURL
     */
    public TargetURL(String href){
        // A string of only whitespace is stored as null, so later calls reject it as if no URL had
        // been given.
        if("".equals(href.trim())) {
        	href = null;
        }

    	this.href = href;
    }

    /**
     * initilize
     * @throws WebdavException
     */
    public void initilize()
        throws WebdavException {
    	
        if (null == this.href) {
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "initilize", 
                                                   54040023, 
                                                   "Target URL is empty.");
        }
        	
        try {

            this.target = new URL(this.href);

        } catch (MalformedURLException e) {

            // Clearing href on a parse failure makes each later getter throw instead of reading a
            // target that was never set.
            this.href = null;
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "initilize", 
                                                   54040023, 
                                                   "TargetURL is invalid.");
        }
    }

    /**
     * getHost
     * @return
     * @throws WebdavException
     */
    public String getHost()
        throws WebdavException {
  	
        if (null == this.href) {
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "href", 
                                                   54040023, 
                                                   "TargetURL is invalid.");
        }
        	
        return target.getHost();
    }

    /**
     * getPort
     * @return
     * @throws WebdavException
     */
    public int getPort()
        throws WebdavException {
    	
        if (null == this.href) {
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "getPort", 
                                                   54040023, 
                                                   "TargetURL is invalid.");
        }
        	
        int port = target.getPort();

        if (port == -1) {
          	
            if (this.isSSL()) {
                port = 443;
            } else {
                port = 80;
            }
        }

        return port;
    }

    /**
     * isSSL
     * @return
     * @throws WebdavException
     */
    public boolean isSSL()
        throws WebdavException {
    	
        if (null == this.href) {
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "isSSL", 
                                                   54040023, 
                                                   "TargetURL is invalid.");
        }
        	
        // The comparison ignores case, so "HTTPS" also counts as SSL; any other protocol is
        // treated as plain HTTP.
        if (target.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * getHttpURL
     * @return
     * @throws WebdavException
     */
    public HttpURL getHttpURL()
        throws WebdavException {
    	
        if (null == this.href) {
            throw ExceptionHandler.webdavException(
                                                   "TargetURL.java", 
                                                   "getHttpURL", 
                                                   54040023, 
                                                   "TargetURL is invalid.");
        }
        	
        HttpURL httpurl = null;

        // The path comes from the raw href string through ToWebdavUtil rather than from the parsed
        // target.
        String path = ToWebdavUtil.getPathFromURL(this.href);
 
        try {
            // isSSL, getHost and getPort repeat the href check, which already passed above, so
            // they only read the parsed target here.
            if (!isSSL()) {
                httpurl = new HttpURL(getHost(), getPort(), path);
            } else {
                httpurl = new HttpsURL(getHost(), getPort(), path);
            }

        } catch (URIException e) {
        	// A URIException from building the URL is rethrown as WebdavException, with the
        	// failing path added to the message.
        	throw ExceptionHandler.webdavException(
                     							   "TargetURL.java", 
                     							   "getHttpURL", 
                     							   54040023, 
                     							   new StringBuffer("HttpURL creation failed: ").append(path).toString());
        }

        return httpurl;
    }
}
