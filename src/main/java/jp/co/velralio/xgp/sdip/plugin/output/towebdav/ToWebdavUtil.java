package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * ToWebdav共通ツールクラス
 * <ul>
 * <li>メイン機能：ToWebdav共通Util提供</li>
 * </ul>
 */
public final class ToWebdavUtil {

    /**
     * 現ディレクトリフォーマートに従って、ファイル・ディレクトリパスを組み立てる<br>
     * <ul>
     * <li>目的：パス合成する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：フォーマートに従って、合成する</li>
     * <li>パラメタ説明：</li>
     * <li>ディレクトリ：String型　目標ディレクトリ</li>
     * <li>ファイル名：String型　ファイル名</li>
     * <li>戻り値：文字列型　合成結果</li>
     * <li>例外：なし</li>
     * </ul>
     * @param parentPath
     *            親パス
     * @param fileName
     *            ファイル名
     * @return String 全体パス
     */
    public static String appendPath(String parentPath, String fileName) {
        String newPath = null;

        // パス/URLであっても、スラッシュを取り除く
        String parentPathTemp = trimLastSplit(parentPath);

        // Only the parent's trailing slashes are trimmed, so a child starting with "//" keeps both
        // slashes, e.g. "a" + "//b" gives "a//b".
        if (fileName.startsWith("/")) {
            newPath = parentPathTemp + fileName;
        } else {
            newPath = parentPathTemp + "/" + fileName;
        }

        return newPath;
    }

    /**
     * プロトコルの次のパス始まり箇所を検索する
     * <ul>
     * <li>目的: プロトコルの次のパス始まり箇所を検索する</li>
     * <li>前提条件: プロトコル部分は、アラファベットを判断しない</li>
     * <li>処理概要: 汎用プロトコルのパス先頭の位置を検索する</li>
     * <li>パラメタ説明:</li>
     * <li>myURL: String型　開始パス</li>
     * <li>戻り値: パス先頭の位置情報</li>
     * <li>例外: なし</li>
     * </ul>
     * @param myURL
     *            開始パス
     * @return パス先頭の位置情報
     */
    public static int findPathStart(String myURL) {
        // Blank or null input and input without "//" both report -1, the same value as a URL that
        // ends right after its slashes.
        if (myURL == null || "".equalsIgnoreCase(myURL.trim())) {
            return -1;
        }

        int index = myURL.indexOf("//");

        if (-1 == index) {
            return -1;
        }

        // '/'を飛ばし
        while (index < myURL.length() && myURL.charAt(index) == '/') {
            index++;
        }

        // myURLの末尾判断
        if (index == myURL.length()) {
            return -1;
        }

        // パス先頭の位置情報を戻す
        return index;
    }

    /**
     * パス中無効に入る余分"/"を取り除く
     * <ul>
     * <li>目的: パス中無効に入る余分"/"を取り除く</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: 無効に入る"/"を取り除く</li>
     * <li>パラメタ説明:</li>
     * <li>myURL: String型　無効の形式URL</li>
     * <li>戻り値: String クリアされたパス</li>
     * <li>例外: なし</li>
     * </ul> 例：http://xxx//文書/文書
     * @param myURL
     *            無効の形式URL
     * @return String クリアされたパス
     */
    public static String removeInvalidSplit(String myURL) {
        // Starts just past the scheme's slashes; a URL with no "//" or with nothing after it comes
        // back unchanged.
        int index = ToWebdavUtil.findPathStart(myURL);

        while (-1 != index) {
            // Steps onto the character after the slash being kept, then deletes each further slash
            // in place, so the string shrinks while index stays put.
            index++;
            while (index < myURL.length() && '/' == (myURL.charAt(index))) {
                myURL = myURL.substring(0, index)
                        + myURL.substring(index + 1);
            }

            index++;
            if (index >= myURL.length()) {
                break;
            }

            index = myURL.indexOf('/', index);
        }

        return myURL;
    }

    /**
     * メタ属性の無効値をチェックする
     * <ul>
     * <li>目的: メタ属性の無効値をチェックする</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: 「{」、「}」を含めるメタ属性名前は、無効値を判断する</li>
     * <li>ロジック説明: なし</li>
     * </ul>
     * @param value
     *            String型　メタ属性名前
     * @return true:　存在し、false:　存在しない
     * 
     */
    public static boolean isInvalidMata(String value) {
        // True only when both braces appear somewhere, in either order; one brace alone does not
        // count.
        return (value != null) && (-1 != value.indexOf("{"))
                && (-1 != value.indexOf("}"));
    }

    /**
     * URLからパス部分を取得する<br>
     * <ul>
     * <li>目的：URLからパス部分を取得する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：「//」以降の最初の「/」から後ろを取り出す。無い場合は「/」を戻す</li>
     * <li>パラメタ説明：</li>
     * <li>url: String 完全URL</li>
     * <li>戻り値：URL中のアウトプットパス</li>
     * <li>例外：なし</li>
     * </ul>
     * @param url
     *            String 完全URL
     * @return String URL中のアウトプットパス
     */
    public static String getPathFromURL(String url) {
        // プロトコルを取得する
        int index = url.indexOf("//");
        // 「//」からの/は、サービス器で開始する
        index = url.indexOf("/", index + 2);

        if (index == -1) {
            return "/";
        } else {
            return url.substring(index);
        }

    }

    /**
     * 任意パラメータを取得する（String）<br>
     * <ul>
     * <li>目的：任意パラメータを取得する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要:パラメータはnull場合、デフォルト値を戻す</li>
     * <li>パラメタ説明：</li>
     * <li>params： Mapタイプ　パラメータマップ</li>
     * <li>key： String型　キー</li>
     * <li>defaultValue：String型　デフォルト値</li>
     * <li>戻り値：String型　パラメータ値。</li>
     * <li>例外：なし</li>
     * </ul>
     * @param params
     *            Mapタイプ　パラメータマップ。
     * @param key
     *            String型　キー
     * @param defaultValue
     *            String型　デフォルト値
     * @return String型　パラメータ値。
     */
    public static String getStringOptionalParam(Map params, String key,
            String defaultValue) {
        // Anything that is not a String, including a List or a missing key, falls back to the
        // default; a null map throws.
        Object value = params.get(key);

        String stringValue = null;

        if (value instanceof String) {
            stringValue = (String) value;

            if (null == stringValue || "".equals(stringValue.trim())) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }

        return stringValue;
    }

    /**
     * URLをチェック＜br＞
     * 
     * <ul>
     * <li>目的: URLをチェック</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: URLのフォーマートをチェックする</li>
     * <li>パラメタ説明:</li>
     * <li>url: チェック対象URL</li>
     * <li>戻り値: boolean型　チェック結果</li>
     * <li>例外:　なし</li>
     * </ul>
     * @param url
     *            チェック対象URL
     * @return boolean型　チェック結果
     */
    public static boolean checkUrl(String url) {
        // The pattern is written in Perl5Util form with slash delimiters and the trailing "i"
        // flag, so the scheme and host match without regard to case. It accepts only http or
        // https, a host of letters, digits, "-" and "_" separated by dots, an optional port with
        // any number of digits, and path segments that contain no "?".
        String reg = "/^(http|https):\\/\\/[0-9a-zA-Z\\-_]+(\\.([0-9a-zA-Z\\-_])+)*(:[0-9]*)?(/([^\\/?])+)*/?$/i";
        Perl5Util perl5Util = new Perl5Util();

        boolean match = perl5Util.match(reg, url);

        return match;
    }

    /**
     * パラメータ文字列から 「/」を去る<br>
     * <ul>
     * <li>目的: 「/」を去る</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: パラメータ文字列から「/」を去る</li>
     * <li>パラメタ説明:</li>
     * <li>target: String型　目標文字列</li>
     * <li>戻り値: String型　Split除去された文字列</li>
     * <li>例外:　なし</li>
     * </ul>
     * @param target
     *            String型　目標文字列
     * @return String型　Split除去された文字列
     */
    public static String trimSplit(String target) {
        // An empty or all-slash string comes back as "". A null target throws.
        while (target.startsWith("/")) {
            target = target.substring(1);
        }

        while (target.endsWith("/")) {
            target = target.substring(0, target.length() - 1);
        }

        return target;
    }

    /**
     * パラメータ文字列から 「/」を去る<br>
     * <ul>
     * <li>目的: 「/」を去る</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: パラメータ文字列最後から「/」を去る</li>
     * <li>パラメタ説明:</li>
     * <li>target: String型　目標文字列</li>
     * <li>戻り値: String型　Split除去された文字列</li>
     * <li>例外:　なし</li>
     * </ul>
     * @param target
     *            String型　目標文字列
     * @return String型　Split除去された文字列
     */
    public static String trimLastSplit(String target) {
        if (target == null) {
            return null;
        }
        while (target.endsWith("/")) {
            target = target.substring(0, target.length() - 1);
        }

        return target;
    }

    /**
     * 除外設定における入力情報を元に、指定のホストが指定の文字列のパターンに一致するかどうか判定する<br>
     * <ul>
     * <li>目的： 除外設定における入力情報を元に、指定のホストが指定の文字列のパターンに一致するかどうか判定する</li>
     * <li>前提条件： なし</li>
     * <li>処理概要： 入力パラメータの正規表現をPerlの正規表現にマッチする形に変換した後、
     * 指定のパターンと一致内容が一致するかどうか判定する</li>
     * <li>パラメタ説明：</li>
     * <li>proxySetting: String型　除外設定に設定する内容</li>
     * <li>targetSetting: String型　ホスト及び、ポート番号</li>
     * <li>errorInfo: String型　エラー情報</li>
     * <li>戻り値： なし</li>
     * <li>例外： WebdavException</li>
     * </ul>
     * @param proxySetting
     *            String型 除外設定に設定する内容
     * @param targetSetting
     *            String型 チェック対象のホスト及び、ポート番号
     * @param errorInfo
     *            エラー情報
     * @return boolean型 ホスト及び、ポート番号パターンが一致すならtrue
     * @throws WebdavException
     *             WebdavException
     */
    public static boolean matches4Exclusion(String proxySetting,
            String targetSetting, String errorInfo) throws WebdavException {
        try {
            // The whole target must match the pattern, and the match ignores case. A pattern that
            // fails to compile is reported as a WebdavException with code 54040015.
            String regex = ToWebdavUtil.regexTrans4Proxy(proxySetting);

            Pattern pattern = new Perl5Compiler().compile(regex,
                    Perl5Compiler.CASE_INSENSITIVE_MASK);

            return new Perl5Matcher().matches(targetSetting, pattern);
        } catch (MalformedPatternException e) {
            throw ExceptionHandler.webdavExceptionAndError(
                    ToWebdavUtil.class.getSimpleName(),
                    "matches4Exclusion",
                    54040015,
                    "Failed to match Exclusion Settings for proxy, "
                            + e.toString(), errorInfo);
        }
    }

    /**
     * Exclusion Settings regular expression trans to regular expression for proxy.
     * @param oldRegex exclusionSettings regular expression
     * @return regular expression for proxy
     */
    public static String regexTrans4Proxy(String oldRegex) {
        // Runs right to left so each inserted backslash sits left of an index not yet visited.
        // Searching back from id finds the next dot to the left, so no dot is escaped twice.
        int id = oldRegex.lastIndexOf(".");
        while (-1 != id) {
            oldRegex = "" + oldRegex.substring(0, id) + "\\"
                    + oldRegex.substring(id);

            id = oldRegex.lastIndexOf(".", id);
        }
        // Each "*" gets a "." in front, so "*.example.com" becomes ".*\.example\.com". No other
        // regex characters are escaped, so input such as "?" or "+" keeps its regex meaning.
        String changeStr = ".";
        id = oldRegex.lastIndexOf("*");
        while (-1 != id) {
            oldRegex = "" + oldRegex.substring(0, id) + changeStr
                    + oldRegex.substring(id);

            id = oldRegex.lastIndexOf("*", id);
        }
        return oldRegex;
    }

    /**
     * URL作成<br>
     * <ul>
     * <li>目的：URL作成</li>
     * <li>前提条件: なし</li>
     * <li>処理概要：指定の文字列から、URLを作成する</li>
     * <li>パラメタ説明:</li>
     * <li>targetUrl String型　目標URL</li>
     * <li>errorInfo String型　エラー情報</li>
     * <li>戻り値: URLタイプ　作成されたURL</li>
     * <li>例外：無効のURLの場合、WebdavException</li>
     * </ul>
     * @param targetUrl
     *            String型　目標URL
     * @param errorInfo
     *            String型　エラー情報
     * @return URLタイプ　作成されたURL
     * @throws WebdavException
     *             　無効のURLの場合、WebdavException
     */
    public static URL urlCreate(String targetUrl, String errorInfo)
            throws WebdavException {
        try {
            return new URL(targetUrl);

        } catch (MalformedURLException e) {
            throw ExceptionHandler.webdavExceptionAndError(
                    ToWebdavUtil.class.getSimpleName(),
                    "urlCreate",
                    54040015,
                    "URL is invalid.", errorInfo);
        }

    }

    /**
     * URLをデコーディング<br>
     * <ul>
     * <li>目的：URLをデコーディング</li>
     * <li>前提条件: なし.</li>
     * <li>処理概要：指定のエンコーディングに従って、URLをデコーディングする</li>
     * <li>パラメタ説明:</li>
     * <li>search String型 URL</li>
     * <li>errorInfo String型　エラー情報</li>
     * <li>例外：なし（デコードに失敗した場合、エラーを記録し、元の文字列を戻す）</li>
     * <li>戻り値: デコーディングされたURL</li>
     * </ul>
     * @param search
     *            String型 URL
     * @param errorInfo
     *            String型　エラー情報
     * @return デコーディングされたURL
     * @see java.net.URLDecoder#decode(java.lang.String, java.lang.String)
     */
    public static String urlDecoder(String search, String errorInfo){
        if (search == null) {
            return null;
        }
        
        String result = search;

        // 「+」を空白に変換させないよう、「%2B」に置き換える
        while (StringUtils.contains(search, "+")) {
            search = StringUtils.replace(search, "+", "%2B");
        }

        // When decoding fails the error is only logged and the original input, before the "+"
        // replacement, is returned.
        try {
            result = URLDecoder.decode(search, "UTF-8");
        } catch (IllegalArgumentException iae) {
            ExceptionHandler
                    .writeError(ToWebdavUtil.class.getSimpleName(),
                            "urlDecoder",
                            54040015,
                            "Failed to decode URL, " + iae.toString(),
                            errorInfo);
        } catch (UnsupportedEncodingException uee) {
            ExceptionHandler
                    .writeError(
                            ToWebdavUtil.class.getSimpleName(),
                            "urlDecoder",
                            54040015,
                            "Specifed charset is invalid, " + uee.toString(),
                            errorInfo);
        }
        
        return result;
    }
    
    /**
     * GetURLFromTargetFolder<br>
     * <ul>
     * <li>目的：GetURLFromTargetFolder</li>
     * <li>前提条件: なし.</li>
     * <li>処理概要：フォルダから、URLを取得</li>
     * <li>パラメタ説明:</li>
     * <li>targetfolder String型 フォルダ</li>
     * <li>戻り値: URL</li>
     * </ul>
     * @param targetfolder
     *            String型 フォルダ
     */
    public static String getUrlFromTargetFolder(String targetfolder) {
        if (targetfolder == null) {
            return null;
        }
        
        String result = null;
        
        // Everything after the first separator is taken as the URL; without a separator the whole
        // value is used. The +1 assumes a one-character separator.
        int pos = targetfolder.indexOf(Constant.UUIDSPLIT);
        
        if (pos == -1) {
            result = targetfolder;
        } else {
            result = targetfolder.substring(pos+1, targetfolder.length());
        }
        
        return result;
    }
    
    /**
     * 任意パラメータを取得する（List）<br>
     * <ul>
     * <li>目的：任意パラメータを取得する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要:パラメータはnull場合、デフォルト値を戻す</li>
     * <li>パラメタ説明：</li>
     * <li>params： Mapタイプ　パラメータマップ</li>
     * <li>key： String型　キー</li>
     * <li>defaultValue：List型　デフォルト値</li>
     * <li>戻り値：List型　パラメータ値。</li>
     * <li>例外：なし</li>
     * </ul>
     * @param params
     *            Mapタイプ　パラメータマップ。
     * @param key
     *            String型　キー
     * @param defaultValue
     *            List型　デフォルト値
     * @return List型　パラメータ値。
     */
    public static List getListOptionalParam(Map params, String key,
            List defaultValue) {
        Object value = params.get(key);

        if (null == value) {
            return defaultValue;
        }

        if (value instanceof String) {
            String stringValue = (String) value;
            if ("".equals(stringValue.trim())) {
                return defaultValue;
            }
            
            // CSVHelperでパースして、リストを作成、「"」を取り除く
            int count = 0;
            // Counts the fields CSVHelper can find so that values() is asked for exactly that
            // many. Empty fields are dropped afterwards, so ",a,," gives [a].
            while (CSVHelper.indexOf((String) value, count) != -1){
                count++;
            }
            
            String[] reqValues = CSVHelper.values((String) value, count);
            List returnValue = new ArrayList<String>();
            for (int i = 0; i < reqValues.length; i++) {
                if (!"".equals(reqValues[i])) {
                    returnValue.add(reqValues[i]);
                }
            }
            return returnValue;

        } else if (value instanceof List) {
            // A List value is returned as the same instance, so a caller that changes it changes
            // the map's entry too.
            return (List) value;
        }

        return defaultValue;
    }

    /**
     * 必須パラメータを取得する（String）<br>
     * <ul>
     * <li>目的：必須パラメータを取得する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要:パラメータはnull、或いは、空の場合は、例外を抛出</li>
     * <li>パラメタ説明：</li>
     * <li>params： Mapタイプ　パラメータマップ。</li>
     * <li>key： String型　キー</li>
     * <li>errorInfo：String型　エラー情報</li>
     * <li>戻り値：String型　パラメータ値。</li>
     * <li>例外：WebdavException</li>
     * </ul>
     * @param params
     *            Mapタイプ　パラメータマップ。
     * @param key
     *            String型　キー
     * @param errorInfo
     *            String型　エラー情報
     * @return String型　パラメータ値。
     * @throws WebdavException
     *             例外
     */
    public static String getStringMandatoryParam(Map params, String key,
            String errorInfo) throws WebdavException {
        Object value = params.get(key);

        String stringValue = null;

        // A missing key and a value that is not a String both throw, the same way a blank string
        // does.
        if (value instanceof String) {
            stringValue = (String) value;

            if (null == stringValue || "".equals(stringValue.trim())) {
                throw ExceptionHandler.webdavExceptionAndError(
                        ToWebdavUtil.class.getSimpleName(),
                        "getStringMandatoryParam",
                        54040015,
                        "String type parameter " + key
                                + " can't be null or empty.", errorInfo);
            }
        } else {
            throw ExceptionHandler.webdavExceptionAndError(
                    ToWebdavUtil.class.getSimpleName(),
                    "getStringMandatoryParam",
                    54040015,
                    "String type parameter " + key
                            + "can't be null or empty.", errorInfo);
        }

        return stringValue;
    }

    /**
     * FolderControlからの必要情報をMapに設定し、返す<br>
     * <ul>
     * <li>目的：folderControlからの情報をMapに設定</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：取得された情報に従って、戻りのMapに処理</li>
     * <li>パラメタ説明：</li>
     * <li>id：String型　ユニークID</li>
     * <li>targetFolder：String型 目標フォルダ</li>
     * <li>folderPath：String型 フォルダパス型　</li>
     * <li>label：String型　名前</li>
     * <li>isLeaf：Boolean型　リーフがどうか</li>
     * <li> 戻り値：Map<br>
     * Mapのキーは、id、value、path、label、isLeaf</li>
     * <li>例外：なし</li>
     * </ul>
     * @param id
     *            ユニークID
     * @param folderPath
     *            目標フォルダ
     * @param encodedPath
     *            フォルダパス型　
     * @param label
     *            名前
     * @param isLeaf
     *            リーフがどうか
     * @return Map<br>
     *         Mapのキーは、id、value、path、label、isLeaf
     */
    public static Map getMap4List(String id, String folderPath,
            String encodedPath, String label, boolean isLeaf) {
        // All values are stored as Strings, with isLeaf given as "true" or "false".
        Map map = new HashMap(7);

        map.put("id", id);
        map.put("value", folderPath);
        map.put("path", encodedPath);
        map.put("label", label);
        map.put("isLeaf", String.valueOf(isLeaf));

        return map;
    }

    /**
     * 予約名チェック
     * 
     * @param name
     *            　ファイル名
     * @return　true:　予約名
     */
    public static boolean isReserveName(String name) {

        // 予約名
        String[] reserverdName = {"CON", "AUX", "COM1", "COM2", "COM3", "COM4",
                "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3",
                "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9", "PRN", "NUL"};

        // The match is on the whole name and ignores case, so "con" matches but "CON.txt" does
        // not. A null name throws.
        for (int i = 0; i < reserverdName.length; i++) {
            if (name.equalsIgnoreCase(reserverdName[i])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 必須パラメータを取得する（List）<br>
     * <ul>
     * <li>目的：必須パラメータを取得する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要:パラメータはnull、或いは、空の場合は、例外を抛出</li>
     * <li>パラメタ説明：</li>
     * <li>params： Mapタイプ　パラメータマップ</li>
     * <li>key： String型　キー</li>
     * <li>戻り値：List型　パラメータ値。</li>
     * <li>例外：PluginException</li>
     * </ul>
     * @param params
     *            Mapタイプ　パラメータマップ。
     * @param key
     *            String型　キー
     * @param errorInfo
     *            errorInfo
     * @return List型　パラメータ値。
     * @throws PluginException
     *             例外
     */
    public static List getListMandatoryParam(Map params, String key,
            String errorInfo) throws PluginException {
        Object value = params.get(key);

        // Unlike the optional variant, a null value, a blank string or a value of another type
        // always ends in an exception rather than a default.
        if (null == value) {
            throw ExceptionHandler.pluginExceptionWithError(
                    ToWebdavUtil.class.getSimpleName(),
                    "getListMandatoryParam",
                    54040015,
                    "List type parameter " + key + "can't be null or empty!",
                    errorInfo,
                    ExceptionType.INVALID_PARAMETER);
        }

        if (value instanceof String) {
            String stringValue = (String) value;
            if ("".equals(stringValue.trim())) {
                throw ExceptionHandler.pluginExceptionWithError(
                        ToWebdavUtil.class.getSimpleName(),
                        "getListMandatoryParam",
                        54040015,
                        "List type parameter " + key
                                + "can't be null or empty!",
                        errorInfo,
                        ExceptionType.INVALID_PARAMETER);
            }

            // CSVHelperでパースして、リストを作成、「"」を取り除く
            int count = 0;
            while (CSVHelper.indexOf((String) value, count) != -1) {
                count++;
            }

            String[] reqValues = CSVHelper.values((String) value, count);
            List returnValue = new ArrayList<String>();
            for (int i = 0; i < reqValues.length; i++) {
                if (!"".equals(reqValues[i])) {
                    returnValue.add(reqValues[i]);
                }
            }

            return returnValue;

        } else if (value instanceof List) {
            return (List) value;
        }

        throw ExceptionHandler.pluginExceptionWithError(
                ToWebdavUtil.class.getSimpleName(),
                "getListMandatoryParam",
                54040015,
                "List type parameter " + key + "can't be null or empty!",
                errorInfo,
                ExceptionType.INVALID_PARAMETER);

    }
    
    /**
     * パスのフォーマットエラーを防ぐ方法として、URLから必須部分だけを取り出す<br>
     * <ul>
     * <li>目的： パスのフォーマットエラーを防ぐ方法として、URLから必須部分だけを取り出す</li>
     * <li>前提条件： なし</li>
     * <li>処理概要： ""以上からのURLのプロトコル内容、ホスト名、必要があるポート番号、URLのパス</li>
     * <li>パラメタ説明：</li>
     * <li>targetURL：String型 目標のURL文字列</li>
     * <li>errorInfo：String型　潜在エラー情報</li>
     * <li> 戻り値：String型　フォーマット後のURL</li>
     * <li>なし：なし</li>
     * <li>例外：なし</li>
     * </ul>
     * <br>例1：ユーザパス欠けた
     * <br>http://***:***￼/AppendOrArchive/Archive_D_2d338ae0-8830-44ea-8c04-0e1baea099c9/1305932637077
     * <br>または　例２：ユーザパススプラシュA追加結果<br>
     * <br>http://***:***￼/￼AppendOrArchive/Archive_D_2d338ae0-8830-44ea-8c04-0e1baea099c9/1305797952280/文書/f1/削除
     * <br>目的のフォーマットは記載のとおり：
     * <pre>
     * http://***:***￼/￼AppendOrArchive/Archive_D_2d338ae0-8830-44ea-8c04-0e1baea099c9/1305797952280/
     * </pre>
     * @param targetPath
     *            String型 目標のURL文字列
     * @param errorInfo
     *            errorInfo
     * @return String型　フォーマット後のURL
     */
    public static String getFormatedStartPath(String targetPath,
            String errorInfo) {
        String formatedStart = null;
        URL url;

        try {
            // An unparsable URL is returned unchanged, so getRelativePath then cuts by the raw
            // length.
            url = urlCreate(targetPath, errorInfo);
        } catch (WebdavException e) {
            formatedStart = targetPath;
            return formatedStart;
        }

        // ポートが指定されていない場合は、プロトコルのデフォルトポートを使う
        int port = url.getPort();
        if (-1 == port) {
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                port = 443;
            } else {
                port = 80;
            }
        }
        
        StringBuffer startPath = new StringBuffer("");

        startPath.append(url.getProtocol())
                .append("://")
                .append(url.getHost())
                .append(":").append(port);
        
        // パスがルートディレクトリ以外の場合のみ、パスを連結する
        if (!"/".equals(getPathFromURL(targetPath))) {
            startPath.append(getPathFromURL(targetPath));
        }

        formatedStart = startPath.toString();

        return formatedStart;
    }

    /**
     * 相対パスに戻すとともに、ブレフィクスを付ける<br>
     * <ul>
     * <li>目的： 相対パスに戻すとともに、ブレフィクスを付ける</li>
     * <li>前提条件： なし</li>
     * <li>処理概要： paramPathは同じ一致を求めます。startPoint.url(errorInfo)、一致すれば、
     * 表面情報を取り除きます</li>
     * <li>パラメタ説明：</li>
     * <li>paramPath：String型 目標のURL文字列</li>
     * <li>startPoint：起動情報　</li>
     * <li>errorInfo：String型　潜在エラー情報</li>
     * <li> 戻り値：String型　変換された相対パス</li>
     * <li>例外：なし</li>
     * </ul>
     * @param paramPath
     *            String型 目標のURL文字列
     * @param startPoint
     *            起動情報
     * @param errorInfo
     *            メッセージ
     * @return String型　変換された相対パス
     */
    public static  String getRelativePath(String paramPath,
            StartPoint startPoint, String errorInfo) {
        StringBuffer relatePath = new StringBuffer();
        relatePath.append("[")
                .append(startPoint.getDisplayName())
                .append("]");

        String relativePath = paramPath.substring(getFormatedStartPath(
                ToWebdavUtil.removeInvalidSplit(startPoint.getUrl(errorInfo)),
                errorInfo).length());

        if (relativePath.startsWith("/")) {
            relatePath.append(relativePath.substring(1));
        } else {
            relatePath.append(relativePath);
        }

        return relatePath.toString();
    }
    
    /**
     * 認証方式の優先順位を元に、認証方式のリストを順序付けする<br>
     * <ul>
     * <li>目的： 認証方式の優先順位を元に、認証方式のリストを順序付けする</li>
     * <li>前提条件： なし</li>
     * <li>処理概要： 認証方式の優先順位が、globalconfigにあるか、認証方式一覧が全部優先順位リストに　
     * 存在しないか、或いは、優先順位リストに連ついてはどの認証方式もない場合は、認証方式リスをそのまま返します</li>
     * <li>パラメタ説明：</li>
     * <li>authList：認証方式リスト</li>
     * <li>戻り値：順序つけ済み認証方式リスト</li>
     * <li>例外：なし</li>
     * </ul>
     * @param authList
     *            認証方式リスト
     * @return 順序つけ済み認証方式リスト
     */
    public static List getOrderedAuthList(List authList) {
        //Globalconfig設定でされた、プリオリティリストを取得する
        List priorityList = getPriorityList();
        List orderedAuthList = new ArrayList();
        int isInList = -1;

        // 優先順位リストにある認証方式を先に並べ、残りはそのまま後ろに追加する
        if (priorityList.size() > 0) {
            for (int i = 0; i < priorityList.size(); i++) {
                // Each priority entry moves at most one matching entry to the front, in priority
                // order. The entries that remain keep their original order.
                isInList = authList.indexOf(priorityList.get(i));

                if (isInList != -1) {
                    orderedAuthList.add(authList.get(isInList));
                    // This removes entries from the caller's list, so authList is left holding
                    // only the entries that were not in the priority list.
                    authList.remove(isInList);
                }
            }
        }

        orderedAuthList.addAll(authList);

        return orderedAuthList;
    }
    
    /**
     * Globalconfig優先順位リストを取得<br>
     * <ul>
     * <li>目的： Globalconfig設定されたプリオリティリストを取得する</li>
     * <li>前提条件： なし</li>
     * <li>処理概要： globalconfigに優先順位設定情報の取得がない場合、空のリストを戻す</li>
     * <li>パラメタ説明：</li>
     * <li>戻り値：プリオリティリスト</li>
     * <li>例外：なし</li>
     * </ul>
     * @return プリオリティリスト
     */
    public static List getPriorityList() {
        GlobalConfiguration globalConfig;
        String[] priArray = null;
        
        try {
            globalConfig = GlobalConfigurationFactory.getInstance();
            
        } catch (GlobalConfigurationException gce) {
            // A configuration that cannot be loaded, or a missing key, both give an empty list,
            // which leaves the auth order unchanged.
            return new ArrayList();
        }

        try {
            priArray = globalConfig.getStringArray("Plugins.authPriorityArray");
        } catch (Exception e) {
            // 優先順位はリストがない場合は、空のリストを戻す
            
        }

        List priList = new ArrayList();

        if (priArray != null && priArray.length > 0) {
            for (int i = 0; i < priArray.length; i++) {
                priList.add(priArray[i]);
            }
        }

        return priList;
    }
}
