package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;
import java.util.Date;

/**
 * システムログをXML形式に変換するクラス。
 */
public class XMLBinder {

	// XML に落とす際に指定するタグ名
	/**
	 * 固定長テーブルの内部キーのタグ：TAG_PKEY
	 */
	public static final String TAG_PKEY 			= "pkey";
	/**
	 * ログID項目のタグ：TAG_LOG_ID
	 */
	public static final String TAG_LOG_ID 			= "logid";
	/**
	 * ジョブIDのタグ：TAG_JOB_ID
	 */
	public static final String TAG_JOB_ID 			= "jobid";
	/**
	 * システムログ項目のタグ：TAG_SYSLOG
	 */
	public static final String TAG_SYSLOG 			= "syslog";
	/**
	 * ログ生成日時のタグ：TAG_DATE
	 */
	public static final String TAG_DATE 			= "date";
	/**
	 * ログ登録日時のタグ：TAG_RECORD
	 */
	public static final String TAG_RECORD 			= "record";
	/**
	 * ログ重要度項目のタグ：TAG_LEVEL
	 */
	public static final String TAG_LEVEL 			= "level";
	/**
	 * コンポーネントIDのタグ：TAG_COMPONENT_ID
	 */
	public static final String TAG_COMPONENT_ID 	= "componentid";
	/**
	 * エラーコードのタグ：TAG_ERROR_CODE
	 */
	public static final String TAG_ERROR_CODE 		= "error";
	/**
	 * アクションコードのタグ：TAG_ACTION_CODE
	 */
	public static final String TAG_ACTION_CODE 		= "action";
	/**
	 * 出力メッセージのタグ：TAG_NOTE
	 */
	public static final String TAG_NOTE 			= "note";
	/**
	 * 対象のデバイスのタグ：TAG_SOURCE
	 */
	public static final String TAG_SOURCE 			= "source";
	/**
	 * 機器の場所のタグ：TAG_POSITION
	 */
	public static final String TAG_POSITION 		= "position";
	/**
	 * 通知対象かどうかのタグ：TAG_NOTIFY
	 */
	public static final String TAG_NOTIFY 		= "notify";
	/**
	 * ジョブログ項目のタグ：TAG_JOBLOG
	 */
	public static final String TAG_JOBLOG			= "joblog";
	/**
	 * ジョブの状態のタグ：TAG_STATUS
	 */
	public static final String TAG_STATUS			= "status";
	/**
	 * ジョブ生成日時のタグ：TAG_GEN_DATE
	 */
	public static final String TAG_GEN_DATE		= "gendate";
	/**
	 * ログ処理のリトライ回数のタグ：TAG_RETRY
	 */
	public static final String TAG_RETRY			= "retry";
	/**
	 * ログを作成したアプリケーションのタグ：TAG_TYPE
	 */
	public static final String TAG_TYPE			= "type";
	/**
	 * ログ登録日時のタグ：TAG_REG_DATE
	 */
	public static final String TAG_REG_DATE		= "regdate";
	/**
	 * ログ最終更新日時のタグ：TAG_UPDATE
	 */
	public static final String TAG_UPDATE			= "update";
	/**
	 * ログを生成したジョブのユーザ名のタグ：TAG_USER
	 */
	public static final String TAG_USER			= "user";
	/**
	 * ログ生成のコンポーネントを動作させたマシンのタグ：TAG_DEVICE
	 */
	public static final String TAG_DEVICE			= "device";
	/**
	 * ドキュメント名のタグ：TAG_DOCNAME
	 */
	public static final String TAG_DOCNAME		= "docname";
	/**
	 * ドキュメントのページ数のタグ：TAG_PAGES
	 */
	public static final String TAG_PAGES			= "pages";
	/**
	 * ジョブの処理対象サイズのタグ：TAG_SIZE
	 */
	public static final String TAG_SIZE			= "size";
	/**
	 * ログ生成時の認証情報のタグ：TAG_CRED
	 */
	public static final String TAG_CRED			= "cred";

	/**
	 * 固定長テーブル対応
	 * SystemLogInfoクラスのXML表現を取得する。
	 *
	 * @param buf XML表現を追加するバッファ
	 * @param info 情報
	 * @return infoオブジェクトのXML表現と改行を追加したバッファ
	 */
	public static StringBuffer toXMLString(StringBuffer buf, SystemLogInfo info) {

		// The wrapper writes straight into the caller's buffer, and that same buffer is returned
		// at the end.
		XmlBuffer xmlBuf = new XmlBuffer(buf);

		xmlBuf.tag(TAG_SYSLOG);

		// pkey
		xmlBuf.append(TAG_PKEY, info.getPkey().toString());

		// ログＩＤ
		xmlBuf.append(TAG_LOG_ID, info.getLogId());

		// 日時情報を格納
		xmlBuf.append(TAG_DATE, info.getCreateDate());
		// Dates are written as epoch milliseconds; a null date gives an empty element rather than
		// no element.
		xmlBuf.append(TAG_RECORD, info.getRegistrationDate());

		// ジョブログＩＤ
		xmlBuf.append(TAG_JOB_ID, info.getJobId());

		// ログレベル
		xmlBuf.append(TAG_LEVEL, info.getLevel());

		// コンポーネントID
		xmlBuf.append(TAG_COMPONENT_ID, info.getComponentID());

		// エラ－コードの付与
		xmlBuf.append(TAG_ERROR_CODE, "" + info.getErrorCode());

		// アクションコード
		xmlBuf.append(TAG_ACTION_CODE, "" + info.getActionCode());

		// 出力メッセージの付与
		xmlBuf.append(TAG_NOTE, info.getNote());

		// 対象のデバイス
		xmlBuf.append(TAG_SOURCE, info.getSource());

		// 機器の場所
		xmlBuf.append(TAG_POSITION, info.getPosition());

		// notify 通知対象の場合に加える
		if(info.getNotify()) {
			// The element is written only when true, so its presence alone means true; fillInfo
			// ignores the text and only sees the tag.
			xmlBuf.append(TAG_NOTIFY, "" + info.getNotify());
		}

		// Only the text is escaped; tag names are written raw and must be plain element names.
		xmlBuf.close(TAG_SYSLOG);

		// システムログの改行
		return buf.append("\r\n");
	}

	/**
	 * 固定長テーブルのリストアを行う。
	 *
	 * @param info 設定先のシステムログ情報
	 * @param tag  システムログのタグ
	 * @param value 格納される値
	 */
	public static void fillInfo(SystemLogInfo info, String tag, String value) {

		// Any null argument makes the call do nothing; unknown tags are ignored without error.
		if (null == info || null == tag || null == value) {
			return;
		}

		//
		// 固定長テーブルリストア時の内部キーの設定
		//
		if(tag.equalsIgnoreCase(TAG_PKEY)) {
			// A value that is not a number throws NumberFormatException to the caller; it is not
			// caught here.
			info.setPkey(Integer.valueOf(value.trim()));

		//
		// 日時情報を格納
		//
		} else if (tag.equalsIgnoreCase(TAG_DATE)) {
			// Blank text gives null, which the setter ignores, so the creation time already in
			// info is kept.
			info.setCreateDate(XMLBinder.epocToCalendar(value));
		} else if (tag.equalsIgnoreCase(TAG_RECORD)) {
			info.setRegistrationDate(XMLBinder.epocToCalendar(value));
		//
		// ログ重要度レベルを格納
		//
		} else if(tag.equalsIgnoreCase(TAG_LEVEL)) {
			info.setLevel(value);
		//
		// ジョブログＩＤの設定
		//
		} else if(tag.equalsIgnoreCase(TAG_JOB_ID)) {
			info.setJobId(value);
		//
		// ログＩＤの設定
		//
		} else if(tag.equalsIgnoreCase(TAG_LOG_ID)) {
			info.setLogId(value);
		//
		// コンポーネントＩＤの設定
		//
		} else if(tag.equalsIgnoreCase(TAG_COMPONENT_ID)) {
			info.setComponentID(value);
		//
		// エラー情報の数値を格納
		//
		} else if(tag.equalsIgnoreCase(TAG_ERROR_CODE)) {
			// A value that is not a number throws NumberFormatException to the caller; it is not
			// caught here.
			info.setErrorCode(Integer.parseInt(value.trim()));
		//
		// アクションコードの数値を格納
		//
		} else if(tag.equalsIgnoreCase(TAG_ACTION_CODE)) {
			info.setActionCode(Integer.parseInt(value.trim()));
		//
		// 出力メッセージ内容の追加
		//
		} else if(tag.equalsIgnoreCase(TAG_NOTE)) {
			info.setNote(value);
		//
		// 対象デバイスの記述
		//
		} else if(tag.equalsIgnoreCase(TAG_SOURCE)) {
			info.setSource(value);
		//
		// 機器の場所
		//
		} else if(tag.equalsIgnoreCase(TAG_POSITION)) {
			info.setPosition(value);

		//
		// 通知対象である旨の取得に関して
		//
		} else if(tag.equalsIgnoreCase(TAG_NOTIFY)) {

			// The text is not read; meeting this tag at all sets notify to true.
			info.setNotify(true);
		}

		return;
	}

	/**
	 * 引数の文字列をxml エンコードする。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.XMLBinder#xmlEncode(String, boolean)
	 * @param string xmlエンコードする文字列
	 * @return 文字列をxmlエンコードして返す。
	 */
	public static String xmlEncode(String string) {
		// Same escaping as the two-argument form, without the surrounding double quotes.
		return xmlEncode(string, false);
	}

	/**
	 * 引数の文字列をxml エンコードする。
	 *
	 * @see jp.co.velralio.xgp.common.log.types.XMLBinder#xmlEncode(String)
	 * @param string xmlエンコードする文字列
	 * @param attribute trueの場合は結果をダブルクォートで囲む
	 * @return 文字列をxmlエンコードして返す。
	 */
	public static String xmlEncode(String string, boolean attribute) {
		if (null == string) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		if (attribute) {
			buf.append("\"");
		}
		int l = string.length();
		for (int i = 0; i < l; ++i) {
			char ch = string.charAt(i);
			// The ampersand is escaped first in this character scan, so the entities added for
			// later characters are never escaped twice.
			if ('&' == ch) {
				buf.append("&amp;");
			} else if ('"' == ch) {
				buf.append("&quot;");
			} else if ('<' == ch) {
				buf.append("&lt;");
			} else if ('>' == ch) {
				buf.append("&gt;");
			} else if ('\'' == ch) {
				buf.append("&apos;");
			} else if (' ' >= ch) {
				// Space and the control characters below it become numeric references; for example
				// a tab becomes "&#9;" and a space "&#32;".
				buf.append("&#" + ((int)ch) + ";");
			} else {
				buf.append(ch);
			}
		}
		if (attribute) {
			buf.append("\"");
		}
		return buf.toString();
	}

	/**
	 * xmlエンコードされた文字列をデコードする。
	 *
	 * @param string 変換前のxmlエンコード文字列
	 * @return 変換後の文字列
	 * @see jp.co.velralio.xgp.common.log.types.XMLBinder#xmlEncode(String)
	 */
	public static String xmlDecode(String string) {
		if (null == string) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		int l = string.length();
		for (int i = 0; i < l; ++i) {
			char ch = string.charAt(i);
			if ('&' != ch) {
				buf.append(ch);
			} else if (string.regionMatches(i, "&amp;", 0, 5)) {
				buf.append("&");
				i += 4;
			} else if (string.regionMatches(i, "&lt;", 0, 4)) {
				buf.append("<");
				i += 3;
			} else if (string.regionMatches(i, "&gt;", 0, 3)) {
				buf.append(">");
				i += 3;
			} else if (string.regionMatches(i, "&quot;", 0, 6)) {
				buf.append("\"");
				i += 5;
			} else if (string.regionMatches(i, "&apos;", 0, 6)) {
				buf.append("'");
				i += 5;
			} else if (string.regionMatches(i, "&#", 0, 2)) {
				// The search takes the first ';' at or after i; if the text between is not a
				// number, Integer.valueOf throws to the caller.
				int semicolon = string.indexOf(';', i);
				if (semicolon > 0) {
					String cd = string.substring(i + 2, semicolon);
					ch = (char)(Integer.valueOf(cd).intValue());
					i = semicolon;
				}
				// With no semicolon the '&' is kept and the scan carries on from the next
				// character.
				buf.append(ch);
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * 文字列表現の epoc ミリ秒をカレンダークラスへ変換する。
	 *
	 * @param epoc エポックミリ秒
	 * @return 変換した日時データ。空の場合はnull
	 */
	public static Calendar epocToCalendar(String epoc) {
		// Blank or null input gives null, which the date setters ignore.
		epoc = (null != epoc ? epoc.trim() : null);
		if (null == epoc || 0 == epoc.length()) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		// Text that is not a long number throws NumberFormatException; the result is in the
		// default time zone.
		cal.setTime(new Date(Long.parseLong(epoc)));
		return cal;
	}

	/**
	 * XMLの要素を文字列バッファに書き出すクラス
	 */
	public static class XmlBuffer {

		/**
		 * StringBuffer
		 */
		private StringBuffer _buf;

		/**
		 * XmlBufferクラスのインスタンスを作成する。
		 *
		 * @param buf バッファ
		 */
		public XmlBuffer(StringBuffer buf) {
			this._buf = buf;
		}

		/**
		 * 与えられた文字列を文字データにエンコードして
		 * XMLエレメントとして追加する。
		 *
		 * @param tag タグ種（システムログによる区別）
		 * @param text 文字データ
		 * @return このインスタンス
		 * @see XMLBinder#xmlEncode(String)
		 */
		public XmlBuffer append(String tag, String text) {
			// The text is escaped but the tag is not; a null text still writes an empty element.
			tag(tag);
			append(text);
			close(tag);
			return this;
		}

		/**
		 * 日付をXMLエレメントとして追加する。
		 *
		 * @param tag タグ種（システムログによる区別）
		 * @param cal 日付の値
		 * @return このインスタンス
		 */
		public XmlBuffer append(String tag, Calendar cal) {
			tag(tag);
			append(cal);
			close(tag);
			return this;
		}

		/**
		 * 与えられた文字列をエンコードして追加する。
		 *
		 * @param text 文字データ
		 * @return このインスタンス
		 * @see XMLBinder#xmlEncode(String)
		 */
		public XmlBuffer append(String text) {
			if (null != text) {
				_buf.append(XMLBinder.xmlEncode(text));
			}
			return this;
		}

		/**
		 * 日付をエポックミリ秒の文字列としてバッファに追加する。
		 *
		 * @param cal カレンダー
		 * @return このインスタンス
		 */
		public XmlBuffer append(Calendar cal) {
			if (null != cal) {
				// Written as epoch milliseconds, the form epocToCalendar reads back.
				_buf.append("" + cal.getTime().getTime());
			}
			return this;
		}

		/**
		 * 開始タグを文字列バッファに加える。
		 * &lt;タグの文字列&gt; の形式で追加する。
		 *
		 * @param tag タグ種（システムログによる区別）
		 * @return このインスタンス
		 */
		public XmlBuffer tag(String tag) {
			// The tag name is written as given, with no escaping and no attributes.
			_buf.append("<").append(tag).append(">");
			return this;
		}

		/**
		 * 終了タグを文字列バッファに加える。
		 * &lt;/タグの文字列&gt; の形式で追加する。
		 *
		 * @param tag タグ種（システムログによる区別）
		 * @return このインスタンス
		 */
		public XmlBuffer close(String tag) {
			_buf.append("</").append(tag).append(">");
			return this;
		}
	}
}
