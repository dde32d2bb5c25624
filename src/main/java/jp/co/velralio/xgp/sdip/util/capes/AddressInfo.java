package jp.co.velralio.xgp.sdip.util.capes;

/**
 * CAPESのホスト情報、接続ポートなどの情報を保持したクラス。<br>
 * 
 */
public class AddressInfo {

    /** CAPESのホスト名 */
    private String host;

    /** CAPESの接続ポート */
    private String port;

    /** SSLを使用するか*/
    private boolean useSSL;

    /** プライマリCAPES */
    private boolean primary;

    /**
     * コンストラクタ。<br>
     * 
     * @param host
     *            String CAPESのホスト名
     * @param port
     *            String CAPESの接続ポート
     */
    public AddressInfo(String host, String port, boolean useSSL,
            boolean primary) {
        // Host and port are stored as given, with no null check or port range validation; callers
        // such as CAPESService paste them straight into the request URL.
        this.host = host;
        this.port = port;
        this.useSSL = useSSL;
        // The primary flag is only carried here; nothing in this class uses it to pick a server.
        this.primary = primary;
    }

    /**
     * CAPESのホスト名を返すメソッド。<br>
     * 
     * @return CAPESのホスト名
     */
    public String getHost() {
        return this.host;
    }

    /**
     * CAPESの接続ポートを返すメソッド。<br>
     * 
     * @return CAPESの接続ポート
     */
    public String getPort() {
        return this.port;
    }

    /**
     * CAPESの接続設定を返すメソッド。<br>
     * 
     * @return SSLを使用するか
     */
    public boolean useSSL() {
        return this.useSSL;
    }

    /**
     * プライマリCAPESかを返すメソッド。<br>
     * 
     * @return プライマリCAPESかを
     */
    public boolean isPrimary() {
        return this.primary;
    }
}
