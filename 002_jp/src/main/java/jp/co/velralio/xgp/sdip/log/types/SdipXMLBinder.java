/*
 * Converts SDIP job-log and detail-log records to and from a flat XML form, using only static
 * members and no shared state. Each toXMLString writes one element whose children are the record's
 * fields, named by the TAG_ constants. Each fillInfo sets one field from one tag name and its
 * text, so a reader calls it once per child element. Size fields are ints, and
 * getMalformedInt(String) folds byte counts above Integer.MAX_VALUE into negative values divided
 * by 1024. The detail record's plugin-parameter map travels as Java serialization in Base64
 * through serialize and deserialize, and deserialize only accepts the classes its filter allows.
 */
package jp.co.velralio.xgp.sdip.log.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.Metadata;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

import org.apache.commons.codec.binary.Base64;

/**
 * XMLバインダー
 * メンバからXMLの文字列を作り出す。<br>
 * また、XMLの文字列からメンバにフィルタリングして埋める。
 *
 */
public class SdipXMLBinder extends XMLBinder {	
	/** XMLタグ文字列： jobLog */
	public static final String TAG_JOBLOG = "joblog";

	/** XMLタグ文字列： detailLog */
	public static final String TAG_DETAILLOG = "detail";

	
	/** XMLタグ文字列： pkey */
	public static final String TAG_PKEY = "pkey";

	/** XMLタグ文字列： logId */
	public static final String TAG_LOG_ID = "logid";

	/** XMLタグ文字列： jobId */
	public static final String TAG_JOB_ID = "jobid";

	/** XMLタグ文字列： jobStatus */
	public static final String TAG_STATUS = "status";

	/** XMLタグ文字列： generationDate */
	public static final String TAG_GEN_DATE = "gendate";

	/** XMLタグ文字列： retryCount */
	public static final String TAG_RETRY = "retry";

	/** XMLタグ文字列： jobType */
	public static final String TAG_TYPE = "type";

	/** XMLタグ文字列： projectId */
	public static final String TAG_PROJ_ID = "projid";

	/** XMLタグ文字列： registrationDate */
	public static final String TAG_REG_DATE = "regdate";

	/** XMLタグ文字列： lastModifiedDate */
	public static final String TAG_UPDATE = "update";

	/** XMLタグ文字列： userName */
	public static final String TAG_USER = "user";

	/** XMLタグ文字列： machineName */
	public static final String TAG_DEVICE = "device";

	/** XMLタグ文字列： documentName */
	public static final String TAG_DOCNAME = "docname";

	/** XMLタグ文字列： pageCount */
	public static final String TAG_PAGES = "pages";

	/** XMLタグ文字列： documentSize */
	public static final String TAG_SIZE = "size";

	/** XMLタグ文字列： userPrincipal */
	public static final String TAG_CRED = "cred";

	/** XMLタグ文字列： genJobId */
	public static final String TAG_GEN_JOB_ID = "genjobid";

	/** XMLタグ文字列： projectName */
	public static final String TAG_PROJ_NAME = "project";

	/** XMLタグ文字列： profile */
	public static final String TAG_PROFILE = "profile";

	/** XMLタグ文字列： headPageSize */
	public static final String TAG_TOP_SIZE = "topsize";

	/** XMLタグ文字列： headPageResolution */
	public static final String TAG_TOP_RESO = "topreso";

	/** XMLタグ文字列： metadata */
	public static final String TAG_METADATA = "metadata";

	/** XMLタグ文字列： subject */
	public static final String TAG_SUBJECT = "subject";

	/** XMLタグ文字列： scanPageCount */
	public static final String TAG_SCAN_PAGES = "scanpages";

	/** XMLタグ文字列： macAddress */
	public static final String TAG_MAC_ADDR = "macaddr";

	/** XMLタグ文字列： hostAddress */
	public static final String TAG_HOST_ADDR = "hostaddr";	

	/** XMLタグ文字列： deviceName */
	public static final String TAG_DEV_NAME = "devname";	

	/** XMLタグ文字列： startDate */
	public static final String TAG_START = "start";

	/** XMLタグ文字列： endDate */
	public static final String TAG_END = "end";

	/** XMLタグ文字列： componentID */
	public static final String TAG_COMPONENT_ID = "componentid";

	/** XMLタグ文字列： errorCode */
	public static final String TAG_ERROR_CODE = "error";

	/** XMLタグ文字列： actionCode */
	public static final String TAG_ACTION_CODE = "action";

	/** XMLタグ文字列： pluginKind */
	public static final String TAG_PLUG_KIND = "plugkind";

	/** XMLタグ文字列： pluginType */
	public static final String TAG_PLUG_TYPE = "plugtype";

	/** XMLタグ文字列： pluginIndex */
	public static final String TAG_PLUG_INDEX = "plugindex";	

	/** XMLタグ文字列： pluginName */
	public static final String TAG_PLUG_NAME = "plugname";

	/** XMLタグ文字列： address */
	public static final String TAG_ADDR = "address";

	/** XMLタグ文字列： addressCount */
	public static final String TAG_ADDR_COUNT = "addrcount";

	/** XMLタグ文字列： destinationCount */
	public static final String TAG_DESTINATION = "destination";

	/** XMLタグ文字列： pageSize */
	public static final String TAG_PAGESIZE = "pagesize";

	/** XMLタグ文字列： pageCount */
	public static final String TAG_PAGECOUNT = "pagecount";

	/** XMLタグ文字列： pluginInfo */
	public static final String TAG_PLUG_INFO = "pluginfo";

	/** XMLタグ文字列： remains */
	public static final String TAG_REMAINS = "remains";

	/** XMLタグ文字列： remainsCount */
	public static final String TAG_REMAINS_COUNT = "remcount";

	/** XMLタグ文字列： pluginParameter */
	public static final String TAG_PARAMETER = "parameter";	


	/**
	 * ジョブログのXMLの文字列を作り出す。	
	 * @param buffer 作成先文字バッファ
	 * @param info XMLの情報の格納された情報
	 * @return StringBufferのXML文字列（バッファの参照）
	 */
	public static StringBuffer toXMLString(StringBuffer buffer,SdipJobLogInfo info) {		
		// Every write goes through this wrapper around the caller's buffer, and the method returns
		// that same buffer, because StringBuffer.append returns itself.
		XmlBuffer xml = new XmlBuffer(buffer);
		xml.tag(TAG_JOBLOG);
		// getPkey() must not be null here, since toString is called on it. fillInfo reads the
		// value back with Integer.valueOf without trimming, so the text must be a bare decimal
		// number.
		xml.append(TAG_PKEY,info.getPkey().toString());
		xml.append(TAG_LOG_ID,info.getLogId());
		xml.append(TAG_JOB_ID,info.getJobId());
		xml.append(TAG_STATUS,info.getJobStatus());
		xml.append(TAG_GEN_DATE,info.getGenerationDate());
		// Int fields are written in decimal through string concatenation. fillInfo trims them
		// before parsing, so surrounding whitespace in the XML is tolerated.
		xml.append(TAG_RETRY,""+info.getRetryCount());
		xml.append(TAG_TYPE,info.getJobType());
		xml.append(TAG_PROJ_ID,info.getProjectId());
		xml.append(TAG_REG_DATE,info.getRegistrationDate());
		xml.append(TAG_UPDATE,info.getLastModifiedDate());
		xml.append(TAG_USER,info.getUserName());
		xml.append(TAG_DEVICE,info.getMachineName());
		xml.append(TAG_DOCNAME,info.getTargetName());
		xml.append(TAG_PAGES,""+info.getTargetCount());
		// The size is written as a plain int. A negative value that getMalformedInt(String)
		// produced on reading is therefore written back as negative; getMalformedInt(int) is the
		// method that turns such a value into a byte count.
		xml.append(TAG_SIZE,""+info.getTargetSize());
		xml.append(TAG_CRED,info.getUserPrincipal());
		xml.append(TAG_GEN_JOB_ID,info.getGenerationJobId());
		xml.append(TAG_PROJ_NAME,info.getProjectName());
		xml.append(TAG_PROFILE,info.getProfileInfo());
		xml.append(TAG_TOP_SIZE,info.getHeadPageSize());
		xml.append(TAG_TOP_RESO,info.getHeadPageResolution());
		xml.append(TAG_SCAN_PAGES,info.getScanPageCount());
		xml.append(TAG_MAC_ADDR,info.getMacAddress());
		xml.append(TAG_HOST_ADDR,info.getHostAddress());
		xml.append(TAG_DEV_NAME,info.getDeviceName());
		xml.append(TAG_METADATA,Metadata.toString(info.getMetadata()));
		xml.close(TAG_JOBLOG);				
		
		// The CRLF after the closing tag puts each record on its own line when several are
		// appended to one buffer.
		return buffer.append("\r\n");				
	}
	
	/**
	 * 詳細ログのXMLの文字列を作り出す。
	 * プラグインパラメータはシリアライズしてBASE64表現の文字列で出力する。
	 * @param buffer 作成先文字バッファ
	 * @param info XMLの情報の格納された情報
	 * @return StringBufferのXML文字列（バッファの参照）
	 */
	public static StringBuffer toXMLString(StringBuffer buffer,SdipDetailLogInfo info) {		
		XmlBuffer xml = new XmlBuffer(buffer);
		xml.tag(TAG_DETAILLOG);
		xml.append(TAG_PKEY,info.getPkey().toString());
		xml.append(TAG_LOG_ID,info.getLogId());
		xml.append(TAG_JOB_ID,info.getJobId());
		xml.append(TAG_STATUS,info.getStatus());
		xml.append(TAG_GEN_DATE,info.getGenerationDate());
		xml.append(TAG_RETRY,""+info.getRetryCount());
		xml.append(TAG_TYPE,info.getJobType());
		xml.append(TAG_PROJ_ID,info.getProjectId());
		xml.append(TAG_START,info.getStartDate());
		xml.append(TAG_END,info.getEndDate());
		xml.append(TAG_COMPONENT_ID,info.getComponentID());
		xml.append(TAG_ERROR_CODE,""+info.getErrorCode());
		xml.append(TAG_ACTION_CODE,""+info.getActionCode());
		xml.append(TAG_PLUG_KIND,info.getPluginKind());
		xml.append(TAG_PLUG_TYPE,info.getPluginType());
		xml.append(TAG_PLUG_INDEX,info.getPluginIndex());
		xml.append(TAG_PLUG_NAME,info.getPluginName());
		xml.append(TAG_ADDR,info.getAddress());
		xml.append(TAG_ADDR_COUNT,""+info.getAddressCount());
		xml.append(TAG_DESTINATION,""+info.getDestinationCount());
		xml.append(TAG_PAGESIZE,""+info.getPageSize());
		xml.append(TAG_PAGECOUNT,""+info.getPageCount());
		xml.append(TAG_PLUG_INFO,info.getPluginInfo());
		xml.append(TAG_REMAINS,info.getRemains());
		xml.append(TAG_REMAINS_COUNT,""+info.getRemainsCount());
		// With a null map no parameter tag is written. On failure serialize returns "" instead of
		// throwing, so a map that cannot be serialized still produces the tag with empty text. The
		// catch covers anything thrown while appending.
		Map<String,Object> map = info.getPluginParameter();
		if (null != map) {
			try {		
				xml.append(TAG_PARAMETER,serialize(map));
			} catch (Exception e) {
			}
		}
		xml.close(TAG_DETAILLOG);				
			
		return buffer.append("\r\n");				
	}

	/**
	 * XMLの文字列からメンバにフィルタリングして埋める。
	 * @param info : 設定情報格納先バッファ
	 * @param tag : XMLのタグ名
	 * @param value : XMLのタグ値
	 */
	public static void fillInfo(SdipJobLogInfo info,String tag,String value) {
		// If any argument is null the call does nothing. A tag that matches none of the constants
		// is ignored as well, so unknown elements are skipped.
		if (null == info || null == tag || null == value) {
			return;
		}
		
		// Tags match case-insensitively and the first match wins. Non-numeric text for an integer
		// tag throws NumberFormatException to the caller; fields set by earlier calls stay set.
		if (tag.equalsIgnoreCase(TAG_PKEY)) {
			info.setPkey(Integer.valueOf(value));
		} else if (tag.equalsIgnoreCase(TAG_LOG_ID)) {
			info.setLogId(value);
		} else if (tag.equalsIgnoreCase(TAG_JOB_ID)) {
			info.setJobId(value);
		} else if (tag.equalsIgnoreCase(TAG_STATUS)) {
			info.setJobStatus(value);
		} else if (tag.equalsIgnoreCase(TAG_GEN_DATE)) {
			// The three date tags go through epocToCalendar from XMLBinder, which turns the text
			// into the Calendar that the setters take.
			info.setGenerationDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_RETRY)) {
			info.setRetryCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_TYPE)) {
			info.setJobType(value);
		} else if (tag.equalsIgnoreCase(TAG_PROJ_ID)) {
			info.setProjectId(value);
		} else if (tag.equalsIgnoreCase(TAG_REG_DATE)) {
			info.setRegistrationDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_UPDATE)) {
			info.setLastModifiedDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_USER)) {
			info.setUserName(value);
		} else if (tag.equalsIgnoreCase(TAG_DEVICE)) {
			info.setMachineName(value);
		} else if (tag.equalsIgnoreCase(TAG_DOCNAME)) {
			info.setTargetName(value);
		} else if (tag.equalsIgnoreCase(TAG_PAGES)) {
			info.setTargetCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_SIZE)) {
			// The size goes through getMalformedInt, so byte counts above Integer.MAX_VALUE still
			// fit in the int field, as negative values.
			info.setTargetSize(getMalformedInt(value));
		} else if (tag.equalsIgnoreCase(TAG_CRED)) {
			info.setUserPrincipal(value);
		} else if (tag.equalsIgnoreCase(TAG_GEN_JOB_ID)) {
			info.setGenerationJobId(value);
		} else if (tag.equalsIgnoreCase(TAG_PROJ_NAME)) {
			info.setProjectName(value);
		} else if (tag.equalsIgnoreCase(TAG_PROFILE)) {
			info.setProfileInfo(value);
		} else if (tag.equalsIgnoreCase(TAG_TOP_SIZE)) {
			info.setHeadPageSize(value);
		} else if (tag.equalsIgnoreCase(TAG_TOP_RESO)) {
			info.setHeadPageResolution(value);
		} else if (tag.equalsIgnoreCase(TAG_SCAN_PAGES)) {
			info.setScanPageCount(value);
		} else if (tag.equalsIgnoreCase(TAG_MAC_ADDR)) {
			info.setMacAddress(value);
		} else if (tag.equalsIgnoreCase(TAG_HOST_ADDR)) {
			info.setHostAddress(value);
		} else if (tag.equalsIgnoreCase(TAG_DEV_NAME)) {
			info.setDeviceName(value);			
		} else if (tag.equalsIgnoreCase(TAG_METADATA)) {
			info.setMetadata(Metadata.toMap(value));
		}
	}
	
	/**
	 * XMLの文字列からメンバにフィルタリングして埋める。
	 * @param info : 設定情報格納先バッファ
	 * @param tag : XMLのタグ名
	 * @param value : XMLのタグ値
	 */
	public static void fillInfo(SdipDetailLogInfo info,String tag,String value) {
		// Same null rule and same matching rule as the job-log overload, over the detail record's
		// tag set.
		if (null == info || null == tag || null == value) {
			return;
		}
		
		if (tag.equalsIgnoreCase(TAG_PKEY)) {
			info.setPkey(Integer.valueOf(value));
		} else if (tag.equalsIgnoreCase(TAG_LOG_ID)) {
			info.setLogId(value);
		} else if (tag.equalsIgnoreCase(TAG_JOB_ID)) {
			info.setJobId(value);
		} else if (tag.equalsIgnoreCase(TAG_STATUS)) {
			info.setStatus(value);
		} else if (tag.equalsIgnoreCase(TAG_GEN_DATE)) {
			info.setGenerationDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_RETRY)) {
			info.setRetryCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_TYPE)) {
			info.setJobType(value);
		} else if (tag.equalsIgnoreCase(TAG_PROJ_ID)) {
			info.setProjectId(value);
		} else if (tag.equalsIgnoreCase(TAG_START)) {
			info.setStartDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_END)) {
			info.setEndDate(epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_COMPONENT_ID)) {
			info.setComponentID(value);
		} else if (tag.equalsIgnoreCase(TAG_ERROR_CODE)) {
			info.setErrorCode(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_ACTION_CODE)) {
			info.setActionCode(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_PLUG_KIND)) {
			info.setPluginKind(value);
		} else if (tag.equalsIgnoreCase(TAG_PLUG_TYPE)) {
			info.setPluginType(value);
		} else if (tag.equalsIgnoreCase(TAG_PLUG_INDEX)) {
			info.setPluginIndex(value);
		} else if (tag.equalsIgnoreCase(TAG_PLUG_NAME)) {
			info.setPluginName(value);
		} else if (tag.equalsIgnoreCase(TAG_ADDR)) {
			info.setAddress(value);
		} else if (tag.equalsIgnoreCase(TAG_ADDR_COUNT)) {
			info.setAddressCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_DESTINATION)) {
			info.setDestinationCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_PAGESIZE)) {
			// The page size uses the same over-range folding as the job log's document size.
			info.setPageSize(getMalformedInt(value));
		} else if (tag.equalsIgnoreCase(TAG_PAGECOUNT)) {
			info.setPageCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_PLUG_INFO)) {
			info.setPluginInfo(value);
		} else if (tag.equalsIgnoreCase(TAG_REMAINS)) {
			info.setRemains(value);
		} else if (tag.equalsIgnoreCase(TAG_REMAINS_COUNT)) {
			info.setRemainsCount(Integer.parseInt(value.trim()));
		} else if (tag.equalsIgnoreCase(TAG_PARAMETER)) {
			// If deserialize fails it returns null, and the cast lets null through, so the
			// parameter map is set to null. An empty tag written by serialize takes that path too.
			// A result that is not a Map throws ClassCastException here, which is caught, and the
			// setter is not called. The map's key and value types are not checked.
			try {
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)deserialize(value);
				info.setPluginParameter(map);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 数値文字列をint値に変換する。
	 * int範囲を超える値はKB->MBに換算し、負の値で表す。
	 * @param source : 数値で表現された文字列
	 * @return : 変換結果。MBに換算してもint範囲を超える場合はint値の最小値を返す。
	 */
	public static int getMalformedInt(String source) {
		// The text is trimmed and parsed as a long. A null or non-numeric source throws to the
		// caller.
		long value = Long.parseLong(source.trim());

		//Integer.MAX_VALUE超えの時はKB -> MB(-値)とする。
		boolean minus = false;
		// Only values above the int range are folded. For example, 3,000,000,000 divided by 1024
		// is 2,929,687 with remainder 512. Rounding up gives 2,929,688, and the method returns
		// -2,929,688.
		if (value > Integer.MAX_VALUE) {
			minus = true;
			long remainder = value % 1024;
			value /= 1024;

			//端数があれば繰り上げ
			if (remainder > 0) {
				++value;
			}

			// Even after division the value can exceed the int range. For example,
			// 9,000,000,000,000 / 1024 = 8,789,062,500, which is still too large, so
			// Integer.MIN_VALUE is returned as a marker.
			if (value > Integer.MAX_VALUE) {
				return Integer.MIN_VALUE;   //MBでもint範囲を表現できない場合はintの最小値を返す。
			}

		}
		// Values inside the int range, negative ones included, come back unchanged because minus
		// stays false.
		int signValue = minus? -1 : 1;
		return signValue * (new Long(value)).intValue();
	}

	/**
	 * ファイルのサイズを書き込み用の文字列値に変換する。
	 * 負の値はMB単位とみなし、1024倍した正の値にする。
	 * @param size : ファイルサイズ
	 * @return : 数値の文字列
	 */
	public static String getMalformedInt(int size) {
		// The value is widened to long before multiplying, so the product cannot overflow. For
		// example, -2,929,688 becomes 3,000,000,512, which is up to 1023 bytes above the original
		// 3,000,000,000 because the division rounded up. Integer.MIN_VALUE becomes
		// 2,199,023,255,552, and non-negative sizes are returned as they are.
		long valueLong = (long)size;
		if (valueLong < 0) {
			valueLong = 0 - (valueLong * 1024);
		}
		return "" + valueLong;
	}

	/**
	 * Javaをシリアライズ化した引数のオブジェクトをBASE64表現の文字列に変換する。
	 * @param obj : シリアライズ化したい Java オブジェクト
	 * @return : 変換結果(BASE-64表現の文字列)
	 */
	public static String serialize(Object obj) {
		ObjectOutputStream outStream = null;
		byte[] outBytes = null;

		try {
			// The object is written with Java serialization into an in-memory byte array. A
			// non-serializable object or any other failure returns "" instead of throwing. If the
			// stream was never created, the null close throws and is caught.
			ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
			outStream = new ObjectOutputStream(outBuffer);

			outStream.writeObject(obj);
			outStream.flush();

			outBytes = outBuffer.toByteArray();
		} catch (Exception e) {
			try {
			outStream.close();
			} catch (Exception e1) {}
			return "";
		} finally {
			try {
			outStream.close();
			} catch (Exception e) {}
		}
		try {
			// Base64 output contains only ASCII characters, so decoding it as ASCII keeps it
			// intact for deserialize, which encodes it back with the same charset.
			return new String(Base64.encodeBase64(outBytes), "ASCII");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * BASE64表現の文字列をJavaオブジェクトに復元する。
	 * @param base64 : バイト列のBASE64表現の文字列
	 * @return : 元の Java オブジェクトだが、読み込み失敗では null を返す。
	 */
	public static Object deserialize(String base64) {
		Object obj = null;
		try {
			// A null argument throws here and is caught, giving a null result.
			byte[] base64Bytes = Base64.decodeBase64(base64.getBytes("ASCII"));
			ObjectInputStream inObject = null;
			try {
				inObject = new ObjectInputStream(new ByteArrayInputStream(base64Bytes));
				// ログの書き手が書くクラス(プラグインパラメータのMapとその値、SubjectAgent)以外は復元しない
				inObject.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"java.lang.*;java.util.*;jp.co.velralio.xgp.common.authentication.SubjectAgent;!*"));
				// The filter is set before readObject because the filter applies only to what is
				// read after it is set. Patterns are tried left to right and the first match
				// decides. java.lang.* and java.util.* accept classes directly in those packages,
				// the named class is accepted by exact name, and !* rejects everything else. A
				// rejected class makes readObject throw, which ends in a null result.
				obj = inObject.readObject();
				return obj;
			} finally {
				try {
					inObject.close();
				} catch (Exception e) {}
			}
		} catch (Exception e) {
		}
		// Null is returned for every failure: bad Base64, empty text (the stream header read
		// fails), a rejected class or a truncated stream.
		return null;
	}
								
}
