package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

/**
 * 机能。 Proxy组件，Proxy的设定类
 */
public class ProxyConfiguration {
    /** Proxy服务器地址 */
    private String proxyServer = "";

    /** Proxy服务器端口默认80 */
    private int proxyPort = DEFAULT_PORT;

    /** Proxy服务器用户名 */
    private String userName = "";

    /** Proxy服务器密码 */
    private String password = "";

    /** 端口 */
    private static final int DEFAULT_PORT = 80;

    /** nonProxyHost */
    private String nonProxyHost = "";

    /**
     * constructor of ProxyConfiguration
     *
     * @param proxyServerP
     *            proxy host
     * @param proxyPortP
     *            proxy port
     * @param usernameP
     *            user name
     * @param passwordP
     *            password
     * @param nonProxyHostP
     *            no need to use proxy host name
     */
    public ProxyConfiguration(String proxyServerP, int proxyPortP,
			String usernameP, String passwordP, String nonProxyHostP) {
        // The server is stored as given, even if null. The other fields go through setters that
        // keep their defaults on bad input.
        this.proxyServer = proxyServerP;
        setProxyPort(proxyPortP);
        setUsername(usernameP);
        setPassword(passwordP);
        setNonProxyHost(nonProxyHostP);
    }

    /**
     * ProxyConfigration
     *
     * @param proxyServerP
     *            proxy host
     * @param proxyPortP
     *            proxy port
     * @param usernameP
     *            user name
     * @param passwordP
     *            password
     */
    public ProxyConfiguration(String proxyServerP, int proxyPortP,
            String usernameP, String passwordP) {
        // A null non-proxy host leaves the default "".
        this(proxyServerP, proxyPortP, usernameP, passwordP, null);
    }

    /**
     * get Proxy Server host
     *
     * @return String host
     *             host
     */
    public String getProxyServer() {
        return this.proxyServer;
    }

    /**
     * get Proxy Server port
     *
     * @return int port
     *             port
     */
    public int getProxyPort() {
        return this.proxyPort;
    }

    /**
     * set proxy host name
     *
     * @param hostnameP
     *            host name
     */
    public void setProxyServer(String hostnameP) {
        this.proxyServer = hostnameP;
    }

    /**
     * set proxy host port
     *
     * @param portnumberP
     *            port number
     */
    public void setProxyPort(int portnumberP) {
        // Only ports 1 to 65534 are accepted. Anything else keeps the current value, which is 80
        // by default.
        if ((portnumberP > 0) && (portnumberP < 65535)) {
            this.proxyPort = portnumberP;
        }
    }

    /**
     * get user name from User configure
     *
     * @return user name
     */
    public String getUsername() {
        return this.userName;
    }

    /**
     * get password from User configure
     *
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * set user name for User configure
     *
     * @param usernameP
     *            user name
     */
    public void setUsername(String usernameP) {
        // Null is ignored, so the user name never becomes null.
        if (usernameP != null) {
            this.userName = usernameP;
        }
    }

    /**
     * set password for User configure
     *
     * @param passwordP
     *            password
     */
    public void setPassword(String passwordP) {
        // Null is ignored, so the password never becomes null.
        if (passwordP != null) {
            this.password = passwordP;
        }
    }

    /**
     * set no need to use proxy host name
     * @param nonProxyHostP 不使用Proxy的主机名
     */
    public void setNonProxyHost(String nonProxyHostP) {
        // Null is ignored, so getNonProxyHost never returns null.
        if (nonProxyHostP != null) {
            this.nonProxyHost = nonProxyHostP;
        }
    }

    /**
     * get no need to use proxy host name
     * @return 不使用的Proxy主机名
     */
    public String getNonProxyHost() {
        return this.nonProxyHost;
    }
}
