/*
 * Static helpers for the regex replacement tables: whole-string Perl5 regex matching through
 * Jakarta ORO, a check of a table directory's regex-table.properties for CSV content, plugin
 * config and data path lookups handed to PluginConfiguration, guarded file delete and rename, and
 * splitting one CSV line into a list or into a map keyed by table column names. The methods share
 * no state and can be called in any order. convertEntryMap fixes the column order input, output,
 * use status, profile ID.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 正規表現変換テーブルのユーティリティ.
 * 
 */
public class RegexRoutingUtil
{
    /**
     * 正規表現のマッチング.
     * @param searchString ターゲット文字列
     * @param patternString 正規表現
     * @return マッチングした場合true
     * マッチングしなかった場合false
     */
    public static boolean matchRegularExpr(String searchString, String patternString)
    {
        // A new compiler and matcher are made on each call, so nothing is cached or shared between
        // calls or threads, and every call pays the compile cost.
        PatternCompiler patternCompiler = new Perl5Compiler();
        try
        {
            Pattern pattern = patternCompiler.compile(patternString);
            PatternMatcher matcher = new Perl5Matcher();
            // matches() succeeds only when the pattern covers the whole search string, so the
            // pattern a.c matches abc but not xabcx.
            return matcher.matches(searchString, pattern);
        }
        catch (MalformedPatternException e)
        {
            // A malformed pattern is printed and then treated as no match, so callers see the same
            // false as for a miss.
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * テーブルがCSV形式かどうかを判断する.
     * @param tableDir テーブルディレクトリ
     * @return CSV形式の場合true
     *         CSV形式以外の場合false
     */
    public static boolean isCSVTableContentType(String tableDir)
    {
        final String REGEX_TABLE_PROPERTIES_FILENAME = "regex-table.properties";
        final String REGEX_TABEL_CONTENTTYPE_CSV     = "csv";
        final String REGEX_TABLE_CONTENTTYPE         = "TableContentType";
        
        // A blank directory is treated as CSV, the default content type.
        if(StringUtils.isBlank(tableDir))
        {
            return true;
        }
        // The directory is joined to the file name with no separator added, so tableDir must
        // already end with one; for example /conf/t1/ gives /conf/t1/regex-table.properties.
        String propertiesPath = new StringBuffer().append(tableDir).append(REGEX_TABLE_PROPERTIES_FILENAME).toString();
        
        FileInputStream fis = null;
        Properties prop = new Properties();
        try
        {
            fis = new FileInputStream(new File(propertiesPath));
            prop.load(fis);
            String contentType = prop.getProperty(REGEX_TABLE_CONTENTTYPE);
            if (null != contentType)
            {
                // False comes only from a TableContentType value other than csv, compared ignoring
                // case; CSV, a missing key or an unreadable file all reach the final true.
                if(contentType.compareToIgnoreCase(REGEX_TABEL_CONTENTTYPE_CSV) != 0)
                { // 内容形式がCSVでない場合
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            // Any read failure, including a missing properties file, is printed and the table is
            // still reported as CSV.
            e.printStackTrace();
        }
        finally
        {
            // The stream is closed in finally, so it is also released on the early return false.
            if(null != fis)
            {
                try
                {
                    fis.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * プラグインのコンフィグディレクトリのパスを取得する.
     * @param pluginId プラグインのID
     * @return String コンフィグディレクトリのパス
     */
    public static String getPluginConfigPath(String pluginId)
    {
        return PluginConfiguration.getPluginHomeDirPath(pluginId);
    }
    
    /**
     * プラグインのデータディレクトリのパスを取得する.
     * @param pluginId プラグインのID
     * @return String データディレクトリのパス
     */
    public static String getPluginDataPath(String pluginId)
    {
        return PluginConfiguration.getPluginDataDirPath(pluginId);
    }
    
    /**
     * ファイルを削除する.
     * @param filePath ファイルパス
     * @return 削除に成功したらtrue
     */
    public static boolean deleteFile(String filePath)
    {
        boolean success = false;
        File file = new File(filePath);
        // Deletion is tried only for an existing, writable file; otherwise false comes back
        // without touching the file system.
        if(file.exists() && file.canWrite())
        {
            success = file.delete();
        }
        return success;
    }
    
    /**
     * ファイルの名前を変更する.
     * @param src    オリジナルのファイルパス
     * @param target 新しいファイルパス
     * @return 変更に成功したらtrue
     */
    public static boolean renameFile(String src, String target)
    {
        boolean success = false;
        File originFile = new File(src);
        File newFile = new File(target);
        // The source must exist and be writable; the result of renameTo is then passed on
        // unchanged.
        if(originFile.exists() && originFile.canWrite())
        {
            success = originFile.renameTo(newFile);
        }
        return success;
    }

    /**
     * 各要素をリストに格納する.
     * @param line 要素が ',' で区切られて並ぶ文字列
     * @return 要素のList、Listの要素が空の場合でもListを返す
     */
    public static List convertEntryList(String line)
    {
        List resultList = null;
        // A blank line gives null rather than an empty list, so callers must check for null, as
        // executeImport in RegexTableAccess does.
        if(StringUtils.isNotBlank(line))
        {
            CsvTokenizer tokenizer = new CsvTokenizer(line);
            resultList = new LinkedList();
            while(tokenizer.hasMoreTokens())
            {
                resultList.add(tokenizer.nextToken());
            }
        }
        return resultList;
    }
    
    /**
     * 各要素をMapに格納する.
     * @param line 要素が ',' で区切られて並ぶ文字列
     * @return 要素のMap、Mapの要素が空の場合でもMapを返す
     */
    public static Map convertEntryMap(String line)
    {
        Map resultMap = null;
        
        // Token positions map to these keys in order: first token to input, second to output,
        // third to use status, fourth to profile ID.
        String[] entries = {
                RegexTableConstants.TABLE_CONTENT_IN ,
                RegexTableConstants.TABLE_CONTENT_OUT ,
                RegexTableConstants.TABLE_CONTENT_USESTATUS ,
                RegexTableConstants.TABLE_CONTENT_PROFILEID };
        
        if(StringUtils.isNotBlank(line))
        {
            CsvTokenizer tokenizer = new CsvTokenizer(line);
            resultMap = new HashMap();
            int count = 0;
            // Tokens past the fourth are ignored, and with fewer tokens the missing keys are
            // simply absent; for example a,b yields only input and output.
            while(tokenizer.hasMoreTokens() && entries.length > count)
            {
                String valueTemp = tokenizer.nextToken();
                String value = null;
                if (null != valueTemp)
                {
                    // Values are trimmed, while a null token is stored under its key as null.
                    value = valueTemp.trim();
                }
                resultMap.put(entries[count++], value);
            }
        }
        return resultMap;
    }
}
