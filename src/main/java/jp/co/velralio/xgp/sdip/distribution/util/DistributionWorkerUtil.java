/*
 * Static helpers for the distribution worker: settings read through a new
 * GlobalConfigurationWrapper on each call, slash-joined paths to the fixed files Result.xml,
 * Flow.xml, distribution-data.xml and document.xml, file helpers, debug logging, and a long-to-int
 * squeeze. Work-space paths nest: getDhWorkSpace appends a time-based hex name to
 * getDhWorkSpaceJob, which in turn builds on getDhWorkSpaceTop. Every logging helper first checks
 * whether this class's logger has debug enabled, and builds no message when it does not.
 */
package jp.co.velralio.xgp.sdip.distribution.util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.distribution.wrapper.GlobalConfigurationWrapper;
import jp.co.velralio.xgp.sdip.distribution.wrapper.LogWrapper;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * DistributionWorkerで使用するユーティリティです。
 * 
 */
public class DistributionWorkerUtil {

    /** Logger */
    private static final Logger logger = Logger.getLogger(LogWrapper.class);

    /** コンストラクタの生成を禁止します。 */
	private DistributionWorkerUtil() {}

	/**
	 * Global Configurationの設定値を使用しDocument Handlerのワークフォルダを取得します。
	 * 
	 * @param jobName ジョブ名
	 * @param globalConfiguration Global Configuration
	 * @return ワークフォルダ名
	 */
	public static String getDhWorkSpace(String jobName,
			GlobalConfiguration globalConfiguration) {
		// Example: job "J", work space "W" and a clock of 255 ms give "J/W/ff".
		return getJoinPath(getDhWorkSpaceJob(jobName, globalConfiguration), getUniqueName());
	}

	/**
	 * Global Configurationの設定値を使用しDocument Handlerのワークフォルダを取得します。
	 * 
	 * @param jobName ジョブ名
	 * @param globalConfiguration Global Configuration
	 * @return ワークフォルダ名
	 */
	public static String getDhWorkSpaceJob(String jobName,
			GlobalConfiguration globalConfiguration) {
		// jobName is the parent here, so job "J" and work space "W" join as "J/W".
		return getJoinPath(jobName, getDhWorkSpaceTop(globalConfiguration));
	}

	/**
	 * Global Configurationの設定値を使用しDocument Handlerのワークフォルダを取得します。
	 * 
	 * @param globalConfiguration Global Configuration
	 * @return ワークフォルダ名
	 */
	public static String getDhWorkSpaceTop(GlobalConfiguration globalConfiguration) {
		return getGlobalConfigurationWrapper(globalConfiguration).getWorkSpace();
	}
	
	/**
	 * Global Configurationの設定値を使用しワークタイムアウトを取得します。
	 * 
	 * @param globalConfiguration Global Configuration
	 * @return タイムアウト時間
	 */
	public static long getWorkTimeOut(GlobalConfiguration globalConfiguration) {
		return getGlobalConfigurationWrapper(globalConfiguration).getWorkTimeOut();
	}

	/**
	 * Global Configuration の グローバルパラメータを取得します。
	 * @param globalConfiguration Global Configuration
	 * @return グローバルパラメータのマップ
	 */
	public static Map getGlobalParameter(GlobalConfiguration globalConfiguration) {
		return getGlobalConfigurationWrapper(globalConfiguration).getGlobalParameterList();
	}

    /**
     * Global Configurationの設定値を使用し実行単位アクティビティタイムアウト検知機能を有効かどうか取得します。
     * 
     * @param globalConfiguration Global Configuration
     * @return 実行単位アクティビティタイムアウト検知機能が有効である場合、trueを返します。
     */
    public static boolean isExecutionTimeoutAuto(GlobalConfiguration globalConfiguration) {
        return getGlobalConfigurationWrapper(globalConfiguration).isExecutionTimeoutAuto();
    }
    
    /**
     * Global Configurationの設定値を使用し実行単位アクティビティタイムアウト時間を取得します。
     * 
     * @param globalConfiguration Global Configuration
     * @return 実行単位アクティビティタイムアウト時間
     */
    public static long getExecutionTimeoutMinute(GlobalConfiguration globalConfiguration) {
        return getGlobalConfigurationWrapper(globalConfiguration).getExecutionTimeoutMinute();
    }

    /**
     * Global Configurationの設定値を使用しフローグラフの実行単位での最大スレッド数を取得します。
     * 
     * @param globalConfiguration Global Configuration
     * @return フローグラフの実行単位での最大スレッド数
     */
    public static long getExecutionThreadMaxCount(GlobalConfiguration globalConfiguration) {
        return getGlobalConfigurationWrapper(globalConfiguration).getExecutionThreadMaxCount();
    }
    
    /**
     * パスの連結を行います。
     * 
     * @param parent
     *            プレフィックス
     * @param child
     *            連結する子
     * @return 連結されたパス
     */
	public static String getJoinPath(String parent, String child) {
        // Always inserts exactly one "/" and checks neither side, so "a/" and "b" give "a//b".
        StringBuffer buf = new StringBuffer();
        buf.append(parent);
        buf.append("/");
        buf.append(child);
        return buf.toString();
    }

    /**
     * 実行結果XMLパスを取得します。
     * 
     * @param resultXmlPath
     *            実行結果XMLのディレクトリ
     * @return 実行結果XMLパス
     */
    public static String getResultXmlPath(String resultXmlPath) {
        StringBuffer flowXmlPathSb = new StringBuffer();
        flowXmlPathSb.append(resultXmlPath);
        flowXmlPathSb.append("/");
        // The path is the directory plus "/Result.xml"; the other path builders below follow the
        // same pattern with their own file names.
        flowXmlPathSb.append("Result.xml");

        return flowXmlPathSb.toString();
    }
    
    /**
     * Flow.xmlパスを取得します。
     * 
     * @param resultXmlPath
     *            Flow.xmlのディレクトリ
     * @return Flow.xmlパス
     */
    public static String getFlowXmlPath(String resultXmlPath) {
        StringBuffer flowXmlPathSb = new StringBuffer();
        flowXmlPathSb.append(resultXmlPath);
        flowXmlPathSb.append("/");        
        flowXmlPathSb.append("Flow.xml");

        return flowXmlPathSb.toString();
    }
       
    /**
     * 配信情報パスを生成します
     * 
     * @param outputXmlPath
     *            配信情報のディレクトリ
     * @return 配信情報パス
     */
    public static String getDistributionXmlPath(String outputXmlPath) {
        StringBuffer flowXmlPathSb = new StringBuffer();
        flowXmlPathSb.append(outputXmlPath);
        flowXmlPathSb.append("/");        
        flowXmlPathSb.append("distribution-data.xml");

        return flowXmlPathSb.toString();
    }
    
    /**
     * ドキュメントパスのパスを取得します。
     * 
     * @param resultXmlPath
     *            document.xmlのディレクトリ
     * @return Document.xmlパス
     */
    public static String getDocumentXmlPath(String resultXmlPath) {
        StringBuffer documentXmlPathSb = new StringBuffer();
        documentXmlPathSb.append(resultXmlPath);
        documentXmlPathSb.append("/");
        documentXmlPathSb.append("document.xml");

        return documentXmlPathSb.toString();
    }

    /**
     * ファイルの存在有無を確認します。
     * 
     * @param file
     *            確認対象のファイルパス
     * @return 存在する場合<code>true</code>、それ以外の場合<code>false</code>
     */
    public static boolean isExistsFile(String file) {
        // File.exists is true for directories as well as files.
        return new File(file).exists();
    }

    /**
     * ワーキングディレクトリの一意名を取得します。
     * 
     * @return ワーキングディレクトリの一意名
     */
    public static String getUniqueName() {
        // Hex form of the current milliseconds. Two calls within the same millisecond return the
        // same name.
        return Long.toString(System.currentTimeMillis(), 16);
    }

    /**
     * ディレクトリをjava.io.File.listFiles()の要領で、再帰的に削除します。
     * 
     * @param dir 対象となるディレクトリ。
     */
    public static void dirDelete(File dir) {
        // dir must be an existing directory: listFiles returns null otherwise, and file.length
        // then throws NullPointerException.
        File[] file = dir.listFiles();

        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory()) {
            		// Children are removed first, since File.delete does not remove a non-empty
            		// directory.
            		dirDelete(file[i]);
            } else {
            		file[i].delete();
            }
        }

        // The boolean results of delete are not checked, so anything that cannot be removed stays
        // in place without an error.
        dir.delete();
    }

    /**
     * 指定されたファイルを指定ディレクトリにコピーします。
     * 
     * @param srcFilePath ファイルパス
     * @param destDirPath 対象となるディレクトリ。
     * @throws IOException コピーに失敗した場合
     */
	public static void copyFileToDirectory(String srcFilePath, String destDirPath) throws IOException {
		try {
			FileUtils.copyFileToDirectory(new File(srcFilePath), new File(destDirPath));
		} catch (IOException e) {
			e.printStackTrace();
			// The same exception is rethrown after its stack trace is printed.
			throw e;
		}
	}
    
    /**
     * デバッグログを出力します。
     * 
     * @param strLog 出力文字列
     */
    public static void logWrite(String strLog) {

        if (logger.isDebugEnabled() == true) {

            StringBuffer sb = new StringBuffer();
            sb.append("[Flow Controller] ");
            sb.append(strLog);

            // 内部ログへの出力
            LogWrapper.writeDebugLog( sb.toString() );
        }
    }

    /**
     * プロパティマップをログに出力します。
     * 
     * @param map MMP Propertyesのプロパティマップ
     * @param strLog プロパティマップ名
     */
    public static void logWrite_Props( Map map , String strLog ) {

        if (logger.isDebugEnabled() == true) {

            // get keySet
            Object key[] = map.keySet().toArray();

            // property情報取得
            for (int i = 0; i < key.length; i++) {

                StringBuffer sb = new StringBuffer();
                sb.append(strLog);
                sb.append("(");
                sb.append(key[i]);
                sb.append(", ");
                sb.append(map.get(key[i]));
                sb.append(")");

                logWrite(sb.toString());

            }

        }

    }

    /**
     * DC.docPropertyをログに出力します。
     * 
     * @param mapPropertyName プロパティマップ
     * @param mapPropertyValues プロパティマップ
     * @param strLog メッセージ文字列
     */
    public static void logWrite_Props(List mapPropertyName, List mapPropertyValues, String strLog) {
        // mapPropertyValues must be at least as long as mapPropertyName, or get(i) throws.
        if (logger.isDebugEnabled() == true) {
            // property情報取得
            for (int i = 0; i < mapPropertyName.size(); i++) {
                StringBuffer sb = new StringBuffer();
                sb.append(strLog);
                sb.append("(");
                sb.append(mapPropertyName.get(i));
                sb.append(", ");
                sb.append(mapPropertyValues.get(i));
                sb.append(")");
                logWrite(sb.toString());
            }
        }
    }

    /**
     * 実行時間の計測時に使用します。 現在時刻をミリセカンドで取得しログ出力します。
     * 
     * @param strLog 処理のブロック内容等
     */
    public static void logWrite_TimeInMillis(String strLog) {
        if (logger.isDebugEnabled() == true) {
            StringBuffer sb = new StringBuffer();
            sb.append("[Flow Controller] ");
            sb.append(strLog);
            sb.append("(");
            // Epoch milliseconds, so the difference between two entries gives the elapsed time.
            sb.append(Calendar.getInstance().getTime().getTime());
            sb.append(")");

            logWrite(sb.toString());
        }
    }

    /**
     * 値をintに変換します。intの範囲を超える場合は1024で割った値を負数で返却し、
     * それでも超える場合はInteger.MIN_VALUEを返却します。
     * @param num 値文字列
     * @return 変換後の値
     */
    public static int getMalformedInt(String num) {
		// num must not be null and must parse as a long, or trim or parseLong throws.
		String tmp = num.trim();
		long result = Long.parseLong(tmp);
		int ret = 1;

		// Values up to Integer.MAX_VALUE, negatives included, are returned as they are.
		if (result > Integer.MAX_VALUE) {
			ret = -1;
			result = result/1024;
			// The +1 depends on the quotient's own remainder mod 1024. For 3000000000, the
			// quotient is 2929687, whose remainder is 23, so it becomes 2929688 and -2929688 is
			// returned.
			if(result%1024 > 0){
				result = result+1;
			}
			if(result > Integer.MAX_VALUE){
				// In int arithmetic -1 * Integer.MIN_VALUE overflows back to Integer.MIN_VALUE, so
				// that is the value returned.
				return ret * Integer.MIN_VALUE;
			}
		}

		return ret * new Long(result).intValue();
	}
    
	/**
	 * GlobalConfigurationWrapperクラスのインスタンスを生成します。
	 * 
	 * @param globalConfiguration Global Configuration。
	 * @return GlobalConfigurationWrapperクラスのインスタンス。
	 */
	private static GlobalConfigurationWrapper getGlobalConfigurationWrapper(GlobalConfiguration globalConfiguration) {
		// Nothing is cached; each settings read builds a new wrapper around the given
		// configuration.
		return new GlobalConfigurationWrapper(globalConfiguration);
	}
    
}
