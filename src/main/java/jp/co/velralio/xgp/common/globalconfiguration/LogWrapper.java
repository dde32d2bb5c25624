/*
 * Builds a SystemLogInfo record with component "platform" and the given source, position, error
 * code, note and action code. It sends the record to the log4j logger named after this class, at a
 * level chosen by string. writeSystemLogError is the error-level shortcut, with this package as
 * source and action code 0.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LogWrapper
{
	
	/**
	 * システムログ用のヘルパーメソッド
	 * @param code エラーコード
	 * @param note エラーを説明するパラメータ文字列
	 */
	public static void writeSystemLogError(
			String position,
			int code,
			String note)
	{
		writeSystemLog("error", "jp.co.velralio.xgp.common.globalconfiguration", position, code, note, 0);
	}
	
	/**
	 * 指定したレベルのシステムログを出力する
	 * @param level ログレベル
	 * @param source コンポーネント/オーダー名
	 * @param position 関数名/エラー発生位置
	 * @param errorcode エラーコード
	 * @param note パラメータ文字列
	 * @param actionCode アクションコード
	 */
	public static void writeSystemLog(
			String level, 
			String source, 
			String position, 
			int errorcode, 
			String note, 
			int actionCode)
	{	
		SystemLogInfo slinfo = new SystemLogInfo();
		slinfo.setComponentID("platform");
		slinfo.setSource(source);
		slinfo.setPosition(position);
		slinfo.setErrorCode(errorcode);
		slinfo.setNote(note);
		slinfo.setActionCode(actionCode);

		Category cat = Logger.getLogger(LogWrapper.class);
		// Level names are exact lowercase strings, with "warning" for warn. An unknown level
		// throws, and that or any logging failure is caught and printed to standard error instead
		// of reaching the caller.
		try
		{
			if("debug".equals(level))
			{
				cat.debug(slinfo);
			}
			else if("info".equals(level))
			{
				cat.info(slinfo);
			}
			else if("warning".equals(level))
			{
				cat.warn(slinfo);
			}
			else if("error".equals(level))
			{
				cat.error(slinfo);
			}
			else if("fatal".equals(level))
			{
				cat.fatal(slinfo);
			}
			else
			{
				throw new RuntimeException(level + " is invalid log level");
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	

	/**
	 * デバッグレベルログが有効かどうか
	 * 
	 * @return 有効なら true、無効なら false
	 */
	public static boolean isDebugEnabled()
	{
		return Logger.getLogger(LogWrapper.class).isDebugEnabled();
	}
}
