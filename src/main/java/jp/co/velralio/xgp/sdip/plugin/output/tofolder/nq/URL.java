/*
 * Holds an SMB location string and splits one of the form //host/a/b/c into a host, a path and a
 * last component. Each constructor first builds the full string, by joining a child or by
 * rebuilding it from a base URL, and then calls separate to fill the three parts. getShareName
 * joins the path and the last component again. getSmbPath is a static helper that turns a
 * backslash path into slash form ending in "/".
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import java.net.MalformedURLException;

import org.apache.commons.lang.StringUtils;

public class URL {

    private String _url = "";
    private String _host = "";
    private String _path = "";
    private String _last_component = "";

    /**
     * コントラクタ
     * 
     * @param url    URL
     * @throws MalformedURLException
     */
    public URL(String url) throws MalformedURLException {
        _url = url;
        separate();
    }

    /**
     * コントラクタ
     * 
     * @param url   URL
     * @param child 子パス
     * @throws MalformedURLException
     */
    public URL(String url, String child) throws MalformedURLException {
        // Adds a slash only when url lacks one: ("//srv/share", "a") and ("//srv/share/", "a")
        // both give "//srv/share/a".
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(url);
        if (url.endsWith("/") == false) {
            sbUrl.append("/");
        }
        sbUrl.append(child);
        _url = sbUrl.toString();
        separate();
    }

    /**
     * コントラクタ
     * 
     * @param base URL
     * @param path パス
     * @throws MalformedURLException
     */
    public URL(URL base, String path) throws MalformedURLException {
        StringBuffer sbUrl = new StringBuffer();
        // For a base "//srv/share" the last component is empty, so this builds "//srv/share/";
        // with path "x" the result is "//srv/share/x".
        sbUrl.append("//").append(base.getHost()).append("/").append(base.getPath()).append("/").append(base.getLastComponent());
        if (sbUrl.toString().endsWith("/") == false) {
            sbUrl.append("/");
        }
        sbUrl.append(path);
        _url = sbUrl.toString();
        separate();
    }

    /**
     * URLについてホスト名、パス、最後のコンポーネントを抽出
     * 
     * @throws MalformedURLException
     */
    private void separate() throws MalformedURLException {
        _host = "";
        _path = "";
        _last_component = "";
        // Strings that do not start with "//" leave host, path and last component all empty.
        if (_url.startsWith("//") == true) {
            // //host/path のようにホスト名の後が1つだけの場合はパスのみとする
            String[] parts = _url.split("/");
            _host = parts[2];
            // Exactly one segment after the host becomes the path and the last component stays
            // empty: "//srv/share" gives path "share".
            if ((parts.length - 1) == 3) {
                _path = parts[3];
            } else {
                StringBuffer sb = new StringBuffer("");
                // For "//srv/share/dir/file" the segments are share, dir and file: the last
                // becomes the last component and the others join into path "share/dir".
                for (int i = 3; i < parts.length; i++) {
                    if (i == parts.length - 1) {
                        _last_component = parts[i];
                    } else {
                        if (i != 3) {
                            sb.append('/');
                        }
                        sb.append(parts[i]);
                    }
                }
                _path = sb.toString();
            }
        }
    }

    /**
     * SMBパスの/の回数を整形する
     *  
     * @param smbPath SMBパス「\\」
     * @return smbPath SMBパス「//」
     */
    public static String getSmbPath(String smbPath){    	
        StringBuffer result = new StringBuffer();
    	String smbPathLocal = smbPath;
    	String smbFileShareTemp = smbPathLocal;
    	// Backslashes become slashes first, so "\\srv\share" becomes "//srv/share". Any "////" is
    	// then reduced to "//", and the result becomes "//srv/share/".
    	smbFileShareTemp = StringUtils.replace(smbFileShareTemp,"\\","/");
    	smbFileShareTemp = StringUtils.replace(smbFileShareTemp,"////","//");
    	    result.append(smbFileShareTemp);
    	    if(smbFileShareTemp.endsWith("/") == false)
    	    	result.append("/");
    	return result.toString();
    	
    }
    /**
     * ホスト名を取得します。
     * 
     * @return ホスト名
     */
    public String getHost() {
        return _host;
    }

    /**
     * パスを取得します。
     * 
     * @return パス
     */
    public String getPath() {
        return _path;
    }

    /**
     * 最後のコンポーネントを取得します。
     * 
     * @return 最後のコンポーネント
     */
    public String getLastComponent() {
        return _last_component;
    }

    /**
     * For "//srv/share/dir/file" this gives "share/dir/file"; for "//srv/share" it gives "share/"
     * because the last component is empty.
     */
    public String getShareName() {
        StringBuffer sb = new StringBuffer(_path).append("/").append(_last_component);
        return sb.toString();
    }

    @Override
    public String toString() {
        // Returns the string exactly as built by the constructor, without the normalization that
        // getSmbPath applies.
        return _url;
    }

}
