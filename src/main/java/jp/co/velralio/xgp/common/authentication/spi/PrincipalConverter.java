package jp.co.velralio.xgp.common.authentication.spi;

import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/**
 * Principal 用加工インタフェース。
 */
public interface PrincipalConverter {
	/**
	 * 指定された名前から対応する Name を生成する。 この名前は、{@link #convertToPrincipal}
	 * によって取られる引数として使うことができる。
	 * 
	 * @param p_name 取得対象の名前。
	 * @return p_name の内部表現。
	 * @throws NamingException 変換中にエラーが発生した場合。
	 */
	String convertToName(String p_name) throws NamingException;

	/**
	 * {@link #convertToName} によって生成される Name から、対応する Principal を生成する。
	 * 
	 * @param p_name Name。
	 * @param attributes p_name の属性。
	 * @return p_name に付随した Principal。
	 * @throws NamingException 属性を取得する時に発生する例外。
	 */
	String convertToPrincipal(String p_name, Attributes attributes)
		throws NamingException;

	/**
	 * principal 表現の正規化された表現を返す。 正規化された表現は地域設定およびプロバイダに依存する。
	 * 
	 * @param p_principal 正規化対象の Principal。
	 * @return p_principal の正規化された表現。
	 */
	String normalizePrincipal(String p_principal);
}
