/*
 * Publishes the local RSA public key and caches the public keys of remote servers as X.509-encoded
 * files at xgp.dataPath + "tmp/remotePK/<host>/pb.key". Keys travel as maps with
 * "serverIdentifier", "modulus" and "publicExponent" entries, where the numbers are hex strings.
 * getRemotePublicKey turns each URL identifier into a host directory. If that directory is
 * missing, it first swaps keys through PublicKeyExchanger and stores the reply. It then reads the
 * file back. registRemotePublicKey writes keys supplied by a caller into the same layout.
 */
package jp.co.velralio.xgp.sdip.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.sdip.util.connector.PublicKeyExchanger;

import org.apache.commons.codec.binary.Hex;

/**
 * 公開鍵受け渡しAPIクラス
 *
 * 本クラスは、公開鍵交換時の公開鍵読み出し、保存処理を行う。
 *
 */
public class PublicKeyHandler {

	/**
	 * RSA公開鍵を取得する。
	 *
	 * @return 公開鍵情報
	 * @throws SDiPSecurityException 処理中に何らかの例外が発生した場合
	 */
	public static List getLocalPublicKey() throws SDiPSecurityException {
		// 返却用リストを生成
		List outList = new ArrayList();

		// HostName/IPアドレスを取得
		String[] serverIdentifier = new String[2];
		// If the local host cannot be resolved, both identifiers fall back to "UNKNOWN".
		try {
			InetAddress inet = InetAddress.getLocalHost();
			serverIdentifier[0] = inet.getHostAddress();
			serverIdentifier[1] = inet.getHostName();
		} catch (UnknownHostException e) {
			serverIdentifier[0] = "UNKNOWN";
			serverIdentifier[1] = "UNKNOWN";
		}
		String mod = CryptUtilWrapper.getLocalKeyPairModulus();
		String exp = CryptUtilWrapper.getLocalKeyPairPublicExponent();
		// Builds exactly two maps with the same modulus and exponent: one keyed by IP address and
		// one by host name.
		for (int i = 0; i < serverIdentifier.length; i++) {
			Map addMap = new HashMap();
			addMap.put("serverIdentifier", serverIdentifier[i]);
			addMap.put("modulus", mod);
			addMap.put("publicExponent", exp);
			outList.add(addMap);
		}

		return outList;
	}

	/**
	 * RSA公開鍵を取得します
	 *
	 * @return 公開鍵情報
	 * @throws SDiPSecurityException 処理中に何らかの例外が発生した場合
	 */
	public static List getRemotePublicKey(List serverIdentifiers) throws SDiPSecurityException {
		// 返却用リストを生成
		List outList = new ArrayList();

		// A null list or null entries are skipped. Servers whose modulus or exponent comes back
		// null are left out. A lookup failure throws SDiPSecurityException and ends the whole
		// call.
		if (serverIdentifiers != null) {
			for (int i = 0; i < serverIdentifiers.size(); i++) {
				if (serverIdentifiers.get(i) != null) {
					String serverIdentifier = (String) serverIdentifiers.get(i);
					// Each helper reads the key file on its own. The first call may run the
					// exchange and create the directory, so the second call only reads the file.
					String mod = getRemoteModulus(serverIdentifier);
					String exp = getRemotePublicExponent(serverIdentifier);
					if (mod != null && exp != null) {
						Map addMap = new HashMap();
						addMap.put("serverIdentifier", serverIdentifier);
						addMap.put("modulus", mod);
						addMap.put("publicExponent", exp);
						outList.add(addMap);
					}
				}
			}
		}

		return outList;
	}

	/**
	 * Returns BigInteger.toByteArray as hex, which is two's complement. A modulus whose top bit is
	 * set gains a leading zero byte, for example "0080…" instead of "80…".
	 */
	private static String getRemoteModulus(String serverIdentifier) throws SDiPSecurityException {
		byte[] rtnByte = null;
		RSAKey remotePublicKey = null;
		try {
			File[] remoteKeyFiles = getRemoteKeyFiles(serverIdentifier);
			// getRemoteKeyFiles always returns a one-element array, so this branch is always
			// taken.
			if (remoteKeyFiles.length > 0)
				remotePublicKey = loadPublicKey(remoteKeyFiles);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		}
		if (remotePublicKey != null) {
			rtnByte = remotePublicKey.getModulus().toByteArray();
		}
		String rtn = null;
		if (rtnByte != null) {
			rtn = String.valueOf(Hex.encodeHex(rtnByte));
		}
		return rtn;
	}

	private static String getRemotePublicExponent(String serverIdentifier) throws SDiPSecurityException {
		byte[] rtnByte = null;
		RSAPublicKey remotePublicKey = null;
		try {
			File[] remoteKeyFiles = getRemoteKeyFiles(serverIdentifier);
			if (remoteKeyFiles.length > 0)
				remotePublicKey = loadPublicKey(remoteKeyFiles);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (IOException e) {
			throw new SDiPSecurityException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		}
		if (remotePublicKey != null) {
			// The usual exponent 65537 gives the bytes {0x01,0x00,0x01}, which encode to "010001".
			rtnByte = remotePublicKey.getPublicExponent().toByteArray();
		}
		String rtn = null;
		if (rtnByte != null) {
			rtn = String.valueOf(Hex.encodeHex(rtnByte));
		}
		return rtn;
	}

	/**
	 * Entries lacking any of the three keys are ignored. SDiPSecurityException is unchecked, so an
	 * invalid identifier stops processing of the entries that follow it.
	 */
	public static void registRemotePublicKey(List pkList) {
		if (pkList != null) {
			for (int i = 0; i < pkList.size(); i++) {
				Map pkMap;
				if (pkList.get(i) != null) {
					pkMap = (Map) pkList.get(i);
					if (pkMap.containsKey("serverIdentifier") && pkMap.containsKey("modulus")
							&& pkMap.containsKey("publicExponent")) {
						String serverIdentifier = (String) pkMap.get("serverIdentifier");
						String mod = (String) pkMap.get("modulus");
						String exp = (String) pkMap.get("publicExponent");
						storeRemotePublicKey(mod, exp, serverIdentifier);
					}
				}
			}
		}
	}

	private static void storeRemotePublicKey(String mod, String exp, String serverIdentifier)
			throws SDiPSecurityException {

		// Incomplete input returns silently and writes nothing.
		if (mod == null || exp == null || serverIdentifier == null)
			return;

		RSAPublicKey remotePublicKey = null;
		File[] keys = new File[1];
		String dirHost;
		if ((dirHost = getUrlHost(serverIdentifier)) == null)
			throw new SDiPSecurityException("invalid protocol");
		// The property value is used as a raw prefix, so it needs a trailing separator to place
		// the directory under it.
		File directory = new File(System.getProperty("xgp.dataPath") + "tmp/remotePK/", dirHost);
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				System.out.println("\tif ( ! etcDir.mkdirs() ) is true. -> Error!!");
				throw new SDiPSecurityException(new FileNotFoundException());
			}
		}
		keys[0] = new File(directory, "pb.key");
		// BigInteger(byte[]) reads signed two's complement, so the leading zero byte from the hex
		// encoding keeps a high-bit modulus positive.
		KeySpec keySpec = new RSAPublicKeySpec(new BigInteger(CryptUtil.toByteArray(mod)),
				new BigInteger(CryptUtil.toByteArray(exp)));
		KeyFactory factory = null;
		try {
			factory = KeyFactory.getInstance("RSA");
			remotePublicKey = (RSAPublicKey) factory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new SDiPSecurityException(e.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new SDiPSecurityException(e.getMessage());
		}

		// Converting to X509EncodedKeySpec writes the file in the same encoding that loadPublicKey
		// parses.
		try {
			KeySpec spec = factory
					.getKeySpec(remotePublicKey, x509EncodedKeySpecClass != null ? x509EncodedKeySpecClass
							: (x509EncodedKeySpecClass = loadClass("java.security.spec.X509EncodedKeySpec")));
			File f = keys[0];
			byte[] data = ((X509EncodedKeySpec) spec).getEncoded();
			try {
				// Replaces any earlier key for this host.
				if (f.exists())
					f.delete(); // 前の公開鍵を削除する
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		} catch (InvalidKeySpecException e) {
			throw new SDiPSecurityException(e.getMessage());
		} catch (IOException e) {
			throw new SDiPSecurityException(e.getMessage());
		}
	}

	private static File[] getRemoteKeyFiles(String serverIdentifier) throws SDiPSecurityException {
		File[] keys = new File[1];
		String dirHost;
		if ((dirHost = getUrlHost(serverIdentifier)) == null)
			throw new SDiPSecurityException("invalid protocol");
		File directory = new File(System.getProperty("xgp.dataPath") + "tmp/remotePK/", dirHost);
		// The exchange depends only on whether the host directory exists. If the directory exists
		// but pb.key does not, the later read fails instead of fetching again.
		if (!directory.exists()) {
			Map pkMap;
			try {
				// Sends the local key to the remote side and stores its reply. If the reply lacks
				// either value, storeRemotePublicKey writes nothing and the load that follows
				// fails.
				pkMap = PublicKeyExchanger.exchangePublicKey(CryptUtilWrapper.getLocalKeyPairModulus(),
						CryptUtilWrapper.getLocalKeyPairPublicExponent(), serverIdentifier);
				String mod = (String) pkMap.get("modulus");
				String exp = (String) pkMap.get("publicExponent");
				storeRemotePublicKey(mod, exp, serverIdentifier);
			} catch (IOException e) {
				throw new SDiPSecurityException("get remote pk failed");
			}
		}
		keys[0] = new File(directory, "pb.key");
		return keys;
	}

	/**
	 * Returns null for a null array, a length other than one, or a null element. Read or parse
	 * errors become IOException.
	 */
	private static RSAPublicKey loadPublicKey(File[] keys) throws IOException {
		RSAPublicKey publicKey = null;
		if (keys != null) {
			if (keys.length != 1)
				return publicKey;
			if (keys[0] == null)
				return publicKey;
			try {
				KeyFactory factory = KeyFactory.getInstance("RSA");

				byte[] data = readFileBytes(keys[0]);

				EncodedKeySpec spec = new X509EncodedKeySpec(data);

				publicKey = (RSAPublicKey) factory.generatePublic(spec);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		}
		return publicKey;
	}

	/**
	 * Returns null only when the identifier is not a parseable URL.
	 */
	private static String getUrlHost(String serverIdentifier) {
		try {
			URL url = new URL(serverIdentifier);
			return url.getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	private static byte[] readFileBytes(File f) throws IOException {
		int fileLength, readUnit;
		byte[] result = new byte[(fileLength = ((int) f.length()))];
		FileInputStream in = new FileInputStream(f);
		try {
			// read may return fewer bytes than asked, so the offset moves forward until nothing
			// remains. For example, a 294-byte file might arrive as 200 bytes and then 94. An
			// early -1 leaves fileLength above zero, which triggers the IOException below.
			for (int readPtr = 0; 0 < fileLength; fileLength -= readUnit, readPtr += readUnit) {
				if (-1 == (readUnit = in.read(result, readPtr, fileLength))) {
					break;
				}
			}
		} finally {
			in.close();
		}
		if (0 != fileLength) {
			System.out.println("Failed to load.");
			throw new IOException();
		}
		return result;
	}

	/**
	 * Looks the class up by name and rethrows ClassNotFoundException as NoClassDefFoundError.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * X509EncodedKeySpecクラスのキャッシュ
	 */
	private static Class x509EncodedKeySpecClass = null;

}
