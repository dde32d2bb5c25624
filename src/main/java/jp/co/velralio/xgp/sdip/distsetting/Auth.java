package jp.co.velralio.xgp.sdip.distsetting;

/**
 * Data item of type AUTH holding an auth profile ID and a static flag; both start unset (null and
 * false) until restored or set.
 */
public class Auth extends Item {
    // 認証プロファイルID
    private String authProfileID = null;
    // 静的フラグ
    private boolean staticFlag = false;

    /**
     * コンストラクタ
     */
    public Auth() {
        // 親クラスのコンストラクタ
        super(DistSettingConsts.ItemType.AUTH);
    }

    /**
     * コンストラクタ(DataStore用)
     */
    Auth(final String pUUID) {
        // Package-private so only the factory in this package can rebuild an item under an
        // existing UUID when restoring.
        super(DistSettingConsts.ItemType.AUTH, pUUID);
    }

    /**
     * 認証プロファイルIDを設定します。
     * @param pID 認証プロファイルID
     */
    public void setAuthProfileID(final String pID) {
        this.authProfileID = pID;
    }

    /**
     * 認証プロファイルIDを取得します。
     * @return 認証プロファイルID
     */
    public String getAuthProfileID() {
        return authProfileID;
    }

    /**
     * 静的フラグを設定します。
     * @param pFlag 静的フラグ
     */
    public void setStatic(final boolean pFlag) {
        this.staticFlag = pFlag;
    }

    /**
     * 静的フラグを取得します。
     * @return 静的フラグ
     */
    public boolean isStatic() {
        return staticFlag;
    }
}
