package jp.co.velralio.xgp.sdip.inheritance;

/**
 * Plugin の id 属性値、type 属性値を扱います。
 * 
 */
final class PluginKey {
	/**
	 * プラグインID。
	 */
	private String id;

	/**
	 * プラグインタイプ。
	 */
	private String type;

	/**
	 * コンストラクタ
	 * @param id プラグインID
	 * @param type プラグインタイプ
	 */
	PluginKey(String id, String type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * 比較結果が等しい場合は true を返します。
	 * @param obj 比較対象のObject
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof PluginKey) {
			PluginKey key = (PluginKey)obj;
			if (key == this) {
				return true;
			}
			//　id, typeどちらも一致の場合は同一とする。
			if (key.id.equals(id) && key.type.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ハッシュ値を返します。
	 * @return ハッシュ値
	 */
	public final int hashCode() {
		// Concatenation makes ("ab","c") and ("a","bc") share a hash, which is allowed because
		// equals still tells them apart.
		String s = id + type;
		return s.hashCode();
	}

	/**
	 * 保持されているPlugin対象の情報を返します。
	 * @return Plugin情報
	 */
	public final String toString() {
		StringBuffer out = new StringBuffer();
		out.append("id: ");
		out.append(id);

		out.append(", ");
		out.append("type: ");
		out.append(type);
		return out.toString();
	}
}
