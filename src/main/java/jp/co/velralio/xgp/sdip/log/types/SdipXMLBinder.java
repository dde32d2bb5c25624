/*
 * Converts SDIP job-log and detail-log records to and from tag/value text. Each toXMLString writes
 * one record's fields under fixed tags inside a root tag and ends it with CRLF. Each fillInfo is
 * fed one tag/value pair at a time, matches the tag case-insensitively and parses numbers, dates
 * and metadata into the record. The two getMalformedInt methods pack byte sizes that overflow int
 * into negative kilobyte counts and expand them back. serialize and deserialize carry the plugin
 * parameter map as Base64 text of Java serialization, and a class filter limits what can be
 * restored.
 */
package jp.co.velralio.xgp.sdip.log.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.AbstractLogInfo;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.Metadata;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

import org.apache.commons.codec.binary.Base64;

/**
 * SDIPログが持つタグとログ情報クラスを相互変換するクラス
 */
public class SdipXMLBinder extends XMLBinder {
	// ジョブログ用タグ
	// ---------------
	/** Tag: ジョブログ */
	public static final String TAG_JOBLOG = "joblog";
	/** Tag: 詳細ログ */
	public static final String TAG_DETAILLOG = "detail";
	/** Tag: 主キー */
	public static final String TAG_PKEY = "pkey";
	/** Tag: ログ識別子 */
	public static final String TAG_LOG_ID = "logid";
	/** Tag: ジョブID */
	public static final String TAG_JOB_ID = "jobid";
	/** Tag: ジョブステータス */
	public static final String TAG_STATUS = "status";
	/** Tag: ジョブ生成日時 */
	public static final String TAG_GEN_DATE = "gendate";
	/** Tag: 再試行回数 */
	public static final String TAG_RETRY = "retry";
	/** Tag: ジョブ種別 */
	public static final String TAG_TYPE = "type";
	/** Tag: プロジェクト */
	public static final String TAG_PROJ_ID = "projid";
	/** Tag: 登録日時 */
	public static final String TAG_REG_DATE = "regdate";
	/** Tag: 更新日時 */
	public static final String TAG_UPDATE = "update";
	/** Tag: ユーザ名 */
	public static final String TAG_USER = "user";
	/** Tag: データ生成装置 */
	public static final String TAG_DEVICE = "device";
	/** Tag: 原稿名 */
	public static final String TAG_DOCNAME = "docname";
	/** Tag: ページ数 */
	public static final String TAG_PAGES = "pages";
	/** Tag: データサイズ */
	public static final String TAG_SIZE = "size";
	/** Tag: 証明形式 */
	public static final String TAG_CRED = "cred";
	/** Tag: 追加情報 */
	public static final String TAG_METADATA = "metadata";
	
	// SDIP用タグ
	// ----------
	/** Tag: モデルファイルのジョブID */
	public static final String TAG_GEN_JOB_ID = "genjobid";
	/** Tag: プロジェクト名 */
	public static final String TAG_PROJ_NAME = "project";
	/** Tag: プロファイル情報 */
	public static final String TAG_PROFILE = "profile";
	/** Tag: 1ページ目のサイズ */
	public static final String TAG_TOP_SIZE = "topsize";
	/** Tag: 1ページ目の解像度 */
	public static final String TAG_TOP_RESO = "topreso";
	/** Tag: 件名 */
	public static final String TAG_SUBJECT = "subject";
	/** Tag: スキャンページ数 */
	public static final String TAG_SCAN_PAGES = "scanpages";
	/** Tag: MACアドレス */
	public static final String TAG_MAC_ADDR = "macaddr";
	/** Tag: IPアドレス */
	public static final String TAG_HOST_ADDR = "hostaddr";
	/** Tag: デバイス名 */
	public static final String TAG_DEV_NAME = "devname";
	
	// 詳細ログ用タグ
	// --------------
	/** Tag: 開始日時 */
	public static final String TAG_START = "start";
	/** Tag: 終了日時 */
	public static final String TAG_END = "end";
	/** Tag: コンポーネントID */
	public static final String TAG_COMPONENT_ID = "componentid";
	/** Tag: エラーコード */
	public static final String TAG_ERROR_CODE = "error";
	/** Tag: アクションコード */
	public static final String TAG_ACTION_CODE = "action";
	/** Tag: プラグイン種別 */
	public static final String TAG_PLUG_KIND = "plugkind";
	/** Tag: プラグインタイプ */
	public static final String TAG_PLUG_TYPE = "plugtype";
	/** Tag: プラグインインデックス */
	public static final String TAG_PLUG_INDEX = "plugindex";
	/** Tag: プラグイン名 */
	public static final String TAG_PLUG_NAME = "plugname";
	/** Tag: アドレス */
	public static final String TAG_ADDR = "address";
	/** Tag: アドレスパス */
	public static final String TAG_ADDR_PATHS = "addrpaths";
	/** Tag: アドレス数 */
	public static final String TAG_ADDR_COUNT = "addrcount";
	/** Tag: 配信先数 */
	public static final String TAG_DESTINATION = "destination";
	/** Tag: データサイズ */
	public static final String TAG_PAGESIZE = "pagesize";
	/** Tag: ページ数 */
	public static final String TAG_PAGECOUNT = "pagecount";
	/** Tag: プラグイン固有情報 */
	public static final String TAG_PLUG_INFO = "pluginfo";
	/** Tag: 転送残 */
	public static final String TAG_REMAINS = "remains";
	/** Tag: 転送残数 */
	public static final String TAG_REMAINS_COUNT = "remcount";
	
	// プラグインパラメータ用タグ
	// ----------------
	/** Tag: パラメータ */
	public static final String TAG_PARAMETER = "parameter";


	/**
	 * ジョブログ情報をXML形式文字列バッファに変換する。
	 * @param sbuf 変換結果を設定するバッファ
	 * @param info ジョブログ情報
	 * @return XML形式文字列バッファ
	 */
	public static StringBuffer toXMLString(StringBuffer sbuf, SdipJobLogInfo info) {
		// ret ends up being sbuf itself, because StringBuffer.append returns its receiver, so
		// callers may use either the argument or the result.
		StringBuffer ret;
		
		XmlBuffer wrapper = new XmlBuffer(sbuf);
		
		// The root tag opens before any field and is closed by close(TAG_JOBLOG) after the last
		// one, so every field is written between them in this fixed order.
		wrapper.tag(TAG_JOBLOG);
		// info and its pkey must be non-null; a null pkey throws NullPointerException from
		// toString before anything else is appended.
		wrapper.append(TAG_PKEY, info.getPkey().toString());
		wrapper.append(TAG_LOG_ID, info.getLogId());
		wrapper.append(TAG_JOB_ID, info.getJobId());
		wrapper.append(TAG_STATUS, info.getJobStatus());
		wrapper.append(TAG_GEN_DATE, info.getGenerationDate());
		// Int fields become text by concatenating with an empty string, so a retry count of 3 is
		// written as "3".
		wrapper.append(TAG_RETRY, info.getRetryCount() + "");
		wrapper.append(TAG_TYPE, info.getJobType());
		wrapper.append(TAG_PROJ_ID, info.getProjectId());
		wrapper.append(TAG_REG_DATE, info.getRegistrationDate());
		wrapper.append(TAG_UPDATE, info.getLastModifiedDate());
		wrapper.append(TAG_USER, info.getUserName());
		wrapper.append(TAG_DEVICE, info.getMachineName());
		wrapper.append(TAG_DOCNAME, info.getTargetName());
		wrapper.append(TAG_PAGES, info.getTargetCount() + "");
		// The size is written as the stored int; a kilobyte-encoded value such as -3 is written as
		// "-3", and fillInfo reads it back unchanged through getMalformedInt.
		wrapper.append(TAG_SIZE, info.getTargetSize() + "");
		wrapper.append(TAG_CRED, info.getUserPrincipal());
		// Metadata.toString flattens the metadata map into one value, which fillInfo turns back
		// into a map with Metadata.toMap.
		wrapper.append(TAG_METADATA, Metadata.toString(info.getMetadata()));
		wrapper.append(TAG_GEN_JOB_ID, info.getGenerationJobId());
		wrapper.append(TAG_PROJ_NAME, info.getProjectName());
		wrapper.append(TAG_PROFILE, info.getProfileInfo());
		wrapper.append(TAG_TOP_SIZE, info.getHeadPageSize());
		wrapper.append(TAG_TOP_RESO, info.getHeadPageResolution());
		wrapper.append(TAG_SCAN_PAGES, info.getScanPageCount());
		wrapper.append(TAG_MAC_ADDR, info.getMacAddress());
		wrapper.append(TAG_HOST_ADDR, info.getHostAddress());
		wrapper.append(TAG_DEV_NAME, info.getDeviceName());
		wrapper.close(TAG_JOBLOG);

		// The CRLF after the closing tag puts each record on its own line in the output.
		ret = sbuf.append("\r\n");
		return ret;
	}
	
	/**
	 * 詳細ログ情報をXML形式文字列バッファに変換する。
	 * @param sbuf 変換結果を設定するバッファ
	 * @param info 詳細ログ情報
	 * @return XML形式文字列バッファ
	 */
	public static StringBuffer toXMLString(StringBuffer sbuf, SdipDetailLogInfo info) {
		StringBuffer ret;
		
		XmlBuffer wrapper = new XmlBuffer(sbuf);
		
		// Same layout as the job log, with the detail root tag and the detail-only fields in place
		// of the SDIP job fields.
		wrapper.tag(TAG_DETAILLOG);
		wrapper.append(TAG_PKEY, info.getPkey().toString());
		wrapper.append(TAG_LOG_ID, info.getLogId());
		wrapper.append(TAG_JOB_ID, info.getJobId());
		wrapper.append(TAG_STATUS, info.getStatus());
		wrapper.append(TAG_GEN_DATE, info.getGenerationDate());
		wrapper.append(TAG_RETRY, info.getRetryCount() + "");
		wrapper.append(TAG_TYPE, info.getJobType());
		wrapper.append(TAG_PROJ_ID, info.getProjectId());
		wrapper.append(TAG_START, info.getStartDate());
		wrapper.append(TAG_END, info.getEndDate());
		wrapper.append(TAG_COMPONENT_ID, info.getComponentID());
		wrapper.append(TAG_ERROR_CODE, info.getErrorCode() + "");
		wrapper.append(TAG_ACTION_CODE, info.getActionCode() + "");
		wrapper.append(TAG_PLUG_KIND, info.getPluginKind());
		wrapper.append(TAG_PLUG_TYPE, info.getPluginType());
		wrapper.append(TAG_PLUG_INDEX, info.getPluginIndex());
		wrapper.append(TAG_PLUG_NAME, info.getPluginName());
		wrapper.append(TAG_ADDR, info.getAddress());
		wrapper.append(TAG_ADDR_COUNT, info.getAddressCount() + "");
		wrapper.append(TAG_DESTINATION, info.getDestinationCount() + "");
		// The page size is written as the stored int, so a negative kilobyte-encoded value is kept
		// as it is.
		wrapper.append(TAG_PAGESIZE, info.getPageSize() + "");
		wrapper.append(TAG_PAGECOUNT, info.getPageCount() + "");
		wrapper.append(TAG_PLUG_INFO, info.getPluginInfo());
		wrapper.append(TAG_REMAINS, info.getRemains());
		wrapper.append(TAG_REMAINS_COUNT, info.getRemainsCount() + "");
		
		// プラグインパラメータ
		Map<String, Object> params = info.getPluginParameter();
		// With a null map the parameter tag is left out entirely, and fillInfo leaves the plugin
		// parameter unset for that record.
		if (null != params) {
			// 変換に失敗した場合は出力しない
			try {
				// serialize already returns an empty string on its own failures; this catch drops
				// the tag only when the call itself throws.
				wrapper.append(TAG_PARAMETER, serialize(params));
			} catch(Exception e) {}
		}
		
		wrapper.close(TAG_DETAILLOG);
		
		ret = sbuf.append("\r\n");
		return ret;
	}
	
	/**
	 * ログ情報にXMLタグの情報を振り分けるためのメソッド。<br>
	 * 未知のタグは無視されます。<br>
	 * @param info タグ項目に応じて振り分けるログ情報
	 * @param tag タグ情報
	 * @param value タグに対する内容情報
	 */
	public static void fillInfo(SdipJobLogInfo info, String tag, String value) {
		// Any null argument makes the call a no-op, but parse errors in the numeric branches below
		// are not caught and reach the caller as NumberFormatException.
		if ((null == info) || (null == tag) || (null == value)) {
			return;
		}
		
		// Pkey
		if (tag.equalsIgnoreCase(TAG_PKEY)) {
			// Unlike the other integer fields, pkey is parsed without trim, so a value with
			// surrounding spaces throws NumberFormatException.
			info.setPkey(Integer.valueOf(value));
		}
		// ログ識別子
		else if (tag.equalsIgnoreCase(TAG_LOG_ID)) {
			info.setLogId(value);
		}
		// ジョブID
		else if (tag.equalsIgnoreCase(TAG_JOB_ID)) {
			info.setJobId(value);
		}
		// ジョブステータス
		else if (tag.equalsIgnoreCase(TAG_STATUS)) {
			info.setJobStatus(value);
		}
		// ジョブ生成日時
		else if (tag.equalsIgnoreCase(TAG_GEN_DATE)) {
			// Date tags hold epoch text and are converted by the inherited epocToCalendar.
			info.setGenerationDate(epocToCalendar(value));
		}
		// 再試行回数
		else if (tag.equalsIgnoreCase(TAG_RETRY)) {
			info.setRetryCount(Integer.parseInt(value.trim()));
		}
		// ジョブ種別
		else if (tag.equalsIgnoreCase(TAG_TYPE)) {
			info.setJobType(value);
		}
		// プロジェクト
		else if (tag.equalsIgnoreCase(TAG_PROJ_ID)) {
			info.setProjectId(value);
		}
		// 登録日時
		else if (tag.equalsIgnoreCase(TAG_REG_DATE)) {
			info.setRegistrationDate(epocToCalendar(value));
		}
		// 更新日時
		else if (tag.equalsIgnoreCase(TAG_UPDATE)) {
			info.setLastModifiedDate(epocToCalendar(value));
		}
		// ユーザ名
		else if (tag.equalsIgnoreCase(TAG_USER)) {
			info.setUserName(value);
		}
		// データ生成装置
		else if (tag.equalsIgnoreCase(TAG_DEVICE)) {
			info.setMachineName(value);
		}
		// 原稿名
		else if (tag.equalsIgnoreCase(TAG_DOCNAME)) {
			info.setTargetName(value);
		}
		// ページ数
		else if (tag.equalsIgnoreCase(TAG_PAGES)) {
			info.setTargetCount(Integer.parseInt(value.trim()));
		}
		// データサイズ
		else if (tag.equalsIgnoreCase(TAG_SIZE)) {
			// Goes through getMalformedInt so a size above Integer.MAX_VALUE is kept as a negative
			// kilobyte count instead of failing to parse as an int.
			info.setTargetSize(getMalformedInt(value));
		}
		// 証明形式
		else if (tag.equalsIgnoreCase(TAG_CRED)) {
			info.setUserPrincipal(value);
		}
		// 追加情報
		else if (tag.equalsIgnoreCase(TAG_METADATA)) {
			// Metadata.toMap reverses the Metadata.toString used when writing.
			info.setMetadata(Metadata.toMap(value));
		}
		// モデルファイルのジョブID
		else if (tag.equalsIgnoreCase(TAG_GEN_JOB_ID)) {
			info.setGenerationJobId(value);
		}
		// プロジェクト名
		else if (tag.equalsIgnoreCase(TAG_PROJ_NAME)) {
			info.setProjectName(value);
		}
		// プロファイル情報
		else if (tag.equalsIgnoreCase(TAG_PROFILE)) {
			info.setProfileInfo(value);
		}
		// 1ページ目のサイズ
		else if (tag.equalsIgnoreCase(TAG_TOP_SIZE)) {
			info.setHeadPageSize(value);	
		}
		// 1ページ目の解像度
		else if (tag.equalsIgnoreCase(TAG_TOP_RESO)) {
			info.setHeadPageResolution(value);
		}
		// スキャンページ数
		else if (tag.equalsIgnoreCase(TAG_SCAN_PAGES)) {
			// The scan page count is kept as the raw string and is not parsed as a number.
			info.setScanPageCount(value);
		}
		// MACアドレス
		else if (tag.equalsIgnoreCase(TAG_MAC_ADDR)) {
			info.setMacAddress(value);
		}
		// ホストIP
		else if (tag.equalsIgnoreCase(TAG_HOST_ADDR)) {
			info.setHostAddress(value);
		}
		// デバイス
		else if (tag.equalsIgnoreCase(TAG_DEV_NAME)) {
			info.setDeviceName(value);
		}
	}
	
	/**
	 * 詳細ログ情報にXMLタグの情報を振り分けるためのメソッド。<br>
	 * 未知のタグは無視されます。<br>
	 * @param info タグ項目に応じて振り分ける詳細ログ情報
	 * @param tag タグ情報
	 * @param value タグに対する内容情報
	 */
	public static void fillInfo(SdipDetailLogInfo info, String tag, String value) {
		// Same guard and matching rules as the job-log fillInfo; only the set of recognised tags
		// differs.
		if ((null == info) || (null == tag) || (null == value)) {
			return;
		}

		// Pkey
		if (tag.equalsIgnoreCase(TAG_PKEY)) {
			info.setPkey(Integer.valueOf(value));
		}
		// ログ識別子
		else if (tag.equalsIgnoreCase(TAG_LOG_ID)) {
			info.setLogId(value);
		}
		// ジョブID
		else if (tag.equalsIgnoreCase(TAG_JOB_ID)) {
			info.setJobId(value);
		}
		// ジョブステータス
		else if (tag.equalsIgnoreCase(TAG_STATUS)) {
			info.setStatus(value);
		}
		// ジョブ生成日時
		else if (tag.equalsIgnoreCase(TAG_GEN_DATE)) {
			info.setGenerationDate(epocToCalendar(value));
		}
		// 再試行回数
		else if (tag.equalsIgnoreCase(TAG_RETRY)) {
			info.setRetryCount(Integer.parseInt(value.trim()));
		}
		// ジョブ種別
		else if (tag.equalsIgnoreCase(TAG_TYPE)) {
			info.setJobType(value);
		}
		// プロジェクト
		else if (tag.equalsIgnoreCase(TAG_PROJ_ID)) {
			info.setProjectId(value);
		}
		// 開始日時
		else if (tag.equalsIgnoreCase(TAG_START)) {
			info.setStartDate(epocToCalendar(value));
		}
		// 終了日時
		else if (tag.equalsIgnoreCase(TAG_END)) {
			info.setEndDate(epocToCalendar(value));
		}
		// コンポーネントID
		else if (tag.equalsIgnoreCase(TAG_COMPONENT_ID)) {
			info.setComponentID(value);
		}
		// エラーコード
		else if (tag.equalsIgnoreCase(TAG_ERROR_CODE)) {
			// Error and action codes are trimmed and then parsed, so " 12 " gives 12 and
			// non-numeric text throws.
			info.setErrorCode(Integer.parseInt(value.trim()));
		}
		// アクションコード
		else if (tag.equalsIgnoreCase(TAG_ACTION_CODE)) {
			info.setActionCode(Integer.parseInt(value.trim()));
		}
		// プラグイン種別
		else if (tag.equalsIgnoreCase(TAG_PLUG_KIND)) {
			info.setPluginKind(value);
		}
		// プラグインタイプ
		else if (tag.equalsIgnoreCase(TAG_PLUG_TYPE)) {
			info.setPluginType(value);
		}
		// プラグインインデックス
		else if (tag.equalsIgnoreCase(TAG_PLUG_INDEX)) {
			info.setPluginIndex(value);
		}
		// プラグイン名
		else if (tag.equalsIgnoreCase(TAG_PLUG_NAME)) {
			info.setPluginName(value);
		}
		// アドレス
		else if (tag.equalsIgnoreCase(TAG_ADDR)) {
			info.setAddress(value);
		}
		// アドレス数
		else if (tag.equalsIgnoreCase(TAG_ADDR_COUNT)){
			info.setAddressCount(Integer.parseInt(value.trim()));
		}
		// 配信先
		else if (tag.equalsIgnoreCase(TAG_DESTINATION)) {
			info.setDestinationCount(Integer.parseInt(value.trim()));
		}
		// データサイズ
		else if (tag.equalsIgnoreCase(TAG_PAGESIZE)) {
			// Same overflow handling as the job-log size: large byte counts become negative
			// kilobyte counts.
			info.setPageSize(getMalformedInt(value));
		}
		// ページ数
		else if (tag.equalsIgnoreCase(TAG_PAGECOUNT)) {
			info.setPageCount(Integer.parseInt(value.trim()));
		}
		// プラグイン固有情報
		else if (tag.equalsIgnoreCase(TAG_PLUG_INFO)) {
			info.setPluginInfo(value);
		}
		// 転送残
		else if (tag.equalsIgnoreCase(TAG_REMAINS)) {
			info.setRemains(value);
		}
		// 転送残の数
		else if (tag.equalsIgnoreCase(TAG_REMAINS_COUNT)) {
			info.setRemainsCount(Integer.parseInt(value.trim()));
		}
		// プラグインパラメータ
		else if (tag.equalsIgnoreCase(TAG_PARAMETER)) {
			try{
				// deserialize returns null on any failure, so unreadable text sets a null
				// parameter map; a restored object that is not a Map throws ClassCastException,
				// which the catch below swallows, leaving the previous value.
				info.setPluginParameter((Map<String, Object>) deserialize(value));
			}
			catch (Exception e) {
				; // 読み込みが失敗
			}
		}
		else if (tag.equalsIgnoreCase(TAG_ADDR_PATHS)) {
			// Address paths are stored as the raw tag text.
			info.setAddressPaths(value);
		}
	}
	
	/**
	 * 文字列を数値化します。<br>
	 * もしも範囲を超えた場合には、KBに変換した数を負の値で返します。<br>
	 * いずれも範囲外であった場合には無効値として -2147483648 が返ります。
	 * @param value 数値変換する文字列
	 * @return 数値
	 */
	public static int getMalformedInt(String value) {
		// parseLong with trim accepts values beyond int range; non-numeric text throws
		// NumberFormatException to the caller.
		long num = Long.parseLong(value.trim());
		int flag = 1;
		
		// Example: "3000000000" exceeds 2147483647, so num/1024 = 2929687; 2929687 % 1024 = 23 > 0
		// adds 1, giving 2929688, returned as -2929688.
		if (num > Integer.MAX_VALUE) {
			flag = -1;
			num = num / 1024 + (((num / 1024) % 1024) > 0 ? 1 : 0);
			
			// A kilobyte count that still exceeds int range cannot be encoded, so
			// Integer.MIN_VALUE is returned as the invalid marker.
			if (num > Integer.MAX_VALUE) {
				return Integer.MIN_VALUE;
			}
		}
		
		// For values within int range flag stays 1 and the number is returned unchanged, for
		// example "1234" gives 1234.
		return flag * new Long(num).intValue();
	}
	
	/**
	 * 数値を文字列化します。<br>
	 * 負の値の場合はKB値とみなし、バイト数に変換した数となります。<br>
	 * @param value 文字列化する数値
	 * @return 文字列
	 */
	public static String getMalformedInt(int value) {
		// Widening to long first keeps the multiply by 1024 below from overflowing int.
		long num = value;
		
		if (value < 0) {
			// Negating restores the positive kilobyte count and shifting by 10 multiplies it by
			// 1024; -2929688 becomes 3000000512, within one kilobyte of the original 3000000000.
			num = (-num << 10);
		}
		
		return num + "";
	}
	
	/**
	 * オブジェクトを文字列化します。
	 * @param target 文字列化されるオブジェクト
	 * @return シリアライズされた文字列
	 */
	public static String serialize(Object target) {
		// src stays null only if writing fails, and that path returns an empty string before src
		// is used.
		byte[] src = null;
		ObjectOutputStream os = null;
		
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			
			// If the stream cannot be created, os stays null and the close in finally throws
			// NullPointerException, which its inner catch swallows.
			os = new ObjectOutputStream(buf);
			// target and every object it references must be Serializable; otherwise writeObject
			// throws and the method returns an empty string.
			os.writeObject(target);
			os.flush();
			// flush pushes buffered block data into buf so toByteArray holds the complete stream.
			src = buf.toByteArray();
		}
		catch(Exception e) {
			return "";
		}
		finally {
			try {
				os.close();
			}
			catch(Exception e) {}
		}
		
		try {
			// Base64 output is plain ASCII, so decoding it with the ASCII charset keeps every
			// character; the catch covers the checked encoding exception.
			return new String(Base64.encodeBase64(src), "ASCII");
		}
		catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 文字列化されたオブジェクトを復旧します。
	 * @param src 文字列化されたオブジェクト
	 * @return オブジェクト
	 */
	public static Object deserialize(String src) {
		byte[] data;
		ObjectInputStream is = null;

		try {
			// The text is Base64-decoded back to serialized bytes; a null src throws
			// NullPointerException, which the outer catch turns into null.
			data = Base64.decodeBase64(src.getBytes("ASCII"));
			
			// The inner try exists so the finally closes the stream on success and on failure
			// alike; the filter is installed before readObject, as it must be before the first
			// object is read.
			try {
				is = new ObjectInputStream(new ByteArrayInputStream(data));
				// ログの書き手が書くクラス(プラグインパラメータのMapとその値、SubjectAgent)以外は復元しない
				is.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"java.lang.*;java.util.*;jp.co.velralio.xgp.common.authentication.SubjectAgent;!*"));
				// Under the filter, only classes in the java.lang and java.util packages (not
				// their subpackages) and SubjectAgent are allowed; the trailing !* rejects every
				// other class, readObject throws InvalidClassException, and the outer catch
				// returns null.
				return is.readObject();
			}
			finally {
				try {
					// If the ObjectInputStream constructor throws on a bad stream header, is is
					// still null and the resulting NullPointerException is swallowed here.
					is.close();
				}
				catch (Exception e) {}
			}
		}
		catch (Exception e) {
			// Every failure, whether decoding, bad header, rejected class or missing class, yields
			// null instead of an exception.
			return null;
		}
	}
}
