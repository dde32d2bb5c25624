/*
 * Stores an image file path and a rotation after checking that the path names an existing file
 * that is not a directory. The constructors only record the path. isSupportedFormat decides the
 * format by trying to build a PdfImage from the file.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.pdf.PdfImage;

/**
 * 入力イメージデータです。
 *
 */
public class PdImage {

	/**
	 * One shared zero rotation serves every PdImage created without an explicit rotation.
	 */
	private static final PdItemRotation DEFAULT_ROTATION = new PdItemRotation(0);

	private String imageFilePath = null;
	private PdItemRotation rotation = null;

	/**
	 * もしイメージ種類がサポートされている場合はtrueを返します
	 * 
	 * @param path
	 *            イメージファイルのパス名です
	 * 
	 * @return もしイメージがサポートされている場合はtrueを返します
	 * 
	 * @throws FileNotFoundException
	 *             もしパス名として指定した抽象パスがない場合
	 * @throws IOException
	 *             もしI/Oエラーが起こった場合
	 */
	public static boolean isSupportedFormat(String path)
			throws FileNotFoundException, IOException {

		if (path == null) {
			throw new NullPointerException("path can't be null");
		}

		File file = new File(path);
		// A missing path is reported as an exception, never as false.
		if ((file.exists() != true) || file.isDirectory()) {
			throw new FileNotFoundException(path + " can't open.");
		}

		// The PdfImage is built only as a probe and then dropped; ImageProcessingException maps to
		// false, while an IOException reaches the caller.
		try {
			new PdfImage(path);
		} catch (ImageProcessingException e) {
			return false;
		}

		return true;
	}

	/**
	 * <p>
	 * コンストラクタです。
	 * </p>
	 * 
	 * @param imageFilePath
	 *            イメージファイルのパス名です
	 * 
	 * @throws FileNotFoundException
	 *             もしパス名として指定した抽象パスがない場合
	 */
	public PdImage(String imageFilePath) throws FileNotFoundException {
		this(imageFilePath, DEFAULT_ROTATION);
	}

	/**
	 * <p>
	 * コンストラクタです。
	 * </p>
	 * 
	 * @param imageFilePath
	 *            イメージファイルのパス名です
	 * @param rotation
	 *            イメージの回転状態を示すPdItemRotationオブジェクトです
	 * 
	 * @throws FileNotFoundException
	 *             もしパス名として指定した抽象パスがない場合
	 */
	public PdImage(String imageFilePath, PdItemRotation rotation)
			throws FileNotFoundException {

		// Rotation is checked before the path, so when both are null the message names the
		// rotation.
		if (rotation == null) {
			throw new NullPointerException("rotation can't be null.");
		}

		if (imageFilePath == null) {
			throw new NullPointerException("path can't be null");
		}

		// The existence check happens once, here; later getFilePath returns the stored string
		// without checking the file again.
		File file = new File(imageFilePath);
		if((file.exists() != true) || file.isDirectory()) {
			throw new FileNotFoundException(imageFilePath + " can't open.");
		}

		this.imageFilePath = imageFilePath;
		this.rotation = rotation;
	}

	/**
	 * <p>
	 * イメージ元ファイルを指すパス名を取得します。
	 * </p>
	 * 
	 * @return イメージ元ファイルを指すパス名を返します
	 */
	public String getFilePath() {
		return imageFilePath;
	}

	/**
	 * <p>
	 * イメージの回転状態を取得します。
	 * </p>
	 * 
	 * @return イメージの回転状態を示すPdItemRotationオブジェクトを返します
	 */
	public PdItemRotation getItemRotation() {
		return rotation;
	}

}
