package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.net.URL;

/**
 * 登陆信息类
 */
public class LoginInfo {
    /** 主机名称 */
    private String host = null;

    /** 端口 */
    private int port = Constant.HTTP_DEFAULT_PORT;

    /** 判断是否是https */
    private boolean isSSL = false;

    /** 登录用户名 */
    private String userName = "";

    /** 登录密码 */
    private String password = "";

    /** 根路径 */
    private String href = null;

    /** 域 */
    private String domain = "";

    /** 任务ID */
    private String jobID = null;

    /** 连接方式 */
    private String authType = Constant.PROXY_USER;

    /**
     * constructor of LoginInfo
     *
     * @param hrefP
     *            location
     * @param userNameP
     *            user name
     * @param passwordP
     *            password
     * @param jobIDP
     *            job id
     * @param domainP
     *            domain value
     * @param authTypeP 认证类型
     * @throws WebdavException
     *             exception
     */
    public LoginInfo(String hrefP, String userNameP, String passwordP, String jobIDP,
            String domainP, String authTypeP) throws WebdavException {
        // The setters ignore null (and mostly blank) input, so the field defaults survive: empty
        // user, password and domain, and PROXY_USER as the auth type.
        setUserName(userNameP);
        setPassword(passwordP);
        setDomain(domainP);
        // The job ID is set before setHref because URL creation inside setHref uses this.jobID for
        // its error reporting.
        setJobID(jobIDP);
        setHref(hrefP);
        setAuthType(authTypeP);
    }

    /**
     * get host name
     *
     * @return host name
     */
    public String getHost() {
        return this.host;
    }

    /**
     * get authentication type
     *
     * @return authentication type
     */
    public String getAuthType() {
        return this.authType;
    }

    /**
     * get port
     *
     * @return port
     */
    public int getPort() {
        return this.port;
    }

    /**
     * get path
     *
     * @return path
     */
    public String getPath() {
        // The path is derived from href on each call; with no href set it passes null.
        return ToWebdavUtil.getPathFromURL(this.href);
    }

    /**
     * set location
     *
     * @param hrefP
     *            location
     * @throws WebdavException
     *             exception
     *
     */
    public void setHref(String hrefP) throws WebdavException {
        // A null or blank href leaves host null and port 80; it is not treated as an error.
        if (null == hrefP || "".equals(hrefP.trim())) {
            return;
        }

        this.href = hrefP;
        // Throws WebdavException for a malformed URL. In that case href is already stored, but
        // host and port keep their previous values.
        URL url = ToWebdavUtil.urlCreate(this.href, this.jobID);

        this.host = url.getHost();

        // An explicit port wins. SSL still follows the scheme, so a URL with https and port 8080
        // gives port 8080 with SSL on.
        if (url.getPort() != -1) {
            this.port = url.getPort();

            if (url.getProtocol().equalsIgnoreCase(Constant.HTTPS_PROTOCOL)) {
                this.isSSL = true;
            } else {
                this.isSSL = false;
            }
        } else {
            // if port is not specified

            // only https and http are handled
            if (url.getProtocol().equalsIgnoreCase(Constant.HTTPS_PROTOCOL)) {
                // Without a port, https maps to 443.
                this.isSSL = true;
                this.port = Constant.HTTPS_DEFAULT_PORT;
            } else {
                // Any non-https scheme, not only http, is treated as plain http on port 80.
                this.isSSL = false;
                this.port = Constant.HTTP_DEFAULT_PORT;
            }
        }
    }

    /**
     * set user name
     *
     * @param userNameP
     *            user name
     */
    public void setUserName(String userNameP) {
        // Only null is ignored; an empty user name is kept.
        if (null == userNameP) {
            return;
        }
        this.userName = userNameP;
    }

    /**
     * set password
     *
     * @param passwordP
     *            password
     */
    public void setPassword(String passwordP) {
        // Only null is ignored; an empty password is kept.
        if (null == passwordP) {
            return;
        }
        this.password = passwordP;
    }

    /**
     * set domain
     *
     * @param domainP
     *            domain value
     */
    public void setDomain(String domainP) {
        // Blank domains are ignored, so the domain stays "" by default.
        if (null == domainP || "".equals(domainP.trim())) {
            return;
        }
        this.domain = domainP;
    }

    /**
     * set authentication type
     *
     * @param authTypeP
     *            authentication type
     *
     */
    public void setAuthType(String authTypeP) {
        // A blank auth type keeps the PROXY_USER default.
        if (null == authTypeP || "".equals(authTypeP.trim())) {
            return;
        }
        this.authType = authTypeP;
    }

    /**
     * set job id
     *
     * @param jobIDP
     *            job id
     */
    public void setJobID(String jobIDP) {
        // A blank job ID leaves jobID null.
        if (null == jobIDP || "".equals(jobIDP.trim())) {
            return;
        }
        this.jobID = jobIDP;
    }

    /**
     * get user name
     *
     * @return user name
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * get password
     *
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * get domain
     *
     * @return domain
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * ssl enabled
     *
     * @return ssl enabled
     */
    public boolean isSSL() {
        return this.isSSL;
    }

    /**
     * get root path
     *
     * @return root path
     */
    public String getHref() {
        return this.href;
    }
}
