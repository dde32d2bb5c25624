package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;

/**
 * NqUtilクラス
 *
 */
public class NqUtil {
    /** ソースファイル名 */
    private static String  SOURCE_NAME = "NqUtil";    // ソースファイル名

    /**
     * <sjis-ja>指定のパスを基として指定のキーワードを含むフォルダを検索する。</sjis-ja>
     *
     * @param file        sf
     * @param subFolder   Ｓｕｂ　Ｆｏｌｄｅｒ
     * @param ownerId     ｏｗｎｅｒ　Ｉｄ
     * @param userId      ｕｓｅｒ　Ｉｄ
     * @param keyword     キーワード
     * @param deviceId    デバイスID
     * @param jobID       ジ　ｏｂ　ＩＤ
     * @param startTime   開始時刻
     * @param limit       タイムアウト時間
     * @param folderCount folder_count
     * @param folderLimit folder_limit
     * @return　名前のリスト
     * @throws FileException エラー
     */
    public static List searchFolder(SmbFile file, String subFolder,
                 String ownerId, String userId, String keyword,
                 String deviceId, String jobID, long startTime, long limit, long folderCount, long folderLimit)
                throws FileException {


        List folderList = new ArrayList();// リポジトリのフォルダリスト

        // Runs before the null check, so the time limit is enforced even when there is nothing to
        // search.
        CommonUtil.checkExceedTimeLimit( //タイムアウトチェック
                startTime, limit, folderCount, subFolder, jobID, keyword);


        if (file == null) { // null　チェック
            return folderList;
        }

        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "keyword=" + keyword + ", path=" + subFolder, null);

        String parentPath = null;           // 親フォルダーパス
        if(file.getPath().endsWith("/")){
            parentPath = new StringBuffer(file.getPath()).append(subFolder).toString();
        } else {
            parentPath = new StringBuffer(file.getPath()).append("/").append(subFolder).toString();
        }

        if (!subFolder.endsWith("/")) {
            parentPath = new StringBuffer().append(parentPath).append("/").toString();
        }

        // 親パス
        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "parentPath=" + parentPath, null);

        String[] ad = null;
        try {
            ad = file.list(new SmbFilenameFilter(), subFolder);
            if (ad == null) {
                return folderList;
            }

            // Matching is a case-insensitive substring test. A keyword of "ab" matches the entry
            // "xABy".
            keyword = keyword.toLowerCase(); // 比較用に小文字に変換
            for (int i = 0; i < ad.length; i++) {
                FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "entry[" + i + "]=" + ad[i], null);

                String name = ad[i].toLowerCase();  // 小文字に変換
                if (name.indexOf(keyword.toLowerCase()) != -1) { // キーワードに一致するなら
                    // 結果に追加
                    List list = new ArrayList(4);
                    list.add(ad[i]);
                    list.add(parentPath);
                    list.add("search");
                    list.add(deviceId);
                    list.add(userId);
                    list.add(ownerId);
                    folderList.add(list);
                    // folderCount is a by-value parameter. Hits found inside recursive calls are
                    // added back into this frame's count after each child search returns.
                    folderCount++;
                    CommonUtil.checkExceedFolderNumLimit( //フォルダ数上限チェック
                            folderCount, folderLimit, System.currentTimeMillis() - startTime, limit, parentPath, jobID, keyword);

                }
            }
        } catch (Exception e) {
            // Failures while listing are passed to NqHandleException with the path as file path +
            // "/" + subFolder.
            NqHandleException.handleSearch(e, new StringBuffer().append(file.getPath()).append("/").append(subFolder).toString(), jobID, keyword);
        }

        String subDirectoryPath = null;       // サブディレクトリのパス

        if(subFolder.endsWith("/")) {
            subDirectoryPath = new StringBuffer(subFolder).toString();
        } else {
            subDirectoryPath = new StringBuffer(subFolder).append("/").toString();
        }

        // Every matched or unmatched entry returned by the filter is searched again one level
        // deeper, using the same share and a path relative to it.
        for (int i = 0; i < ad.length; i++) {
            String strNewPath = null;
            List list = null;
            try {
                // For example, subFolder "a" and entry "b" give "a/b" as the next relative path.
                strNewPath = new StringBuffer(subDirectoryPath).append(ad[i]).toString();

                FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "grandsonPath=" + strNewPath, null);
                // 再度サブフォルダを検索
                list = NqUtil.searchFolder(file,
                        strNewPath, ownerId, userId, keyword, deviceId, jobID, startTime, limit, folderCount, folderLimit);

            } catch (FileException e) {
                // the search limit error aborts the whole search
                if (e.getErrorCode() == 99999999) {
                    throw e;
                }
                continue;
            } catch (Exception e) {
               // Any other exception from a child search drops only that child's results. The
               // loop then moves on to the next entry.
               continue;
            }
            folderList.addAll(list);
            folderCount += list.size();
        }

        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "folderList=" + folderList, null);
        return folderList;
    }

}
