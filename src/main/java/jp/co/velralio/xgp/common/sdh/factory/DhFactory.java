package jp.co.velralio.xgp.common.sdh.factory;

import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;

/**
 * DocumentHandlerファクトリークラスです。
 *
 */
public interface DhFactory {

    /**
     * 渡された作業場フォルダとセクションリストからDocumentHandlerを生成します。
     *
     * @param workPath DocumentHandlerの作業場フォルダパス
     * @param sections セクションリスト
     * @param copyMode Data Sourcの取込元ファイルの保存方法
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocument(String workPath, List sections,
            int copyMode) throws DhException, IOException;

    /**
     * 既にxml化されているコンテンツ情報とオプション情報からDocumentHandlerを生成します。
     *
     * @param workPath DocumentHandlerの作業場フォルダパス
     * @param xmlFolderPath xmlとfileの格納されたフォルダのパス
     * @param copyMode Data Sourcの取込元ファイルの保存方法
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocumentByXML(String workPath, String xmlFolderPath,
            int copyMode) throws DhException, IOException;

    /**
     * stream化されたDocumentHandlerファイルを渡して、DocumentHandlerを生成します。
     *
     * @param workPath DocumentHandlerの作業場フォルダパス
     * @param dumpFilePath DocumentHandlerの取込元ファイルのパス
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocumentByStream(String workPath, String dumpFilePath)
            throws DhException, IOException;

}
