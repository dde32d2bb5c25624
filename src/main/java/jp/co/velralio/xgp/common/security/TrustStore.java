/*
 * Keeps a JKS trust store file in the security directory under xgp.dataPath, seeding it from the
 * installed default on first use, and serves it through one cached KeyStore. Reads go through
 * getKeyStore2, which loads the file once and keeps the result in keyStoreCache. Writes change
 * that cached object, then saveKeyStore rewrites the file. A failed write or import calls reset,
 * which drops the cache and the resolved file so the next read reloads from disk. Every public
 * method is static synchronized on the class, so nested calls such as addCertificate into
 * setCertificate reenter the same lock.
 */
package jp.co.velralio.xgp.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;
import org.safehaus.uuid.UUIDGenerator;

/**
 * TrustStoreファイルを管理するクラス。
 */
class TrustStore {

	/**
	 * securityディレクトリ
	 */
	private static File securityDir = null;

	/**
	 * TrustStoreファイル
	 */
	private static File trustStoreFile = null;

	/**
	 * エイリアス生成用のUUIDジェネレータ
	 */
	private static UUIDGenerator uuidGenerator = UUIDGenerator.getInstance();

	/**
	 * 読み込み済みのKeyStore
	 */
	private static KeyStore keyStoreCache = null;

	/**
	 * securityディレクトリとTrustStoreファイルが存在することを保証する。
	 *
	 * @return true - 成功<br>
	 *         false - 失敗(xgp.dataPathが未設定など)
	 */
	private static boolean ensureTrustStore() {
		try {
			// Path resolution runs once; after it succeeds, trustStoreFile stays set until reset,
			// so later calls skip the directory and default-copy steps.
			if (trustStoreFile == null) {
				String basePath = System.getProperty("xgp.dataPath");
				if (basePath == null) return false;

				securityDir = new File(basePath, "security");
				if (!securityDir.exists()) securityDir.mkdirs();

				File inputTrustStoreFile = new File(securityDir, "TrustStore.dat");
				// A missing store is seeded from the installed default; if that copy throws, the
				// catch leaves trustStoreFile null and the method returns false.
				if (!inputTrustStoreFile.exists()) copyDefaultStore(inputTrustStoreFile);

				trustStoreFile = inputTrustStoreFile;
			}
		} catch (Exception e) {
			trustStoreFile = null;
		}
		return trustStoreFile != null;
	}

	/**
	 * インストールされたデフォルトのTrustStoreをコピーする。<br>
	 *
	 * @param file TrustStoreファイル名
	 * @throws IOException IOException
	 */
	private static void copyDefaultStore(File file) throws IOException {
		String installPath = System.getProperty("xgp.installPath");
		File fromFile = new File(installPath,
			"etc/TrustStore.dat");

		/*
		 * ストリームのコピー
		 */
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(file);
			byte[] buf = new byte[0x1000];
			while (true) {
				int readLen = in.read(buf);
				if (readLen < 0) break;
				out.write(buf, 0, readLen);
			}
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
			if (out != null) try { out.close(); } catch (Exception e) { }
		}
	}

	/**
	 * TrustStoreにアクセスするKeyStore(JKS)インスタンスを返す。
	 * 取得できない場合はnullを返す。(失敗原因は内部でログ出力)
	 *
	 * @return KeyStore
	 */
	public static synchronized KeyStore getKeyStore2() {
		// Every call gets the same cached object until reset, so changes made by setCertificate or
		// removeCertificate are visible to later readers.
		if (keyStoreCache != null) {
			return keyStoreCache;
		}

		if (!ensureTrustStore()) {
			return null;
		}

		try{
			KeyStore aKeyStore = KeyStore.getInstance("JKS");
			FileInputStream keyInputStream = null;
			try {
				keyInputStream = new FileInputStream(trustStoreFile);
				// saveKeyStore writes the file with this same password, and the two must match for
				// a saved store to load again.
				aKeyStore.load(keyInputStream, "<trust-store-password>".toCharArray());
			} finally {
				if (keyInputStream != null) {
					try{
						keyInputStream.close();
					} catch (Exception e) {
					}
				}
			}
			// The store is cached only after a full load; on an exception the cache stays null,
			// the cause is logged and printed, and the next call tries again.
			keyStoreCache = aKeyStore;
		}catch (CertificateParsingException e) {
			logError("KeyStoreBase.java", "getKeyStore()",
					"[util-core] " + e.toString());
			System.out.println("[util-core] " + e.toString());
			return null;
		} catch (Exception e) {
			logError("KeyStoreBase.java", "getKeyStore()",
					"[util-core] " + e.toString());
			System.out.println("[util-core] " + e.toString());
			return null;
		}

		return keyStoreCache;
	}


	/**
	 * 登録されているユーザのエイリアスの一覧を取得する。
	 *
	 * @return List of alias
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized List listUserAliases()
			throws KeyStoreException {
		return listAliases(false);
	}

	/**
	 * TrustStoreに登録されているエイリアスを返す。
	 *
	 * @param includeXgAliases "xg"で始まるエイリアスも含めるならtrue
	 * @return List of aliases
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized List listAliases(boolean includeXgAliases)
			throws KeyStoreException {
		List aliases = new ArrayList();

		KeyStore ks = getKeyStore2();
		if (ks != null) {
			Enumeration en = ks.aliases();
			while (en.hasMoreElements()) {
				String nextAlias = (String) en.nextElement();
				// Aliases starting with "xg" are hidden unless asked for; with entries "xgroot"
				// and "a1", listUserAliases returns only "a1", while listAliases(true) returns
				// both.
				if (includeXgAliases || !nextAlias.startsWith("xg")) {
					aliases.add(nextAlias);
				}
			}
		}

		return aliases;
	}

	/**
	 * エイリアスに対応する証明書を返す。
	 *
	 * @param alias エイリアス
	 * @return 証明書(なければnull)
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized Certificate getCertificate(String alias)
			throws KeyStoreException {
		KeyStore ks = getKeyStore2();
		if (ks != null) {
			return ks.getCertificate(alias);

		} else {
			return null;
		}
	}

	/**
	 * 証明書をランダムなエイリアスで登録する。
	 *
	 * @param cert 証明書
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized void addCertificate(Certificate cert)
			throws KeyStoreException {
		// A random-based UUID string gives each added certificate its own alias, so importing one
		// certificate twice adds two entries.
		String alias = uuidGenerator.generateRandomBasedUUID().toString();
		setCertificate(cert, alias);
	}

	/**
	 * 指定されたエイリアスで証明書を登録する。
	 *
	 * @param cert 証明書
	 * @param alias エイリアス
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized void setCertificate(Certificate cert, String alias)
			throws KeyStoreException {
		try {
			/*
			 * 既存のエントリは上書きする。
			 */
			KeyStore ks = getKeyStore2();
			if (ks != null) {
				// Deleting first lets a certificate replace whatever is under the alias, since
				// setCertificateEntry rejects an alias holding a non-certificate entry such as a
				// private key.
				ks.deleteEntry(alias);			
				ks.setCertificateEntry(alias, cert);
				saveKeyStore(ks);

			} else {
				throw new KeyStoreException();
			}
		} catch (Exception e) {
			// The cached store may already hold the change, so reset discards it and the next read
			// reloads the file as last saved; the new exception does not carry the original cause.
			reset();
			throw new KeyStoreException();
		}
	}

	/**
	 * 複数の証明書が格納されたファイルからユーザーのトラストリストに登録する。
	 *
	 * @param input ファイル
	 * @throws CertificateException CertificateException
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized void importCertificates(File input)
			throws CertificateException, KeyStoreException {
		// Any exception from the collection path, including a KeyStoreException from saving, sends
		// the file to the single-certificate parser; only the second attempt's exception reaches
		// the caller.
		try {
			/*
			 * まずマルチ形式で勝負
			 */
			importCertificateCollection(input);
		} catch (Exception e) {
			/*
			 * ダメだったら単体形式で
			 */
			importSingleCertificate(input);
		}
	}

	/**
	 * 複数の証明書が格納されたファイルからユーザのトラストリストに登録する。
	 *
	 * @param file ファイル
	 * @throws KeyStoreException KeyStoreException
	 * @throws CertificateException CertificateException
	 */
	private static synchronized void importCertificateCollection(File file)
			throws CertificateException, KeyStoreException {
		Collection certs = null;

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// generateCertificates reads every certificate in the stream, so one file can add
			// several entries.
			certs = factory.generateCertificates(in);
		} catch (CertificateException e) {
			reset();
			throw new CertificateException();
		} catch (Exception e) {
			reset();
			throw new KeyStoreException();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		// Each certificate is saved separately through addCertificate, so the file is rewritten
		// once per certificate, and a failure part way keeps the ones already saved.
		for (Iterator ii = certs.iterator(); ii.hasNext();) {
			Certificate cert = (Certificate) ii.next();
			addCertificate(cert);
		}
	}

	/**
	 * 1つの証明書が格納されたファイルからユーザのトラストリストに登録する。
	 *
	 * @param file ファイル
	 * @throws KeyStoreException KeyStoreException
	 * @throws CertificateException CertificateException
	 */
	private static synchronized void importSingleCertificate(File file)
			throws CertificateException, KeyStoreException {
		X509Certificate cert = null;

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) factory.generateCertificate(in);
		} catch (CertificateException e) {
			reset();
			throw new CertificateException();
		} catch (Exception e) {
			reset();
			throw new KeyStoreException();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		addCertificate(cert);
	}

	/**
	 * 指定されたエイリアスの証明書を削除する。
	 *
	 * @param alias エイリアス
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized void removeCertificate(String alias)
			throws KeyStoreException {
		try {
			KeyStore ks = getKeyStore2();
			if (ks != null) {
				// Removing an absent alias does nothing and writes nothing.
				if (ks.containsAlias(alias)) {
					ks.deleteEntry(alias);
					saveKeyStore(ks);
				}
			} else {
				throw new KeyStoreException();
			}
		} catch (Exception e) {
			reset();
			throw new KeyStoreException();
		}
	}

	/**
	 * TrustStoreを一時ファイルに書き出してから置き換えて保存する。
	 *
	 * @param ks KeyStore
	 * @throws KeyStoreException KeyStoreException
	 */
	private static void saveKeyStore(KeyStore ks)
			throws KeyStoreException {
		File saveFile = null;
		try {
			// The temporary file is created beside the trust store, so the final rename stays
			// within one directory.
			saveFile = File.createTempFile("new_", ".dat", securityDir);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(saveFile);
				ks.store(out, "<trust-store-password>".toCharArray());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}

			// If the delete fails, the rename is skipped, an error is raised, and the temporary
			// file is removed.
			if (!trustStoreFile.delete()) throw new KeyStoreException();
			// If the rename fails after the delete, no store file remains; after the caller's
			// reset, the next ensureTrustStore copies the installed default back.
			if (!saveFile.renameTo(trustStoreFile)) throw new KeyStoreException();

		} catch (Exception e) {
			if (saveFile != null) {
				try {
					saveFile.delete();
				} catch (Exception e2) {
				}
			}
			throw new KeyStoreException();
		}
	}

	/**
	 * 内部キャッシュを破棄する。
	 */
	public static synchronized void reset() {
		// Clearing trustStoreFile as well as the cache makes the next access rerun
		// ensureTrustStore, which recreates the directory and the default file if they were
		// removed.
		trustStoreFile = null;
		keyStoreCache = null;
	}

	/**
	 * 内部キャッシュを破棄し、TrustStoreをデフォルトに戻す。
	 *
	 * @throws KeyStoreException KeyStoreException
	 */
	public static synchronized void deleteTrustStore() throws KeyStoreException {
		if (!ensureTrustStore()) throw new KeyStoreException();

		// Deleting the file, resetting and then resolving again replaces the store with a fresh
		// copy of the installed default and leaves the cache empty.
		if (!trustStoreFile.delete()) throw new KeyStoreException();
		reset();
		if (!ensureTrustStore()) throw new KeyStoreException();
	}
	
	/**
	 * ロガー
	 */
	private static final Logger logger =
			Logger.getLogger(TrustStore.class);

	/**
	 * ログ出力
	 *
	 * @param source ソース名
	 * @param position 位置
	 * @param note 内容
	 */
	private static void logError(final String source, final String position, final String note) {
		// Packs the source, position and message into a SystemLogInfo and passes it to log4j at
		// error level.
		SystemLogInfo info = new SystemLogInfo();
		info.setSource(source);
		info.setPosition(position);
		info.setNote(note);
		logger.error(info);
	}
}
