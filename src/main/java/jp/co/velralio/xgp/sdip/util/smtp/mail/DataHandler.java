package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.Writer;

import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/* ************************************************************************************************
 * クラス名     : DataHandler
 * 機能概要     : DataHandler
 * 特記事項     : なし
 ************************************************************************************************ */
public interface DataHandler
{
	/**
	 * 指定されたWriterに対して自分自身のデータを書き出す。
	 * @param writer
	 * @throws EmailException
	 */
	void writeTo(Writer writer) throws EmailException;
	
	/**
	 * Content-Typeを返す。
	 * @return
	 */
	String getContentType();
}
