package jp.co.velralio.xgp.common.authentication.io;

import jp.co.velralio.xgp.common.authentication.Profile;

/**
 *  プロファイルの入出力を行う為のインターフェース。
 * 
 */
public interface ProfileSerializer extends ProfileAccess {
    /**
     * 指定されたプロファイルを読み込む。
     * 
     * @param profileName
     * 		ロードするプロファイルの名前(key)。
     * @return ロードされたプロファイル。
     */
    public Profile load(String profileName);

    /**
     * 指定されたプロファイルを保存する。
     * 
     * @param profile
     * 		保存するプロファイル。
     */
    public void save(Profile profile);

    /**
     * 指定された名前（キー）のプロファイルを削除する。
     * 
     * @param profileName
     * 		削除するプロファイルの名前(key)。
     */
    public void delete(String profileName);

	/**
	 * 指定したプロファイルが存在するかどうかを調べる。
	 *
	 * @param profileName
	 * 		調べるプロファイルの名前(key)。
	 */
	public boolean search(String profileName);
}
