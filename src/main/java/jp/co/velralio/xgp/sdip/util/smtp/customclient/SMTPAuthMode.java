package jp.co.velralio.xgp.sdip.util.smtp.customclient;

/**
 * SMTPの認証関係情報管理
 */
public class SMTPAuthMode {
	/** 認証不要 */	
	public static final String AUTH_NONE = "none";
	/** POP before SMTP認証 */
	public static final String AUTH_POPBEFORESMTP = "popBeforeSmtp";
	/** SMTP AUTH */
	public static final String AUTH_SMTP_AUTH = "smtpAuth";
	/** POPのデフォルトポート*/
	public static final int DEFAULT_POP_PORT = 110;

	/** 認証タイプ */
	private String authMode = AUTH_NONE;
	/** POPサーバ */
	private String popServer;	
	/** POPポート */
	private int popPort = DEFAULT_POP_PORT;	
	/** ユーザー名 */
	private String userName = "";	
	/** パスワード */
	private String password = "";
	/** SMTPサーバ*/
	private String server;
	
	
	/**
	 * SMTPサーバを取得する。
	 * @return SMTPサーバ
	 */
	public String getServer(){
		return this.server;
	}	
	
	/**
	 * SMTPサーバを設定する。
	 */
	public void setServer(String smtpServer){
		this.server = smtpServer;
		
	}
	
	/**
	 * SMTP認証モードでnoneかどうかを取得する。
	 * @return true：SMTP認証モードがnone false：SMTP認証モードがnone以外
	 */	
	public boolean isAuthModeNone(){
		// Case is ignored, so "NONE" also counts as none.
		return AUTH_NONE.equalsIgnoreCase(authMode);
	}
	
	/**
	 * SMTP認証モードをnoneに設定する。
	 */		
	public void setAuthModeNone(){
		this.authMode = AUTH_NONE;
	}

	/**
	 * SMTP認証モードでPOP before SMTPかどうかを取得する。
	 * @return true：SMTP認証モードがPOP before SMTP false：SMTP認証モードがPOP before SMTP以外
	 */	
	public boolean isPopBeforeSMTP(){
		return AUTH_POPBEFORESMTP.equalsIgnoreCase(authMode);
	}
	
	/**
	 * SMTP認証モードをPOP before SMTPに設定する。
	 * @param popServer POPサーバ 
	 * @param popPort POPポート(1～65534)
	 */		
	public void setAuthModePopBeforeSMTP(String popServer, int popPort){
		this.authMode = AUTH_POPBEFORESMTP;
		this.popServer = popServer;
		// The POP server is also recorded as the server.
		this.server = popServer;
		// Only ports 1 to 65534 are accepted. Anything else keeps the previous port, e.g. 0 or
		// 65535 leaves the default 110.
		if(popPort>0 && popPort<65535){
			this.popPort = popPort;
		}
	}	
	
	/**
	 * SMTP認証モードでSMTP認証かどうかを取得する。
	 * @return true：SMTP AUTHであること	false：SMTP AUTHで無い
	 */	
	public boolean isSMTPAuth(){
		return AUTH_SMTP_AUTH.equalsIgnoreCase(authMode);
	}
	
	/**
	 * SMTP認証モードをSMTP認証に設定する。
	 */	
	public void setAuthModeSMTPAuth(){
		authMode = AUTH_SMTP_AUTH;
	}

	/**
	 * ユーザー名を取得する。
	 * @return ユーザ名
	 */	
	public String getUserName(){
		return userName;
	}	
	
	/**
	 * パスワードを取得する。
	 * @return パスワード
	 */		
	public String getPassword(){
		return password;
	}	
	
	/**
	 * ユーザ名とパスワードを設定する。
	 * ユーザ名かパスワードのどちらかがnullだとその項目は設定しない。
	 * @param userName ユーザ名
	 * @param password パスワード
	 */	
	public void setAuthInfo(String userName, String password){
		// A null argument keeps the previous value, which starts as "", so the getters never
		// return null.
		if(userName != null){
			this.userName = userName;
		}
		if(password!=null){
			this.password = password;
		}
	}

	/**
	 * POPサーバを取得する。
	 * @return POPサーバ
	 */	
	public String getPopServer(){
		return popServer;
	}
	
	/**
	 * POPポートを取得する。
	 * @return POPポート
	 */	
	public int getPopPort(){
		return popPort;
	}	
	
}
