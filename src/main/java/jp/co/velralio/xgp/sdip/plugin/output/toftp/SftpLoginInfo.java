/*
 * Holds the settings for one SFTP login: host, port, credentials, auth type, private key path and
 * target folder. Setting a non-blank target folder parses it as a URL through ToFtpUtil.urlCreate
 * and copies that URL's host and port into this object. Most setters ignore null, so the string
 * fields stay non-null for equals and hashCode.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.net.URL;

public class SftpLoginInfo {
    private String host = "";

    private int port = 22;

    private String userName = "";

    private String password = "";

    private String targetFolder = "";

    private String jobID = "";

    /**
     * Keeps AUTH_DEFAULT whenever setAuthType is given null, including through the constructors.
     */
    private String authType = AUTH_DEFAULT;

    private String privateKeyPath = "";

    private static final String AUTH_DEFAULT = "proxyUser";

    /**
     * With all-empty arguments the blank target folder is skipped, so host stays "" and port stays
     * 22.
     */
    public SftpLoginInfo() throws FtpException {
        initLoginInfo("", "", "", "", "");
    }

    public SftpLoginInfo(String targetFolder, String userName, String password,
            String authType, String jobID) throws FtpException {
        initLoginInfo(targetFolder, userName, password, authType, jobID);
    }

    private void initLoginInfo(String targetFolder, String userName,
            String password, String authType, String jobID)
            throws FtpException {
        // jobID is set first because setTargetFolder passes it to urlCreate, which puts it in the
        // FtpException raised for a malformed URL.
        setJobID(jobID);
        setTargetFolder(targetFolder);
        setUserName(userName);
        setPassword(password);
        setAuthType(authType);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getURLWithoutPath() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("sftp://").append(this.getHost()).append(":").append(
                this.getPort());

        return buffer.toString();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Values outside 0..65535 are ignored. URL.getPort returns -1 when the URL names no port,
        // so a target folder without a port keeps the previous port (22 by default).
        if (port > -1 && port < 65536) {
            this.port = port;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        if (null != userName) {
            this.userName = userName;
        }
    }

    public void setAuthType(String authType) {
        if (null != authType) {
            this.authType = authType;
        }
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        if (null != privateKeyPath) {
            this.privateKeyPath = privateKeyPath;
        }
    }

    public String getAuthType() {
        return this.authType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if (null != password) {
            this.password = password;
        }
    }

    public String getWorkingDir() {
        return ToFtpUtil.getPath(targetFolder);
    }

    public void setTargetFolder(String targetFolder) throws FtpException {
        if (null != targetFolder && !"".equals(targetFolder.trim())) {
            this.targetFolder = targetFolder;

            // urlCreate throws FtpException on a malformed URL, after targetFolder has already
            // been stored.
            URL url = ToFtpUtil.urlCreate(targetFolder, jobID);
            setHost(url.getHost());
            setPort(url.getPort());
        }
    }

    public String getJobID() {
        return jobID;
    }

    /**
     * Stores the value as given, including null.
     */
    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    /**
     * Compares host, port, user name, password, private key path and auth type. jobID and
     * targetFolder take no part, so two logins to the same server with the same credentials but
     * different folders are equal.
     */
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof SftpLoginInfo)) {
            return false;
        } else {
            SftpLoginInfo loginInfo = (SftpLoginInfo) obj;
            if (host.equals(loginInfo.host) == true && port == loginInfo.port
                    && userName.equals(loginInfo.userName) == true
                    && password.equals(loginInfo.password) == true
                    && privateKeyPath.equals(loginInfo.privateKeyPath) == true
                    && authType.equals(loginInfo.authType)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Hashes a "|"-joined string of exactly the fields equals compares, so equal objects give
     * equal hash codes.
     */
    public int hashCode() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("sftp").append("|").append(host).append("|").append(port)
                .append("|").append(userName).append("|").append(password)
                .append("|").append(privateKeyPath).append("|").append(
                        authType).append("|");

        return buffer.toString().hashCode();

    }

}
