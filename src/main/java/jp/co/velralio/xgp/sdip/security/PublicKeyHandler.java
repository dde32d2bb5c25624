/*
 * Exchanges RSA public keys between this server and remote servers, passing each key as a map of
 * server identifier, modulus and public exponent, with both numbers hex-encoded. The local key
 * comes from CryptUtilWrapper and is published twice, once under the host address and once under
 * the host name. A remote key is cached as an X.509-encoded file pb.key in a per-host directory
 * under the xgp.dataPath system property. When that directory is missing,
 * getRemotePublicKey(String) first runs an exchange through PublicKeyExchanger and stores the
 * returned key through the private registRemotePublicKey. Later reads rebuild the key from that
 * file.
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
import java.security.interfaces.RSAPublicKey;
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
 * <p>公開鍵管理クラスです。</p>
 * <p>ローカル公開鍵を提供する public static List getLocalPublicKey() と、
 * リモート公開鍵を登録する public static void registRemotePublicKey(List) を提供します。</p>
 */
public class PublicKeyHandler {
	///Map キー名：サーバ識別子
	private static final String MAP_KEY_SERVER_IDENTIFIER = "serverIdentifier";
	///Map キー名：Modulus
	private static final String MAP_KEY_MODULUS = "modulus";
	///Map キー名：Public Exponent
	private static final String MAP_KEY_PUBLIC_EXPONENT = "publicExponent";

	/**
	 * ローカルの持つ公開鍵を、CryptUtilWrapper を通じて取得します。
	 * @return Map のリスト。
	 * Map の持つ要素は、サーバの識別子（アドレス、ホスト名それぞれ）、Public Key Modulus、Public Key Exponent の組です。
	 * @see jp.co.velralio.xgp.sdip.security.CryptUtilWrapper#getLocalKeyPairModulus()
	 * @see jp.co.velralio.xgp.sdip.security.CryptUtilWrapper#getLocalKeyPairPublicExponent()
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	public static List getLocalPublicKey() throws SDiPSecurityException {
		List localPublicKeyList = new ArrayList();
		String[] serverIdentifiers = new String[2];							// ローカルサーバの識別子
		InetAddress localhost = null;

		// If the local host cannot be resolved, both identifiers fall back to "UNKNOWN" together,
		// so the list always has two entries.
		try {
			localhost = InetAddress.getLocalHost();
			serverIdentifiers[0] = localhost.getHostAddress();
			serverIdentifiers[1] = localhost.getHostName();
		} catch (UnknownHostException e) {
			serverIdentifiers[0] = "UNKNOWN";
			serverIdentifiers[1] = "UNKNOWN";
		}
		//	Modulus, Public Exponent のみを設定する
		String keyPairModulus = CryptUtilWrapper.getLocalKeyPairModulus();
		String keyPairPublicExponent = CryptUtilWrapper.getLocalKeyPairPublicExponent();

		// The two maps carry the same key material and differ only in the identifier, so a peer
		// can match this server by either address or name.
		for (int i = 0; i < serverIdentifiers.length; i++) {
			Map publicKeySrc = new HashMap();
			publicKeySrc.put(MAP_KEY_SERVER_IDENTIFIER, serverIdentifiers[i]);		// ローカルサーバの識別子を加える
			publicKeySrc.put(MAP_KEY_MODULUS, keyPairModulus);
			publicKeySrc.put(MAP_KEY_PUBLIC_EXPONENT, keyPairPublicExponent);
			localPublicKeyList.add(publicKeySrc);
		}
		return localPublicKeyList;
	}
	/**
	 * リモートサーバとの公開鍵交換のための公開鍵取得です。
	 * @param serverIdentifiers String のリスト
	 * @return Map のリスト。
	 * Map の持つ要素は、サーバの識別子、Public Key Modulus、Public Key Exponent の組です。
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	public static List getRemotePublicKey(List serverIdentifiers) throws SDiPSecurityException {
		List remotePublicKeys = new ArrayList();			// 戻り値を初期化
		String keyPairModulus;
		String keyPairPublicExponent;
		String targetServer;

		// A null list gives an empty result. Null elements, and servers whose key could not be
		// read, are skipped without error.
		if (null != serverIdentifiers) {
			for (int i = 0; i < serverIdentifiers.size(); i++) {
				if (null != serverIdentifiers.get(i)) {
					targetServer = (String) serverIdentifiers.get(i);
					// get Modulus, Public Exponent with keyMgmt manner.
					keyPairModulus = getRemoteKeyPairModulus(targetServer);
					// The modulus and exponent are fetched by separate calls, each of which
					// locates and parses the key file. If no key was cached yet, the first call
					// performs the exchange and writes the file, so the second call finds it.
					keyPairPublicExponent = getRemoteKeyPairPublicExponent(targetServer);
					// Both parts must be present, so each server yields either one complete entry
					// or none.
					if (null != keyPairModulus && null != keyPairPublicExponent) {
						Map publicKeySrc = new HashMap();
						publicKeySrc.put(MAP_KEY_SERVER_IDENTIFIER, targetServer);		// リモートサーバの識別子を加える
						publicKeySrc.put(MAP_KEY_MODULUS, keyPairModulus);
						publicKeySrc.put(MAP_KEY_PUBLIC_EXPONENT, keyPairPublicExponent);
						remotePublicKeys.add(publicKeySrc);
					}
				}
			}
		}
		return remotePublicKeys;
	}
	/**
	 * リモートサーバの公開鍵 Modulus を取得します。
	 * @param targetServer リモートサーバの識別子
	 * @return (リモートサーバからの) 公開鍵 Modulus（形式： 16進文字列）、或いは null （公開鍵を取得できなかった場合）
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	private static String getRemoteKeyPairModulus(String targetServer) throws SDiPSecurityException {
		File[] remotePublicKeyFiles = null;
		RSAPublicKey publicKey = null;
		byte[] modulus = null;
		try {
	        // When the host directory does not exist, this call also performs a key exchange and
	        // writes the key file.
	        remotePublicKeyFiles = getRemotePublicKey(targetServer);
	        if (remotePublicKeyFiles != null && remotePublicKeyFiles.length > 0) {
	            // 鍵の読み込み
	            publicKey = loadRemotePublicKey(remotePublicKeyFiles);
	        }
		} catch (FileNotFoundException e) {
			// Every failure while locating or reading the key is rethrown as SDiPSecurityException
			// carrying only the original message.
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		}
		if (null != publicKey) {
			// BigInteger.toByteArray gives big-endian two's-complement bytes. A modulus whose top
			// bit is set therefore gains a leading zero byte, which keeps it positive when it is
			// later rebuilt with new BigInteger(byte[]).
			modulus = publicKey.getModulus().toByteArray();
		}
		if (null != modulus) {
			// Hex.encodeHex produces two lowercase characters per byte; for example, bytes 0x0a
			// and 0xff become "0aff".
			return String.valueOf(Hex.encodeHex(modulus));		// String Encoding
		}
		return null;
	}
	/**
	 * リモートサーバの公開鍵 Public Exponent を取得します。
	 * @param targetServer リモートサーバの識別子
	 * @return (リモートサーバからの) 公開鍵 Public Exponent（形式： 16進文字列）、或いは null （公開鍵を取得できなかった場合）
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	private static String getRemoteKeyPairPublicExponent(String targetServer) throws SDiPSecurityException {
		RSAPublicKey publicKey = null;
		byte[] publicExponent = null;
		File[] remotePublicKeyFiles;
		try {
        	// Repeats the lookup done by getRemoteKeyPairModulus, so the key file is located and
        	// parsed a second time for the exponent.
        	remotePublicKeyFiles = getRemotePublicKey(targetServer);
	        if (remotePublicKeyFiles != null && remotePublicKeyFiles.length > 0) {
	            // 鍵の読み込み
	            publicKey = loadRemotePublicKey(remotePublicKeyFiles);
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		} catch (IOException e) {
			throw new SDiPSecurityException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SDiPSecurityException(e.getMessage());
		}
		if (null != publicKey) {
			// Uses the same two's-complement byte form as the modulus, so both values round-trip
			// through the same decoding in registration.
			publicExponent = publicKey.getPublicExponent().toByteArray();
		}
		if (null != publicExponent) {
			return String.valueOf(Hex.encodeHex(publicExponent));		// String Encoding
		}
		return null;
	}
	/**
	 * リモートサーバの公開鍵（Modulus、 Public Exponent）を登録します。
	 * @param remotePublicKeyList 公開鍵一式のリスト。形式は getRemotePublicKey(List) の戻り値と同じです。
	 */
	public static void registRemotePublicKey(List remotePublicKeyList) {
		String remoteKeyPairModulus;
		String remoteKeyPairPublicExponent;
		String targetServer;

		// Maps lacking any of the three keys are skipped. Keys that are present but hold null
		// values are filtered out by the private overload.
		if (null != remotePublicKeyList) {
			for (int i = 0; i < remotePublicKeyList.size(); i++) {
				if (null != remotePublicKeyList.get(i)) {
					Map remotePublicKeyMap = (Map) remotePublicKeyList.get(i);
					if (true == remotePublicKeyMap.containsKey(MAP_KEY_SERVER_IDENTIFIER)
						&& true == remotePublicKeyMap.containsKey(MAP_KEY_MODULUS)
						&& true == remotePublicKeyMap.containsKey(MAP_KEY_PUBLIC_EXPONENT)) {
						// The private overload declares SDiPSecurityException while this method
						// declares none, so that exception type is unchecked. A failed
						// registration propagates to the caller and stops the remaining entries.
						targetServer = (String) remotePublicKeyMap.get(MAP_KEY_SERVER_IDENTIFIER);
						remoteKeyPairModulus = (String) remotePublicKeyMap.get(MAP_KEY_MODULUS);
						remoteKeyPairPublicExponent = (String) remotePublicKeyMap.get(MAP_KEY_PUBLIC_EXPONENT);
						// regist for targetServer
						registRemotePublicKey(remoteKeyPairModulus, remoteKeyPairPublicExponent, targetServer);
					}
				}
			}
		}
	}
	/**
	 * リモートサーバの公開鍵（Modulus、 Public Exponent）をファイルに登録します。
	 * @param remoteKeyPairModulus リモートサーバ公開鍵の Modulus。形式： 16進文字列
	 * @param remoteKeyPairPublicExponent リモートサーバ公開鍵の Public Exponent。形式： 16進文字列
	 * @param targetServer リモートサーバの識別子
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	private static void registRemotePublicKey(String remoteKeyPairModulus, String remoteKeyPairPublicExponent, String targetServer) throws SDiPSecurityException {
		// Does nothing when any argument is null. Otherwise the key overwrites any file already
		// stored for the host.
		if (null != remoteKeyPairModulus && null != remoteKeyPairPublicExponent && null != targetServer) {
			File[] remotePublicKeyFile = new File[1];
	        String hostName;

	        // Only the host part names the directory, so identifiers that differ only in scheme,
	        // port or path share one stored key. Text that URL cannot parse is rejected.
	        hostName = extractHostName(targetServer);
	        if (hostName == null) {
	            throw new SDiPSecurityException("invalid protocol");
	        }
	        // The property value is concatenated directly with "tmp/remotePK/", so the path falls
	        // inside the data directory only when that value ends with a separator.
	        File etcDir = new File(System.getProperty("xgp.dataPath") + "tmp/remotePK/", hostName);
	        if (!etcDir.exists()) {
	            if (!etcDir.mkdirs()) {
					System.out.println("\tif ( ! etcDir.mkdirs() ) is true. -> Error!!");
					throw new SDiPSecurityException(new FileNotFoundException());
	            }
	        }
	        remotePublicKeyFile[0] = new File(etcDir, "pb.key");
	        // 鍵オブジェクトを生成して保存する。
	        KeySpec keySpec = new RSAPublicKeySpec(
	        	new BigInteger(CryptUtil.toByteArray(remoteKeyPairModulus)), new BigInteger(CryptUtil.toByteArray(remoteKeyPairPublicExponent)));
	        // new BigInteger(byte[]) reads the bytes as big-endian two's complement, which matches
	        // the BigInteger.toByteArray output that the getters hex-encode.
	        RSAPublicKey publicKey = null;
	        KeyFactory keyFactory = null;
	        try {
	            keyFactory = KeyFactory.getInstance("RSA");
	            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
	            keySpec = null;		///（publicKey 生成済みのため、） publicKey に関する情報以外を破棄
	        } catch (NoSuchAlgorithmException e) {
	            throw new SDiPSecurityException(e.getMessage());
	        } catch (InvalidKeySpecException e) {
	            throw new SDiPSecurityException(e.getMessage());
	        }
	        // 公開鍵を X.509 形式でファイルに保存する
	        try {
	            // Converting to X509EncodedKeySpec yields the encoded form that
	            // loadRemotePublicKey passes back into X509EncodedKeySpec when reading the file.
	            KeySpec spec = keyFactory.getKeySpec(publicKey, X509EncodedKeySpec.class);
	            X509EncodedKeySpec x509Spec = (X509EncodedKeySpec) spec;
	            save(remotePublicKeyFile[0], x509Spec.getEncoded());
	        } catch (InvalidKeySpecException e) {
	            throw new SDiPSecurityException(e.getMessage());
	        } catch (IOException e) {
	            throw new SDiPSecurityException(e.getMessage());
	        }
		}
	}
	/**
	 * リモートサーバの公開鍵ファイルを取得します。未登録の場合は公開鍵を交換して登録します。
	 * @param targetServer リモートサーバの識別子
	 * @return File 型の配列。
	 * <p>File「pb.key」の中身： X.509 形式でエンコードされた公開鍵</p>
	 * @throws SDiPSecurityException 例外発生時にスローされます。
	 */
	private static File[] getRemotePublicKey(String targetServer) throws SDiPSecurityException {
		File[] remotePublicKeyFile = new File[1];
        String hostName;

        // Uses the same host extraction as registration, so lookup and storage agree on the
        // directory.
        hostName = extractHostName(targetServer);
        if (hostName == null) {
            throw new SDiPSecurityException("invalid protocol");
        }
        File etcDir = new File(System.getProperty("xgp.dataPath") + "tmp/remotePK/", hostName);
        // Only the directory's existence is checked. If the directory exists without pb.key, the
        // exchange is skipped and the missing file later surfaces as an IOException during
        // loading.
        if (!etcDir.exists()) {
            try {
	            //Exchange a public key with a KeyMgmt.
                Map remotePublicKey = PublicKeyExchanger.exchangePublicKey(
                    CryptUtilWrapper.getLocalKeyPairModulus(), CryptUtilWrapper.getLocalKeyPairPublicExponent(), targetServer);
                // The exchange sends this server's modulus and exponent and receives the remote
                // pair in the same map format. Registering that pair creates the directory and
                // pb.key that the following load reads.
                registRemotePublicKey((String) remotePublicKey.get(MAP_KEY_MODULUS), (String) remotePublicKey.get(MAP_KEY_PUBLIC_EXPONENT), targetServer);
            } catch (IOException ioe) {
                throw new SDiPSecurityException("get remote pk failed");
            }
        }
        // The returned array always has exactly one element, whether or not the file exists on
        // disk.
        remotePublicKeyFile[0] = new File(etcDir, "pb.key");
        return remotePublicKeyFile;
	}

	/**
	 * 入力された鍵ファイルから鍵を読み込みます。
	 * @param remotePublicKeyFiles リモートサーバとの鍵交換に必要な鍵ファイル群
	 */
	private static RSAPublicKey loadRemotePublicKey(File[] remotePublicKeyFiles)
	throws IOException {
		RSAPublicKey publicKey = null;
		byte[] publicEncoded = null;

	    // Any input other than a one-element array holding a non-null file returns null. The
	    // callers treat that as no key being available and skip the server.
	    if (null != remotePublicKeyFiles && 1 == remotePublicKeyFiles.length && null != remotePublicKeyFiles[0]) {
	        try {
	            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	            publicEncoded = load(remotePublicKeyFiles[0]);
	           	publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicEncoded));
	        } catch (Exception e) {
				// Any failure, including a missing file or a malformed encoding, becomes an
				// IOException with no message after the stack trace is printed.
				e.printStackTrace();
				throw new IOException();
	        }
	    }
	    return publicKey;
	}

	/**
	 * サーバの識別子（URL）からホスト名を抜き出します。
	 * @param targetServer リモートサーバの識別子
	 * @return 識別子のホスト名。URL として解釈できない場合は null
	 */
    private static String extractHostName(String targetServer) {
        try {
            // The URL constructor requires a protocol it has a handler for, so an identifier
            // without a scheme returns null here.
            URL url = new URL(targetServer);
            return url.getHost();
        } catch (MalformedURLException mue) {
        }

        return null;
    }

    /**
     * 指定バイト列を指定したファイルに書き込みます。
     * @param toFile 書き込み先ファイル
     * @param bytes 書き込むバイト列
     */
    private static void save(File toFile, byte[] bytes) throws IOException {
        try {
            if (toFile.exists()) {
                toFile.delete();
            }
            FileOutputStream out = new FileOutputStream(toFile);
            try {
                out.write(bytes);
            } finally {
                // Closing in finally releases the file even when the write fails.
                out.close();
            }
        } catch (Exception e) {
			// Every failure is converted into an IOException without a message, so callers see
			// only the generic wrapper.
			e.printStackTrace();
			throw new IOException();
        }
    }

    /**
     * 指定ファイルを読み込みバイト列を返します。
     * @param loadingFile 読み込むファイル
     */
    private static byte[] load(File loadingFile) throws IOException {
        // File.length() returns 0 for a missing file, and FileInputStream then throws
        // FileNotFoundException before any read happens.
        int fileSize = (int) loadingFile.length();
        int rest = fileSize;
        byte[] result = new byte[fileSize];
        FileInputStream fin = new FileInputStream(loadingFile);

        try {
            int offset = 0;
            // read may return fewer bytes than requested, so the loop advances offset and shrinks
            // rest until the buffer is full or the stream ends.
            while (rest > 0) {
                int size = fin.read(result, offset, rest);
                if (-1 == size) {
                    break;
                }
                rest -= size;
                offset += size;
            }
        } finally {
            fin.close();
        }
        // If the file shrank while being read, rest stays positive and the load is rejected
        // instead of returning a partly filled array.
        if (0 != rest) {
        	System.out.println("Failed to load.");
        	throw new IOException();
        }
        return result;
    }
}
