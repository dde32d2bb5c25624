package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body to a stream in the given character encoding.
 */
public interface Serializer {
	/**
	 * ドキュメントをシリアライズします。
	 * ※渡されるドキュメントをシリアライズ
	 * @param outputStream 出力するストリーム
	 * @param encoding 出力するエンコーディング
	 * @throws SerializeException 出力に失敗した場合
	 * @throws IOException 出力に失敗した場合
	 */
	public void serialize(OutputStream outputStream, String encoding) throws SerializeException, IOException;
}
