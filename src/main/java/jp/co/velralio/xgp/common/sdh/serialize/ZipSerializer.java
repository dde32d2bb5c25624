/*
 * Turns a document container into one zip file and restores a work folder from such a zip. dump
 * first writes document.xml, describing every section's renditions and the properties. While doing
 * so it collects pairs of source path and zip entry path, then writes them into
 * "<outputStreamDir>/sdh-dump". Files outside the work area go under a link root directory, split
 * by section and rendition type, while work-area files keep their relative path as the entry name.
 * deploy unpacks every entry under the target folder and stops at any entry whose canonical path
 * leaves it. Writing and reading both use MS932 for entry names, so names come back as they were
 * written.
 */
package jp.co.velralio.xgp.common.sdh.serialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DhExceptionType;
import jp.co.velralio.xgp.common.sdh.DocumentContainer;
import jp.co.velralio.xgp.common.sdh.FileWrapper;
import jp.co.velralio.xgp.common.sdh.util.FileSystemOperator;
import jp.co.velralio.xgp.common.sdh.xml.DocumentXmlCreator;

import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * ドキュメントハンドラ情報をZIP圧縮するユーティリティークラスです。<br>
 * コンテンツ情報とプロパティ情報に分けてXml情報を生成し、ファイル群とともにZIP圧縮されます。
 *
 */
public class ZipSerializer extends SerializeHelper {

    /**
     * ZIP作成時のファイル名の指定値です。
     */
    private static final String ZIP_FILE_NAME = "sdh-dump";

    /**
     * ZIP作成時のエンコーディング指定値です。
     */
    private static final String ZIP_ENCODING = "MS932";

    /**
     * Package-private, so instances are obtained through SerializeHelper.getInstance in the same
     * package.
     */
    ZipSerializer() {
    }

    /**
     * DocumentHandlerを{@link ZipSerializer}をもとにZIP圧縮します。<br>
     * 各セクションの各レンディションのファイルとプロパティ情報をそれぞれXML化してから
     * ZIP圧縮します。<br>
     *
     * @param srcDir
     *            DocumentHandler作業領域のパス
     * @param container
     *            DocumentContainerのインスタンス
     * @param outputStreamDir
     *            出力ディレクトリ
     * @return 出力したZIPのパス
     * @throws IOException
     *             ZIPの生成に失敗した場合にスローされます
     */
    @Override
    public String dump(final String srcDir, final DocumentContainer container,
            final String outputStreamDir) throws IOException {

        // As a side effect this writes document.xml into outputStreamDir. The returned list ends
        // with that file's entry.
        List fileInfos = prepareZip(srcDir, container, outputStreamDir);

        // ZIP生成先のパスを決定。
        String zipPath = new StringBuffer(outputStreamDir).append("/")
                .append(ZIP_FILE_NAME).toString();

        // ZIPを生成。
        zip(zipPath, fileInfos);

        // The zip name is fixed, so a second dump into the same directory replaces the earlier
        // file, since FileOutputStream truncates.
        return zipPath;
    }

    /**
     * ZIPをもとにDocumentHandler作業領域を復元します。
     *
     * @param zipPath
     *            ZIPのパス
     * @param distDir
     *            作業領域のパス
     */
    @Override
    @SuppressWarnings("unchecked")
    public void deploy(final String zipPath, final String distDir)
            throws DhException, IOException {

        // ZIPパスが絶対パス以外だったら例外スローする。
        if (!new File(zipPath).isAbsolute()) {
            // Only the zip path must be absolute. A relative distDir is resolved against the
            // current directory when canonicalized below.
            throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR);
        }

        // Streams are declared outside the loop so the per-entry finally can close them; they are
        // reset to null after each entry.
        InputStream is = null;
        OutputStream os = null;
        ZipFile zipFile = null;
        ZipEntry zipEntry = null;

        try {

            //指定のZIPファイルを指定のエンコードで読み出し。
            zipFile = new ZipFile(zipPath, ZIP_ENCODING);

            // ZIP内のエントリーをすべて保存処理。
            Enumeration entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();

                // エントリーパス
                StringBuffer entryName = new StringBuffer(distDir);
                // Example: distDir "/w" and entry "link/1-pdf/a.pdf" give "/w/link/1-pdf/a.pdf".
                entryName.append("/").append(zipEntry.getName());

                File entry = new File(entryName.toString());

                // 作業領域の外を指すエントリーは受け付けない。
                String distRoot = new File(distDir).getCanonicalPath();
                // A separator is appended unless the root already ends with one, as the filesystem
                // root does. This way root "/w" accepts "/w/x" but rejects "/wx".
                String distPrefix = distRoot.endsWith(File.separator) ? distRoot
                        : distRoot + File.separator;
                String entryCanonicalPath = entry.getCanonicalPath();
                // An entry equal to the root itself, such as a "./" directory entry, is allowed.
                // An entry like "../x" canonicalizes outside "/w" and fails both tests.
                if (!entryCanonicalPath.equals(distRoot)
                        && !entryCanonicalPath.startsWith(distPrefix)) {
                    // Entries already extracted before the rejected one stay on disk.
                    throw new DhException(DhExceptionType.INVALID_PARAMETER_ERROR);
                }

                // エントリーを作業ディレクトリに保存。
                if (zipEntry.isDirectory()) {
                    entry.mkdirs();
                } else {
                    // The parent is created for each file, because the zip need not contain a
                    // directory entry for it, or may list it later.
                    entry.getParentFile().mkdirs();

                    try {
                        is = new BufferedInputStream(zipFile
                                .getInputStream(zipEntry));
                        os = new BufferedOutputStream(new FileOutputStream(entry
                                .getAbsolutePath()));
                        IOUtils.copy(is, os);
                        // Closing explicitly on success lets a flush or close failure propagate.
                        // Setting os to null stops the finally block from closing it a second
                        // time.
                        os.close();
                        os = null;
                    } finally {
                        // On success only the input stream is still open here. After a failure,
                        // both streams may be open and are closed quietly.
                        closeInputStream(is);
                        is = null;
                        closeOutputStream(os);
                        os = null;
                    }
                }
            }

        } finally {

            // A failure to close the zip is printed, not thrown, so it cannot replace an exception
            // already leaving the loop.
            try {

                // ZIPファイルを閉じる。
                if (zipFile != null) {
                    zipFile.close();
                    zipFile = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ZIPに含めるドキュメント情報を準備する。
     * 取込元のファイルのパスからZIPファイル構造上でのエントリーパスを決定し、
     * 同時にdocument.xmlを出力する。
     * ファイル自体のコピーや作業領域でのファイル名の正規化はここでは実施されない。
     *
     * @param srcDir
     *            DocumentHandler作業領域のパス
     * @param container
     *            DocumentContainer
     * @param outputStreamDir
     *            XMLの出力先ディレクトリのパス
     * @return ZIPに格納するファイル情報のリスト
     * @throws IOException
     *             IOエラーが発生した場合にスローされます
     */
    private List prepareZip(final String srcDir,
            final DocumentContainer container, final String outputStreamDir)
            throws IOException {

        // document.xmlの生成先ファイルパス。
        DocumentXmlCreator xmlCreator = new DocumentXmlCreator();
        // document.xml is written to outputStreamDir, not to the work area, and is added to the
        // zip root as "document.xml".
        String docXmlFilePath = new StringBuffer(outputStreamDir).append("/")
                .append("document.xml").toString();

        // ZIPエントリーの準備待ちファイル情報。
        List fileInfos = new ArrayList();

        // persist runs in finally, so whatever XML was written is saved even when a section fails.
        try {

            // XMLクリエイターを初期化。
            xmlCreator.init(container, docXmlFilePath);

            // ZIP内の取込元ファイル格納先ルートディレクトリのエントリーパス
            StringBuffer linkRootDirPath = new StringBuffer(srcDir);
            linkRootDirPath.append("/").append("link");
            // If "<srcDir>/link" already exists, the suffixed name such as "link(1)" is used. Only
            // the last name segment is kept, so this is the zip's root folder for outside files
            // and does not collide with an existing work-area link entry.
            String linkRootDirName = new File(FileSystemOperator.changeFileNameIfOverlaps(linkRootDirPath.toString()))
                    .getName();

            // The XML order is fixed: content start, then each section's start, renditions and
            // end, then content end, then properties.
            xmlCreator.writeXmlContentStart();

            // コンテナに含まれるセクション群を処理。
            for (int sectionNo = 1; sectionNo <= container.getSectionCount(); sectionNo++) {

                // Sections are numbered from 1 through getSectionCount inclusive.
                xmlCreator.writeXmlSectionStart(sectionNo);

                // A DhException from the container is rethrown as an unchecked RuntimeException
                // that carries the section number.
                try {

                    // 指定セクションに含まれるレンディションタイプを取得。
                    Set containsRenditionTypes = container
                            .getContainsRenditionTypes(sectionNo);

                    // セクションに含まれるレンディションタイプを処理。
                    for (Iterator itr = containsRenditionTypes.iterator(); itr
                            .hasNext();) {

                        // 指定セクションおよびレンディションタイプに対応するFileWrapperを取得。
                        FileWrapper file = container.getFile(sectionNo,
                                (String) itr.next());

                        String fileEntryName = null, originalFileName = null;
                        // Outside files are read from their stored path and renamed into the link
                        // root. Work-area files are read from srcDir plus their relative path.
                        if (!file.isInsideOfWorkarea()) {

                            // 取込元ファイルの場合。
                            // その取込元ファイルを格納するエントリーパスを生成。
                            originalFileName = file.getFilePath();
                            StringBuffer fileEntryNameBuf = new StringBuffer(
                                    linkRootDirName);
                            // Example: section 2, rendition "pdf", source "/in/a.pdf" and root
                            // "link" give "link/2-pdf/a.pdf". The section-and-type folder keeps
                            // same-named sources from different renditions apart.
                            fileEntryNameBuf.append("/").append(
                                    String.valueOf(sectionNo)).append("-")
                                    .append(file.getRenditionType()).append("/")
                                    .append(new File(originalFileName).getName());
                            fileEntryName = fileEntryNameBuf.toString();

                        } else {
                            // 一時作業フォルダ内ファイルの場合。
                            // そのエントリーパスはそのファイルのパスが使用される。
                            fileEntryName = file.getFilePath();
                            // Here the stored path is relative to the work area and is reused
                            // unchanged as the entry name.
                            originalFileName = new StringBuffer(srcDir).append(
                                    "/").append(fileEntryName).toString();
                        }

                        // ZIP準備待ちとして追加。
                        fileInfos.add(new ZipFileInfo(originalFileName,
                                fileEntryName));

                        // コンテンツのXMLを出力。
                        xmlCreator.writeXmlRendition(file.getRenditionType(),
                                fileEntryName, true, file.getProperties());

                    }

                } catch (DhException e) {
                    throw new RuntimeException(new StringBuffer()
                            .append(e.getMessage()).append(" : ").append(
                                    sectionNo).append(" section does not exist")
                            .toString());
                }

                // If the section throws above, its end tag is not written. persist still runs
                // through the finally block.
                xmlCreator.writeXmlSectionEnd();
            }

            xmlCreator.writeXmlContentEnd();

            // プロパティのXMLを出力。
            xmlCreator.writeXmlProperties();

        } finally {
            xmlCreator.persist();
        }

        // ZIPエントリーを準備。
        fileInfos.add(new ZipFileInfo(docXmlFilePath, new File(docXmlFilePath)
                .getName()));

        // The list holds one pair per rendition in section order, followed by document.xml.
        return fileInfos;
    }

    /**
     * ドキュメント構成要素群よりZIP圧縮します。
     *
     * @param zipPath
     *            ZIPのパス
     * @param fileInfos
     *            ZIPファイル構成要素である {@link ZipFileInfo}のリスト
     * @throws IOException
     *             ZIP保存で失敗した場合にスローされます
     */
    private void zip(final String zipPath, final List fileInfos)
            throws IOException {

        ZipOutputStream zos = null;

        try {

            // Opening the FileOutputStream creates or truncates the zip at zipPath.
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            // The encoding is set before the first entry so every entry name is written with
            // MS932, matching what deploy reads.
            zos.setEncoding(ZIP_ENCODING);

            // 作業対象ファイルの情報を取得。
            for (int i = 0; i < fileInfos.size(); i++) {
                ZipFileInfo fileInfo = (ZipFileInfo) fileInfos.get(i);
                File file = new File(fileInfo.getFilePath());
                String entryPath = fileInfo.getEntryPath();

                // ディレクトリの場合はエントリー名の末尾に"/"をつける。
                if (file.isDirectory()) {
                    // The trailing slash marks the entry as a directory, which deploy's
                    // isDirectory check relies on.
                    entryPath = new StringBuffer(entryPath).append("/")
                            .toString();
                }

                // ZIPエントリーを作成。
                zos.putNextEntry(new ZipEntry(entryPath));

                // A path that is neither a file nor a directory still gets an entry, which is left
                // empty.
                InputStream is = null;
                // ファイルの場合はZIPエントリーに出力。
                if (file.isFile()) {
                    try {
                        is = new BufferedInputStream(new FileInputStream(file));
                        IOUtils.copy(is, zos);
                    } finally {
                        closeInputStream(is);
                        is = null;
                    }
                }

                // ZIPエントリーを閉じる。
                zos.closeEntry();
            }

            // Closing on the normal path lets a close failure propagate; the finally block then
            // sees null and does nothing.
            zos.close();
            zos = null;

        } finally {
            closeOutputStream(zos);
            zos = null;
        }
    }

    /**
     * 入力ストリームを閉じる。
     *
     * @param is
     *            入力ストリーム
     */
    private void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 出力ストリームを閉じる。
     *
     * @param os
     *            出力ストリーム
     */
    private void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                // Errors are printed and swallowed; callers close their streams directly on the
                // normal path, so this only runs after an earlier error.
                e.printStackTrace();
            }

        }
    }

    /**
     * ZIPエントリーに対応するファイルの情報クラスです。
     *
     */
    private static class ZipFileInfo {
        /**
         * An immutable pair linking the disk path to read with the name it gets inside the zip.
         */
        private final String _filePath;
        private final String _entryPath;

        /**
         * コンストラクタです。
         *
         * @param filePath
         *            ファイル格納パス
         * @param entryPath
         *            ZIPエントリーパス
         */
        public ZipFileInfo(String filePath, String entryPath) {
            _filePath = filePath;
            _entryPath = entryPath;
        }

        /**
         * ファイル格納パスを返します。
         *
         * @return ファイル格納パス
         */
        public String getFilePath() {
            return _filePath;
        }

        /**
         * ZIPエントリーパスを返します。
         *
         * @return ZIPエントリー
         */
        public String getEntryPath() {
            return _entryPath;
        }
    }
}
