package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import org.apache.commons.lang.StringUtils;

/**
 * Simple SMB URL holder that collapses a doubled "smb://smb:" prefix.
 */
public class URL {

    /**
     * SmbSession uri.
     */
    private String _URL = "";

    /**
     * Constructor.
     * 
     * @param path
     *            path
     */
    public URL(String path) {
        this._URL = StringUtils.replace(path, "smb://smb:", "smb:");
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            parent
     * @param child
     *            child
     */
    public URL(String parent, String child) {
        StringBuffer sb = new StringBuffer();
        String head = StringUtils.replace(parent, "smb://smb:", "smb:");
        sb.append(head);
        if (!head.endsWith("/")) {
            sb.append("/");
        }
        sb.append(child);
        this._URL = sb.toString();
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            parent
     * @param child
     *            child
     */
    public URL(URL parent, String child) {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.replace(parent.getPath(), "smb://smb:", "smb:"));
        // Checking the unreplaced path gives the same result, because the prefix replacement never
        // changes the end of the string.
        if (!parent.getPath().endsWith("/")) {
            sb.append("/");
        }
        sb.append(child);
        this._URL = sb.toString();
    }

    /**
     * get Path.
     * 
     * @return String
     */
    public String getPath() {
        return this._URL;
    }

    /**
     * To string.
     * 
     * @return String
     */
    public String toString() {
        return this._URL;
    }
}
