package jp.co.velralio.xgp.common.uiframework;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>Description: アプリ-SmartSDKのログイン情報を管理するクラス</p>
 */
public class LoginInfo {

    //ユーザ情報
    private String host = "";
    /**
     * Stays -1 when the path cannot be parsed; URL.getPort() also returns -1 when the path names
     * no explicit port.
     */
    private int port = -1;
    private String userName = "";
    private String password = "";
    private String domain = "";
    // ログインした対象更新パス
    private String rootPath = "";
    
    /**
     * コンストラクタ
     */
    public LoginInfo(String rootPath, String userName, String password, String domain) {
    	if(rootPath.startsWith("smb://"))
    	{
    		String starProtocal = "http://";
    		rootPath = starProtocal + 
    			rootPath.substring(
    					"smb://".length()
    					);
    	}
    	
    	// On a MalformedURLException, host stays "" and port stays -1, but the path and
    	// credentials are still stored below.
    	try {
    		URL url = new URL(rootPath);
    		
    		this.host = url.getHost();
    		this.port = url.getPort();
    	} catch(MalformedURLException ex) {
    		//no proc
    	}
		this.rootPath = rootPath;
		this.userName = userName;
		this.password = password;
		this.domain = domain;
    }
    
    /**
     * パスワード情報を取得する
     * @return String パスワード
     */
    public String getPassword()
    {
    	return this.password;
    }
    
    /**
     * 対象フォルダを取得する
     * @return String rootPath
     */
    public String getRootPath()
    {
    	return this.rootPath;
    }
    
    /**
     * ユーザ名を取得する
     * @return String username
     */
    public String getUserName()
    {
    	return this.userName;
    }

    public String getHost()
    {
    	return this.host;
    }
    
    public int getPort()
    {
    	return this.port;
    }

    public String getDomain()
    {
    	return this.domain;
    }
}
