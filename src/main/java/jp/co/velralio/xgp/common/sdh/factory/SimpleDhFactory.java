/*
 * Builds a SimpleDh in one of three ways: from a list of section strings, from a folder holding
 * document.xml and its files, or from a dump file. For a dump file, SerializeHelper first unpacks
 * it into the work folder. That work folder is then read as the XML folder with COPY_MODE_LINK,
 * whatever mode a direct caller would choose. Every path constructs the handler with the work path
 * and calls initialize before adding anything. XML parsing dispatches on the parser's mode: mode 0
 * pools rendition files per section and then formats them, and mode 1 collects multi-valued
 * properties. The parser is terminated in a finally block, so it is released on success and on
 * failure.
 */
package jp.co.velralio.xgp.common.sdh.factory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DhExceptionType;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.SimpleDh;
import jp.co.velralio.xgp.common.sdh.serialize.SerializeHelper;
import jp.co.velralio.xgp.common.sdh.xml.DocumentXmlParser;

/**
 * SimpleDhファクトリークラスです。<br>
 *
 */
public class SimpleDhFactory implements DhFactory {

    /**
     * 指定されたワークフォルダ、セクションリストからSimpleDhオブジェクトを生成します。<br>
     *
     * @param workPath ワークフォルダ
     * @param sections セクションリスト
     * @param copyMode Data Sourceの取込元ファイルの保存方法
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocument(String workPath, List sections, int copyMode)
            throws DhException, IOException {

        // The handler is created and initialized before the null check on sections, so a null list
        // still returns an initialized handler with no sections.
        SimpleDh dh = new SimpleDh(workPath);

        // 初期化。
        dh.initialize();

        // セクションリストを利用してセクションを追加する。
        if (sections != null) {
            // Sections are added in list order, each as DhConsts.PRIMARY with the caller's
            // copyMode. The String cast means a non-String element throws ClassCastException part
            // way, and the partly built handler is not returned.
            for (int index = 0; index < sections.size(); index++) {
                dh.addSection((String) sections.get(index), DhConsts.PRIMARY, null,
                        copyMode);
            }
        }

        return dh;
    }

    /**
     * 指定されたワークフォルダ、xmlフォルダのパスからSimpleDhオブジェクトを生成します。<br>
     *
     * @param workPath ワークフォルダ
     * @param xmlFolderPath xmlフォルダのパス
     * @param copyMode Data Sourceの取込元ファイルの保存方法
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocumentByXML(String workPath, String xmlFolderPath,
            int copyMode) throws DhException, IOException {

        // The handler is created and initialized before xmlFolderPath is checked, so the null
        // check below runs after initialize.
        SimpleDh dh = new SimpleDh(workPath);

        // 初期化。
        dh.initialize();

        // xmlフォルダのパスが null の場合例外を発行。
        if (xmlFolderPath == null) {
            // This is an unchecked NullPointerException rather than the declared DhException, so
            // callers catching only the declared exceptions do not handle it.
            throw new NullPointerException(", xmlFolderPath is null");
        }

        // document.xmlを解析してDHの状態に変更。
        createDocumentByXML(dh, xmlFolderPath, copyMode);

        return dh;
    }

    /**
     * 指定されたワークフォルダ、stream化されたファイルのパスからDocumentHandlerオブジェクトを生成します。<br>
     *
     * @param workPath ワークフォルダ
     * @param dumpFilePath stream化されたファイルのパス
     * @return DocumentHandlerインスタンス
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    public DocumentHandler createDocumentByStream(String workPath, String dumpFilePath)
            throws DhException, IOException {

        // dumpFilePathがnullの場合例外を発行。
        if (dumpFilePath == null) {
            // The null check comes before deploy, so a null dump path unpacks nothing into the
            // work folder.
            throw new NullPointerException(", dumpFilePath is null");
        }

        // DocumentHandlerを作成するリソースを用意。
        SerializeHelper.getInstance().deploy(dumpFilePath, workPath);

        // document.xmlを解析してDHの状態を変更。
        return this.createDocumentByXML(workPath, workPath, DhConsts.COPY_MODE_LINK);
    }

    /**
     * xmlファイルを解析してSimpleDhの状態を変更します。
     *
     * @param sdh SimpleDhのインスタンス
     * @param folderPath xmlファイル格納先パス
     * @param copyMode Data Sourceの取込元ファイルの保存方法
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    private static void createDocumentByXML(SimpleDh sdh, String folderPath, int copyMode)
            throws DhException, IOException {

        // xmlフォルダのパスは絶対パスでなければならない。
        if (!new File(folderPath).isAbsolute()) {
            // Relative folders are rejected here, after the caller has already initialized the
            // handler. From createDocumentByStream, the work path itself is checked at this point,
            // after deploy has already unpacked into it.
            throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR);
        }

        // XMLパーサーを作成。
        DocumentXmlParser parser = new DocumentXmlParser();

        // The try also covers init, so terminate runs even when document.xml cannot be opened. The
        // file read is always folderPath + "/document.xml".
        try {

            // XMLファイルを引数に初期化。
            parser.init(new StringBuffer(folderPath).append("/document.xml").toString());

            // XMLを解析。
            while (!parser.isEnd()) {

                // 次のXMLの解析モードを取得。
                int mode = parser.nextMode();

                // Mode 0 is content and mode 1 is properties. Any other value takes neither
                // branch, and the loop asks the parser again.
                if (mode == 0) {
                    // モードがコンテンツの場合。
                    createContentParam(parser, sdh, folderPath, copyMode);
                } else if (mode == 1) {
                    // モードがプロパティの場合。
                    createPropertiesParam(parser, sdh);
                }
            }

        } finally {

            // XMLパーサーを終了。
            parser.terminate();

        }
    }

    /**
     * xmlのコンテンツ情報を解析してSimpleDhの状態を変更します。
     *
     * @param parser パーサーのインスタンス
     * @param sdh SimpleDhのインスタンス
     * @param folderPath xmlフォルダのパス
     * @param copyMode Data Sourceの取込元ファイルの保存方法
     * @throws DhException sdhに起因する問題が発生した場合にスローされます
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    private static void createContentParam(DocumentXmlParser parser, SimpleDh sdh,
            String folderPath, int copyMode) throws DhException, IOException {

        // レンディションタイプを格納。
        String renditionType = null;
        // Section numbers arrive as strings and are only parsed when each file is pooled. A
        // non-numeric section therefore fails with NumberFormatException. formatFiles runs once,
        // after every rendition of every section in this content block has been pooled.
        String section = null;

        // セクションごとにレンディション情報を処理。
        while ((section = parser.nextSection()) != null) {
            while (parser.nextRendition()) {

                renditionType = parser.getRenditionType();

                // The inside flag counts only when it is exactly "true": null, "TRUE" or any other
                // text is treated as outside.
                String fileInsideFlag = parser.getRenditionInside();
                String fileName = parser.getRenditionFilePath();

                boolean isInside = false;

                // 内部ファイルであるかを確認。
                if (fileInsideFlag != null && fileInsideFlag.equals("true")) {
                    isInside = true;
                }

                // インターナル、またはファイルパスが絶対でない場合、xmlフォルダのパスを付加する。
                if (isInside == true || !new File(fileName).isAbsolute()) {
                    // Example: folderPath "/work" and file "a/b.pdf" become "/work/a/b.pdf". An
                    // inside file is prefixed even when its stored path is absolute.
                    fileName = new StringBuffer(folderPath).append("/").append(fileName)
                            .toString();
                }

                // The rendition's property map is handed to poolFile together with its file,
                // section number, type and copyMode.
                Map properties = parser.getRenditionProperty();

                // ファイルをSDHへ追加
                sdh.poolFile(fileName, Integer.parseInt(section), renditionType,
                        properties, copyMode);

            }
        }
        // ファイルを保存。
        sdh.formatFiles();
    }

    /**
     * プロパティー情報を解析してSimpleDhの状態を変更します。
     *
     * @param parser パーサーのインスタンス
     * @param sdh SimpleDhのインスタンス
     * @throws IOException IOエラーが発生した場合にスローされます
     */
    private static void createPropertiesParam(DocumentXmlParser parser, SimpleDh sdh)
            throws IOException {

        // Despite its name, this holds each property value string in turn.
        String propertyType = null;
        // プロパティー情報をプレフィックスの数だけ繰り返す。
        String prefix = null;

        // Parsing nests three levels, prefix, then property name, then values; each name is stored
        // under the prefix it was read in.
        while ((prefix = parser.nextPrefix()) != null) {

            String propName = null;

            // プロパティ情報を格納するのに使用。
            while ((propName = parser.nextProperty()) != null) {

                // A fresh list per property keeps values from one property out of the next. A
                // property with no values is still added, with an empty list.
                List list = new ArrayList();

                // プロパティの値を取得。
                while ((propertyType = parser.nextPropertyValue()) != null) {
                    // Values keep the order in which the parser returns them.
                    list.add(propertyType);
                }

                // 取得したプロパティ値をSDHに追加。
                sdh.addProperty(prefix, propName, list);
            }
        }
    }
}
