/*
 * Builds a WebDavClientAdapter and calls its login before returning it, so a failed login surfaces
 * as a WebdavException instead of a returned client.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import javax.security.auth.Subject;

/**
 * DefaultWebdavClientFactory
 */
public class DefaultWebdavClientFactory implements WebdavClientFactory {

    public WebdavClient createClient(TargetURL targetURL, StartPoint startpoint,
    		Subject subject, ProxyConfiguration proxyConfiguration,
            String jobID, String rootPath)
            throws WebdavException {
        WebDavClientAdapter webdavclient = new WebDavClientAdapter();
        // connection with WebDavClient
        webdavclient.login(targetURL, startpoint, subject, proxyConfiguration,
        		jobID, rootPath);
        return webdavclient;
    }
}
