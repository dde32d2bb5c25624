/*
 * Turns a PdDocumentBase into bytes and writes them to a file path or to a caller's stream. The
 * path overload opens the file, wraps it in a 10000-byte buffer and calls the stream overload.
 * That overload pulls chunks from the document's BytesIterator until none remain, and it flushes
 * its own buffer even when writing fails.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * <p>ドキュメントを作成するクラスです。</p>
 * <p>{@link PdDocumentBase}が保持するドキュメント情報をバイト列に変換して出力します。</p>
 */

public class PdWriter
{

		/** PdWriterオブジェクトが出力元とするドキュメントオブジェクト */
		private PdDocumentBase pdfDocument = null;

		/**
		 * コンストラクタ
		 * @param pdfDocument　文章クラス
		 */
		public PdWriter(PdDocumentBase pdfDocument){
			if(pdfDocument == null)
				throw new NullPointerException("pdfDocument can't be null.");
			this.pdfDocument = pdfDocument;
		}

		/**
		 * ファイルパスを指定してドキュメントを作成します。
		 *
		 * @param outputFilePath 出力先のファイルパスを示す文字列
		 * @throws IOException　ファイルの入出力に関する異常を検出
		 * @throws RpdfException　PDFに起因する異常を検出
		 * @throws ImageProcessingException 画像処理に関する異常を検出
		 */
		public void write(String outputFilePath)
						throws IOException, RpdfException, ImageProcessingException
					{
			if(outputFilePath == null)
				throw new NullPointerException("outputFilePath can't be null.");
			// The file is created or truncated before any bytes are generated, so an exception
			// during generation leaves a partial file behind.
			FileOutputStream outputStream = new FileOutputStream(new File(outputFilePath));
			BufferedOutputStream bos= new  BufferedOutputStream(outputStream, 10000);
			try{
				write(bos);
				bos.flush();
			}finally{
				// Any IOException from closing or syncing is ignored, so an exception from the
				// write itself is the one that reaches the caller.
				try{
					bos.close();
					FileDescriptor outputFileDescriptor = outputStream.getFD();
					if(outputFileDescriptor.valid()){
						outputFileDescriptor.sync();
					}
				}catch (IOException ioe){
				}
			}
		}
		

		/**
		 * 出力用ストリームを指定してドキュメントを作成します。
		 *
		 * @param outputStream　出力用ストリーム
		 * @throws IOException　ファイルの入出力に関する異常を検出
		 * @throws RpdfException　PDFに起因する異常を検出
		 * @throws ImageProcessingException 画像処理に関する異常を検出
		 */
		public void write(OutputStream outputStream)
						throws IOException, RpdfException, ImageProcessingException
					{
			if(outputStream == null)
				throw new NullPointerException("output can't be null.");

			// 出力先ストリームをバッファ付きストリームで包む
			BufferedOutputStream bufferdOutputStream = new  BufferedOutputStream(outputStream, 10000);
			BytesIterator bytesItr = pdfDocument.getPDFBytesIterator();
			try{
				for(; bytesItr.hasNext();){
					// getValidLength is read after nextBytes, so it gives the length of the chunk
					// just fetched.
					bufferdOutputStream.write(bytesItr.nextBytes(), 0, bytesItr.getValidLength());
				}
			}finally{
				// Flushes but never closes, so the caller's stream stays open and stays the
				// caller's to close; without this, bytes could stay in the local buffer.
				bufferdOutputStream.flush();
			}
		}

}
