package jp.co.velralio.xgp.common.sdh.serialize;

import java.io.IOException;

import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentContainer;

/**
 * DocumentHandlerシリアライズ処理を提供するユーティリティークラスです。
 *
 */
public abstract class SerializeHelper {

    /**
     * Package-private, so only subclasses in this package can extend it.
     */
    SerializeHelper() {
    }

    /**
     * インスタンスを返却します。
     *
     * @return インスタンス
     */
    public static SerializeHelper getInstance() {
        // Every call returns a new ZipSerializer, so callers never share a serializer instance.
        return new ZipSerializer();
    }

    /**
     * コンテナを構成するドキュメント、ファイル、プロパティ情報をストリーム化して出力します。
     *
     * @param folderPath 作業場フォルダのパス
     * @param container DocumentContainer
     * @param outputStreamDir 出力先ディレクトリ
     * @return 出力したストリーム化ファイルのパス
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public abstract String dump(String folderPath, DocumentContainer container,
            String outputStreamDir) throws IOException;

    /**
     * 渡されたストリーム化ファイルから作業領域を復元します。
     *
     * @param filePath 対象ファイルのパス
     * @param folderPath 作業場フォルダのパス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public abstract void deploy(String filePath, String folderPath) throws DhException,
            IOException;

}
