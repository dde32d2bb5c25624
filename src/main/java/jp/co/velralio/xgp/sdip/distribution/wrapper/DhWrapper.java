/*
 * Static helpers around DocumentHandler: creating one from XML, serializing, cloning, reading
 * properties, and writing properties to the "basic" group. Temp-area control and sub-work-area
 * setting go through a cast to DhProvideEx. Creation, serialization, cloning and createTempArea
 * log any exception and return a fallback instead of throwing. The property getters, the casts
 * outside try blocks and the property writers let exceptions reach the caller. The
 * registration-date helpers format a Calendar either in UTC with a Z suffix or in the handler's
 * "basic"/"sourceTimeZone" zone without one.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DhProvideEx;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.sdh.factory.DhFactory;
import jp.co.velralio.xgp.common.sdh.factory.SimpleDhFactory;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * ＜内容＞
 *  Dhクラスをラップするクラス.<BR>
 */
public class DhWrapper {
	/**
	 * コンストラクタ.
	 * <p>外部から生成されないようにprivateにする.</p>
	 */
	private DhWrapper() {
	}

	/**
	 * ＜処理概要＞<br>
	 *  XMLデータからDhのハンドラを作成する.<br>
	 * @param xmlFilePath xmlデータのパス
	 * @param subWorkAreaPath サブワークエリアのディレクトリパス（null可）
	 * @return Dhのハンドラ．作成できない場合はnull
	 */
	public static DocumentHandler constructDhProcessorByXML(String xmlFilePath, String subWorkAreaPath) {
		// Null on any failure, so callers must check before use.
		DocumentHandler dhIn = null;
		
		String workAreaPath = null;
		// workAreaPath ends up equal to subWorkAreaPath in both branches, so a null argument is
		// passed to the factory as null.
		if(subWorkAreaPath != null){
			workAreaPath = subWorkAreaPath;
		}
		
		DhFactory factory = new SimpleDhFactory();
		try {
			// Checked and unchecked exceptions are all logged below; none propagate.
			dhIn = factory.createDocumentByXML(xmlFilePath, workAreaPath, DhConsts.COPY_MODE_LINK);
		}catch (DhException e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"constructDhProcessorByXML",
				"DhException[" + e.getMessage() + "]",
				30300100, 
				0, 
				"");
		} catch (IOException e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"constructDhProcessorByXML",
				"IOException[" + e.getMessage() + "]",
				30300100, 
				0, 
				"");
		} catch (Throwable e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"constructDhProcessorByXML",
				e.getMessage(),
				30300100, 
				0, 
				"");
			e.printStackTrace();
		} 
		return dhIn;
	}

	/**
	 * ＜処理概要＞<br>
	 *  サブワークエリアパスを解除してXML文字列を取得する.
	 * @param handler ドキュメントへのハンドラ
	 * @return XML文字列
	 */
	public static String toXml(DocumentHandler handler) {
		
		// A failure yields an empty string rather than null.
		String xml = "";
		try {
			// Clears the handler's sub work area path before serializing and never restores it, so
			// the handler keeps a null path after this call.
			setSubWorkAreaPath(handler,null);
			//ドキュメントハンドラからXML文字列を取得
			xml = handler.toXml();
		} catch (IOException e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"toXml",
				"IOException[" + e.getMessage() + "]",
				30300100, 
				0, 
				"");
		} catch (Throwable e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"toXml",
				e.getMessage(),
				30300100, 
				0, 
				"");
			e.printStackTrace();
		} 
		
		return xml;
	}

	/**
	 * ＜処理概要＞<br>
	 *  ドキュメント全体をコピーして，複製されたdhを構築する.
	 * @param handler ドキュメントへのハンドラ
	 * @param workAreaPath サブワークエリアディレクトリパス
	 * @param extendMode cloneDocumentに渡すフラグ
	 * @return 複製されたdh
	 */
	public static DocumentHandler cloneDocument(DocumentHandler handler, String workAreaPath, boolean extendMode) {
		// Null when cloning throws; the exception is logged and swallowed.
		DocumentHandler dhClone = null;
		try {
			dhClone = handler.cloneDocument(workAreaPath, extendMode);
		} catch (IOException e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"cloneDocument",
				"IOException[" + e.getMessage() + "]",
				30300100, 
				0, 
				"");
		} catch (Throwable e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"cloneDocument",
				e.getMessage(),
				30300100, 
				0, 
				"");
			e.printStackTrace();
		} 
		return dhClone;
	}

	/**
	 * ＜処理概要＞<br>
	 *  Dhのハンドラからプロパティのキー一覧(名前一覧)を取得.
	 * @param handler ドキュメントへのハンドラ
	 * @param groupName 取得したい属性グループ
	 * @return プロパティのキー一覧(名前一覧)
	 */
	public static List getPropertyNames(DocumentHandler handler, String groupName) {
		// No exception handling here, and a null handler raises NullPointerException.
		return handler.getPropertyNames(groupName);
	}
	
	/**
	 * ＜処理概要＞<br>
	 *  Dhのハンドラからプロパティの値のリストを取得.<br>
	 * @param handler 出力dh
	 * @param groupName 取得したい属性グループ
	 * @return プロパティの値のリスト
	 */
	public static List getPropertyValuesByList(DocumentHandler handler, String groupName){
		return handler.getPropertyValuesByList(groupName);
	}
	

	/**
	 * ＜処理概要＞<br>
	 *  サブワークエリアディレクトリパスをセットする.
	 * @param handler ドキュメントへのハンドラ
	 * @param subWorkAreaPath サブワークエリアディレクトリパス
	 */
	public static void setSubWorkAreaPath(DocumentHandler handler ,String subWorkAreaPath) {
		((DhProvideEx)handler).setSubWorkAreaPath(subWorkAreaPath);
	}

	/**
	 * ＜処理概要＞<br>
	 *  テンポラリ領域を作成する。<br>
	 * @param handler ドキュメントへのハンドラ
	 */
	public static void createTempArea(DocumentHandler handler) {
		// The cast sits outside the try, so a handler that is not a DhProvideEx throws
		// ClassCastException to the caller.
		DhProvideEx dhProvide = (DhProvideEx)handler;
		try {
			dhProvide.createTempArea();
		} catch (DhException e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"createTempArea",
				"DhException[" + e.getMessage() + "]",
				30300100, 
				0, 
				"");
		} catch (Throwable e) {
			LogWrapper.writeSystemLog(
				"error",
				e.getClass().getName(), 
				"createTempArea",
				e.getMessage(),
				30300100, 
				0, 
				"");
			e.printStackTrace();
		} 
	}

	/**
	 * ＜処理概要＞<br>
	 *  テンポラリ領域を終了させる.<br>
	 * @param handler ドキュメントへのハンドラ
	 */
	public static void terminateTempArea(DocumentHandler handler) {
		((DhProvideEx)handler).terminateTempArea();
	}
	
	/**
	 * propertiesの値を設定する
	 * @param handler ドキュメントへのハンドラ
	 */
	public static void addPropertyJobId(DocumentHandler handler, String propVal) {
		// All addProperty* helpers write into the "basic" group through addProperty.
		addProperty(handler, "basic", "jobId", propVal);
	}
	
	/**
	 * Stores the address as given, with no validation.
	 */
	public static void addPropertyAdminMailAddress(DocumentHandler handler, String propVal) {
		addProperty(handler, "basic", "adminMailAddress", propVal);
	}
	
	/**
	 * Produces an eight-digit date, a literal T, six-digit time and literal Z, always in UTC
	 * whatever zone the Calendar carries.
	 */
	public static void addPropertyRegistrationDate(DocumentHandler handler, Calendar calendar) {
		String date = FastDateFormat.getInstance(
				"yyyyMMdd'T'HHmmss'Z'", TimeZone.getTimeZone("UTC")).format(calendar);
		addProperty(handler, "basic", "registrationDate", date);
	}
	
	/**
	 * Stores the milliseconds as a plain decimal string.
	 */
	public static void addPropertyRegistrationEpoch(DocumentHandler handler, long milis) {
		addProperty(handler, "basic", "registrationEpoch", Long.toString(milis));
	}
	
	/**
	 * Uses the zone named by the handler's "basic"/"sourceTimeZone" property, falling back to the
	 * JVM default zone when that property is absent.
	 */
	public static void addPropertyRegistrationDateLocal(DocumentHandler handler, Calendar calendar) {
		String timeZone = handler.getPropertyByString("basic", "sourceTimeZone");
		TimeZone tz = null;
		if (timeZone != null) {
			// TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing.
			tz = TimeZone.getTimeZone(timeZone);
		} else {
			tz = TimeZone.getDefault();
		}
		// Same layout as the UTC date but without the Z suffix, since the time is local.
		String date = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss",  tz).format(calendar);
		addProperty(handler, "basic", "registrationDateLocal", date);
	}
	
	
	/**
	 * Deletes the given work directory through DistributionWorkerUtil.dirDelete; no handler is
	 * involved.
	 */
	public static void destructDhProcessor(String workDirPath) {

		File targetDir = new File(workDirPath);
		DistributionWorkerUtil.dirDelete(targetDir);
	}
	
	/**
	 * Single point through which every property write passes.
	 */
	private static void addProperty(DocumentHandler handler, String groupName, String propName, String propVal) {
		handler.addProperty(groupName, propName, propVal);
	}
}
