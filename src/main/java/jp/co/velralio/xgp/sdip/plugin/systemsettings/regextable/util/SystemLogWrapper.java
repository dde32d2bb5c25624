package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * システムログライタッパー.
 *
 */
public class SystemLogWrapper {
	
	/**
	 * 処理失敗時のエラーログを書き込み後、PluginExceptionをスローする.
	 * 
	 * @param category カテゴリ
	 * @param resourceId リソースID
	 * @param errorNo エラーNo
	 * @param exceptionType 共通例外種別
	 * @param buildingName ビル名
	 * @param roomName 部屋名
	 * @param detail エラー詳細
	 * @throws PluginException PluginException
	 */
	public static void failed(final String category, final String resourceId, final int errorNo,
			final ExceptionType exceptionType, final String buildingName, final String roomName, final String detail)
					throws PluginException {
		// エラーログの書き込み
		SystemLog.writeError(category, resourceId, buildingName, roomName, errorNo, detail);

		// The cause number is always 0 here, and the log line is written before the throw, so the
		// error is recorded even when the caller swallows the exception.
		PluginException pe = new PluginException(exceptionType, resourceId, errorNo, 0, detail);
		// Plug-inExceptionをスロー
		throw pe;

	}
	
	/**
	 * 処理失敗時のエラーログを書き込む.
	 * 
	 * @param category カテゴリ
	 * @param resourceId リソースID
	 * @param errorNo エラーNo
	 * @param buildingName ビル名
	 * @param roomName 部屋名
	 * @param detail エラー詳細
	 */
	public static void failedOnlyWriteLog(final String category, final String resourceId, final int errorNo,
			final String buildingName, final String roomName, final String detail) {
		// エラーログの書き込み
		SystemLog.writeError(category, resourceId, buildingName, roomName, errorNo, detail);
	}
	
	/**
	 * 致命的エラーを書き込む.
	 * 
	 * @param category カテゴリ
	 * @param resourceId リソースID
	 * @param errorNo エラーNo
	 * @param building ビル
	 * @param room 部屋
	 * @param errorDetail エラー詳細
	 */
	public static void writeFatalErr(final String category,
			final String resourceId, final int errorNo,final String building,
			final String room,final String errorDetail) {
		// ログの書き込み
		SystemLog.writeFatal(category, resourceId, building, room, errorNo, errorDetail);
	}
	
	/**
	 * 情報ログを書き込む.
	 * 
	 * @param cat カテゴリ
	 * @param resId リソースID
	 * @param buildingName ビル名
	 * @param roomName 部屋名
	 * @param detail 詳細
	 */
	public static void writeInfoLog(final String cat,final String resId,
			final String buildingName,final String roomName, final String detail){
		// 情報ログの書き込み
		SystemLog.writeInfo(cat, resId, buildingName, roomName, 0, detail);
	}

	/**
	 * デバッグログを書き込む.
	 * 
	 * @param fnc ログのカテゴリ
	 * @param argSeq メッセージの1番目の項目
	 * @param ret メッセージの2番目の項目
	 * @param msg メッセージの3番目の項目
	 */
	public static void writeDebugLog(final String fnc, final String argSeq,
			final String ret, final String msg) {
		// デバッグログの書き込み
		SystemLog.writeDebug(fnc,
				argSeq + ":" + ret + ":" + msg);
	}
}
