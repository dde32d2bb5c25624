/*
 * Builds one fixed identifier line and supplies it, followed by CRLF, as bytes for the incremental
 * output. The line joins a marker, a header version, a ten-character software name, a
 * twenty-character padded version and a four-character flag field chosen by the constructor
 * argument.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class RicohIdentifier implements BytesAggregate {

	private static final String RICOH_PDF_IDENTIFIER = "%RRR"; // 識別ワード

	private static final String RICOH_PDF_HEADER_VERSION = "010"; // PDFヘッダバージョン識別ワード

	private static final String PDF_SOFTWARE_NAME = "dsdkdoc***"; // ソフトウェア名（10桁）　※後ろ足りないとこ*で補う

	private static final String IMAGE_BASE_PDF_FLAGS = "1000"; // 画像パーツ、シグネチャなし
	private static final String PDF_BASE_PDF_FLAGS = "9999"; // シグネチャ テスト用

	private static final String SOFTWARE_VERSION;

	private static final String STR_NEWLINE = "\r\n";
	
	static {
		StringBuffer version = new StringBuffer();
		// Major Version
		version.append(3);
		version.append(".");
		// Minor Version
		version.append(1);
		version.append(".");
		// Enhance Version
		version.append(0);
		version.append(".");
		// Patch Version
		version.append(0);

		// 幅20の確認
		if (version.length() >= 20) {
			throw new InternalError();
		}
		// 幅20に足りない分は*で埋める。
		for (int i = version.length(); i < 20; i++) {
			version.append('*');
		}

		SOFTWARE_VERSION = version.toString();
	}

	private String identifierStr;

	/**
	 * With either flag field the result is 41 characters: 4 + 3 + 10 + 20 + 4.
	 */
	public RicohIdentifier(boolean isImageBase) {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(RICOH_PDF_IDENTIFIER);
		strBuf.append(RICOH_PDF_HEADER_VERSION);
		strBuf.append(PDF_SOFTWARE_NAME);
		strBuf.append(SOFTWARE_VERSION);
		if (isImageBase) {
			strBuf.append(IMAGE_BASE_PDF_FLAGS);
		} else {
			strBuf.append(PDF_BASE_PDF_FLAGS);
		}

		this.identifierStr = strBuf.toString();
	}

	public String getIdentifierStr() {
		return this.identifierStr;
	}

	/**
	 * A new iterator is built on each call, so the same bytes can be read more than once.
	 */
	public BytesIterator getBytesIterator() throws IOException {
		ConcatBytesItr itr = new ConcatBytesItr();

		itr.add(new StringBytesItr(identifierStr));
		itr.add(new StringBytesItr(STR_NEWLINE));

		return itr;
	}
}
