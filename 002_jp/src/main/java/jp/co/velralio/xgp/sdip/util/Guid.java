package jp.co.velralio.xgp.sdip.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 
 * <p>
 * <b>概要</b><br>
 * ランダムなIDを生成するクラスです。
 * <hr>
 * </p>
 */
public class Guid {

	private static final String PRNG_ALGOLITHM = "SHA1PRNG";

   public static void main(String[] args)
   {
	  System.out.println(generateRandomID(10));
	  
	  System.out.println(generateRandomID(5,"a-",null));
	  System.out.println(generateRandomID(7,null,"-b"));
	  System.out.println(generateRandomID(8,"xx:",":yy"));
   }   
	/**
	 * 
	 * <p>
	 * <b>概要</b>
	 * <br>
	 * <b>戻り値</b><br>
	 * 戻り値：GUIDが格納された文字列
	 * <hr>
	 * </p>
	 *
	 * @return String
	 */
	public static String generateRandomID() {
		return generateRandomID(10);
	}

	/**
	 * 
	 * <p>
	 * <b>概要</b>
	 * <br>
	 * <b>戻り値</b><br>
	 * 引数：バイト数<br>
	 * 戻り値：GUIDが格納された文字列
	 * <hr>
	 * </p>
	 * 
	 * @param length
	 * @return String
	 */
	public static String generateRandomID(int length) {
		return generateRandomID(length, null, null);
	}

	/**
	 * 
	 * <p>
	 * <b>概要</b>
	 * <br>
	 * <b>戻り値</b><br>
	 * 引数：バイト数、prefix、suffix<br>
	 * 戻り値：GUIDが格納された文字列
	 * <hr>
	 * </p>
	 * 
	 * @param length
	 * @param prefix
	 * @param suffix
	 * @return String
	 */
	public static String generateRandomID(int length, String prefix,
			String suffix) {
		try {
			StringBuffer sb = new StringBuffer();

			if (prefix != null) {
				sb.append(prefix);
			}

			// A new SecureRandom is created on every call; NoSuchAlgorithmException is turned into
			// an unchecked exception.
			SecureRandom r = SecureRandom.getInstance(PRNG_ALGOLITHM);

			byte[] b = new byte[length];
			r.nextBytes(b);

			for (int i = 0; i < length; i++) {
				// Each byte becomes signed decimal text of 1 to 4 characters, so output length
				// varies, e.g. bytes {5,-128} give "5-128"; length counts bytes, not characters.
				sb.append(Byte.toString(b[i]));
			}

			if (suffix != null) {
				sb.append(suffix);
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
