/*
 * Packs selected folders and files into a zip and restores them from it, driven by an instruction
 * list read through ArchiveSettingAccessorGC. Each row is a folder (FOL), a file (FIL) or a
 * reflective hook (IBC, IAC, IBU, IAU). Compression copies each listed item, taken from the
 * directory named by its base-path system property, into a contents folder under a work directory.
 * It writes the rows to setting.properties beside that folder, zips the work directory and runs
 * the hook rows around that. Uncompression unzips into the work directory, reloads
 * setting.properties from the archive and copies items back, skipping paths that leave their
 * roots. The two-argument overloads use xgp.dataPath/tmpZipper and turn errors into false; the
 * five-argument overloads use a caller-supplied directory, pass a parameter object to hooks and
 * let exceptions through.
 */
package jp.co.velralio.xgp.common.archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipException;

import jp.co.velralio.xgp.common.maintenance.framework.util.LogWrapper;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.util.UUIDGenerator;

import org.apache.commons.io.FileUtils;

/**
 * 圧縮を行うユーティリティクラス。<br>
 * 圧縮指示ファイル内に配置するターゲットアプリによって、圧縮/復元の処理を行う圧縮ユーティリティクラスです。
 * <p/>
 * 
 */
public class Zipper
{
	/**
	 * デフォルトコンストラクタ
	 */
	private Zipper()
	{
	}
	
	/**
	 * 引数の圧縮指示ファイルパスから当該ターゲットアプリに対する圧縮を行う。
	 * @param sGcListPath 圧縮指示ファイルパス
	 * @param zipDataRoot ZIP格納ベースパス
	 * @return 圧縮できた場合は true、失敗した場合は false
	 */
	public static boolean compress(String sGcListPath, String zipDataRoot)
	{
		boolean result = true;
		try
		{

			// A null list means the instruction file yielded no keys, so nothing is copied or
			// zipped and the method still returns true.
			ObjectItemList objectItems = loadGcList(sGcListPath);
			if (objectItems != null)
			{
				// Hooks run in lenient mode with no parameter object: a failing IBC hook is
				// skipped and the next one still runs.
				runBeforeCompress(objectItems, null, false);
			
				String workDir = getWorkDir();
				String contentsDir = getContentsDir();
			
				// Items land under tmpZipper/contents with their relative paths kept, which is the
				// layout restoreFolders and restoreFiles read back after unzipping.
				copyFolders(objectItems, contentsDir);
				copyFiles(objectItems, contentsDir);
			
				// Rows are written into the work directory before zipping so the archive carries
				// them; keys restart at zero per type, e.g. the second file row becomes FIL1.
				saveItems(objectItems.getFol(), "FOL");
				saveItems(objectItems.getFil(), "FIL");
				saveItems(objectItems.getCbi(), "IBC");
				saveItems(objectItems.getCai(), "IAC");
				saveItems(objectItems.getUbi(), "IBU");
				saveItems(objectItems.getUai(), "IAU");
			
				// The whole work directory, settings file and contents together, is zipped; a
				// ZipException gives false, but cleanup and the after-hooks below still run.
				result = zipFolder(workDir, zipDataRoot);
			
				deleteFolder2(workDir);
			
				runAfterCompress(objectItems, null, false);
			}
		}
		catch (Exception e)
		{
			// An exception skips the remaining steps, including deleting the work directory, and
			// the method returns false.
			result = false;
		}
		return result;
	}

	/**
	 * 引数の圧縮指示ファイルパスから当該ターゲットアプリに対する圧縮を行う。
	 * @param sGcListPath 圧縮指示ファイルパス
	 * @param zipDataRoot ZIP格納ベースパス
	 * @param sTmpWorkDirPath 一時ワークディレクトリパス
	 * @param isLogicalError true: 圧縮後に一時ワークディレクトリを削除する場合
	 * @param objList パラメータオブジェクトリスト
	 * @return 圧縮できた場合は true、失敗した場合は false
	 * @throws Exception 関数呼出し時に起きたエラー
	 */
	public static boolean compress(String sGcListPath, String zipDataRoot, String sTmpWorkDirPath, boolean isLogicalError, Object objList) throws Exception
	{
		boolean result = true;

		// Nothing is caught in this form: exceptions from parsing, copying, zipping setup or a
		// strict hook reach the caller.
		ObjectItemList objectItems = loadGcList(sGcListPath);
		if (objectItems != null)
		{
			// ensureDir creates only the last path level, so the parent of sTmpWorkDirPath must
			// already exist.
			String workDir = ensureDir(sTmpWorkDirPath);
			String contentsDir = getContentsDirOf(sTmpWorkDirPath);

			copyFolders(objectItems, contentsDir);
			copyFiles(objectItems, contentsDir);

			// Rows are saved before the strict IBC hooks run, so in this form the hooks see a
			// fully staged directory and a failing hook throws before anything is zipped.
			saveItemsTo(objectItems.getFol(), "FOL", sTmpWorkDirPath);
			saveItemsTo(objectItems.getFil(), "FIL", sTmpWorkDirPath);
			saveItemsTo(objectItems.getCbi(), "IBC", sTmpWorkDirPath);
			saveItemsTo(objectItems.getCai(), "IAC", sTmpWorkDirPath);
			saveItemsTo(objectItems.getUbi(), "IBU", sTmpWorkDirPath);
			saveItemsTo(objectItems.getUai(), "IAU", sTmpWorkDirPath);

			// runBeforeCompress +++
			runBeforeCompress(objectItems, objList, true);
			// runBeforeCompress ---

			result = zipFolder(workDir, zipDataRoot);
			
			// With isLogicalError false, the staged contents and setting.properties stay in
			// sTmpWorkDirPath.
			if (isLogicalError)
			{
				deleteFolder2(workDir);
			}

			// After-compress hooks receive objList and run even when zipping returned false.
			runAfterCompress(objectItems, objList, true);
		}

		return result;
	}

	/**
	 * 引数の圧縮指示ファイルパスから当該ターゲットアプリに対する復元を行う。<br>
	 * zipファイル格納先ディレクトリを渡す。
	 * @param sGcListPath 圧縮指示ファイルパス
	 * @param zipDataRoot ZIP格納ベースパス
	 * @return 復元できた場合は true、失敗した場合は false
	 */
	public static boolean uncompress(String sGcListPath, String zipDataRoot)
	{
		boolean isSuccess = true;
		try
		{
			/*
			 * 圧縮指示ファイルからオブジェクトリスト取得
			 */
			ObjectItemList objectItems = loadGcList(sGcListPath);
			// uncompress
			if (objectItems != null)
			{
				// Before-uncompress hooks come from the instruction file, not from the archive's
				// settings; unzipping proceeds even when that file yields no rows.
				runBeforeUncompress(objectItems, null, false);
			}
			/*
			 * Zip解凍
			 */
			String workDir = getWorkDir();

			// On a ZipException nothing is restored, but the work directory is still deleted
			// below.
			isSuccess = unzipFolder(workDir, zipDataRoot);

			// 一時ワークディレクトリに展開されたファイル群をコピー
			if (isSuccess)
			{
				String contentsDir = getContentsDir();

				/*
				 * 設定ファイルロード
				 */
				String settingFilePath = getSettingFile();
				// setting.properties is read after extraction, so these are the rows saved when
				// the archive was built; getSettingFile creates an empty file first if the archive
				// had none.
				ObjectItemList propertyItems = loadPropertiesList(settingFilePath);

				/* 設定ファイルからオブジェクトリストを取得できた場合 */
				if (propertyItems != null)
				{
					// Only the folder result decides the outcome; restoreFiles is void and its
					// copy errors are swallowed in copyFile.
					isSuccess = restoreFolders(propertyItems, contentsDir);

					restoreFiles(propertyItems, contentsDir);
				}
			}
			/*
			 * データ退避ディレクトリ削除
			 */
			deleteFolder2(workDir);

			// runAfterUncompress
			if (objectItems != null)
			{
				runAfterUncompress(objectItems, null, false);
			}
		}
		catch (Exception e)
		{
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * 引数の圧縮指示ファイルパスから当該ターゲットアプリに対する復元を行う。<br>
	 * zipファイル格納先ディレクトリを渡す。
	 * @param sGcListPath 圧縮指示ファイルパス
	 * @param zipDataRoot ZIP格納ベースパス
	 * @param sTmpWorkDirPath 一時ワークディレクトリパス
	 * @param isLogicalError true: 復元後に一時ワークディレクトリを削除する場合
	 * @param objList パラメータオブジェクトリスト
	 * @return 復元できた場合は true、失敗した場合は false
	 * @throws Exception 関数呼出し時に起きたエラー
	 */
	public static boolean uncompress(String sGcListPath, String zipDataRoot, String sTmpWorkDirPath, boolean isLogicalError, Object objList) throws Exception
	{
		boolean isSuccess = true;
		/*
		 * 圧縮指示ファイルからオブジェクトリスト取得
		 */
		ObjectItemList objectItems = loadGcList(sGcListPath);

		// uncompress +++
		// runBeforeUncompress

		if (objectItems != null)
		{
			// Strict mode with objList: a failing before-uncompress hook throws before anything is
			// unzipped.
			runBeforeUncompress(objectItems, objList, true);
		}
		// uncompress ---

		/*
		 * Zip解凍
		 */
		String workDir = ensureDir(sTmpWorkDirPath);
		// The value returned by this method reflects only this unzip; the restoreFolders result
		// below is not kept.
		isSuccess = unzipFolder(workDir, zipDataRoot);

		// Here the after-uncompress hooks run right after extraction, before folders and files are
		// copied back, and even when unzipping failed.
		if (objectItems != null)
		{
			// runAfterUncompress
			runAfterUncompress(objectItems, objList, true);
		}

		// 一時ワークディレクトリに展開されたファイル群をコピー
		if (isSuccess)
		{
			String contentsDir = getContentsDirOf(sTmpWorkDirPath);

			/* 設定ファイルロード */
			String settingFilePath = getSettingFileOf(sTmpWorkDirPath);
			// The settings file read here is the one just extracted into the caller's directory.
			ObjectItemList propertyItems = loadPropertiesList(settingFilePath);
			
			if (propertyItems != null)
			{
				restoreFolders(propertyItems, contentsDir);
				restoreFiles(propertyItems, contentsDir);
			}
		}
		
		if (isLogicalError)
		{
			deleteFolder2(workDir);
		}

		return isSuccess;
	}

	/**
	 * 引数のパスからオブジェクトリストを取得する。<br>
	 * オブジェクトリストをソートして返す。
	 * @param sGcListPath 圧縮指示ファイルパス
	 * @return オブジェクトリスト（キー昇順にソートされたもの）。
	 */
	private static ObjectItemList loadGcList(String sGcListPath)
	{
		// Rows come through the GC accessor; the result is null when the instruction file has no
		// keys.
		return parseObjectList(sGcListPath, new ArchiveSettingAccessorGC());		
	}
	
	/**
	 * 引数のプロパティファイルから設定情報を読み込む
	 * @param sFilePath プロパティファイルパス
	 * @return オブジェクトリスト
	 */
	private static ObjectItemList loadPropertiesList(String sFilePath)
	{
		// Reads the rows written by saveItems or saveItemsTo, keyed by type prefix plus index.
		return parseObjectList(sFilePath, new ArchiveSettingAccessorProperties());
	}
	
	/**
	 * 圧縮指示リストまたは設定ファイルを解析する
	 * @param sFilePath 圧縮指示リストまたは設定ファイルパス
	 * @param accessor 圧縮指示リストならアクセサーGCを、設定ファイルならアクセサーPropertiesを渡す
	 * @return オブジェクトリスト
	 */
	private static ObjectItemList parseObjectList(String sFilePath, ArchiveSettingAccessor accessor)
	{
		ObjectItemList objList = null;

		String[] coll = accessor.getObjectList(sFilePath);
		
		// Sorting is skipped for a null key array. Sorted keys keep
		// item order stable, but as strings, so for example FOL10 sorts before FOL2.
		if (coll != null)
			Arrays.sort(coll);

		// A null or empty key list yields null, which every caller treats as nothing to do.
		if (coll != null && coll.length > 0)
		{
			objList = new ObjectItemList();
			for (int i = 0; coll.length > i; i++)
			{
				String[] cols = accessor.getObject(sFilePath, coll[i]);
				ObjectItem objItem = new ObjectItem();
				// Type codes match case-insensitively; a row with an unrecognised code builds an
				// item that is added to no list and so is dropped.
				objItem.setObjectType(elementAt(cols, 0));
				// FOL columns are base-path property name, relative path, preserve flag and clean
				// flag; missing trailing columns become empty strings.
				if (cols[0].equalsIgnoreCase("FOL"))
				{
					objItem.setBasePath(elementAt(cols, 1));
					objItem.setPath(elementAt(cols, 2));
					objItem.setPreserve(elementAt(cols, 3));
					objItem.setClean(elementAt(cols, 4));
				}
				if (cols[0].equalsIgnoreCase("FIL"))
				{
					objItem.setBasePath(elementAt(cols, 1));
					objItem.setPath(elementAt(cols, 2));
				}

				if (isInvokeType(cols[0]))
				{
					objItem.setClassName(elementAt(cols, 1));
					objItem.setMethodName(elementAt(cols, 2));

					// Columns after the method name become string parameters, e.g. IBC, p.C, run,
					// x, y gives {x, y}; exactly three columns give null.
					if (cols.length <= 3)
					{
						objItem.setParameters(null);
					}
					else
					{
						String[] args = new String[cols.length - 3];
						for (int iArg = 0; args.length > iArg; iArg++)
						{
							args[iArg] = cols[iArg+3];
						}
						objItem.setParameters(args);
					}
				}
				
				if (cols[0].equalsIgnoreCase("FOL"))
				{
					objList.addFol(objItem);
				}
				if (cols[0].equalsIgnoreCase("FIL"))
				{
					objList.addFil(objItem);
				}
				if (cols[0].equalsIgnoreCase("IBC"))
				{
					objList.addCbi(objItem);
				}
				if (cols[0].equalsIgnoreCase("IAC"))
				{
					objList.addCai(objItem);
				}
				if (cols[0].equalsIgnoreCase("IBU"))
				{
					objList.addUbi(objItem);
				}
				if (cols[0].equalsIgnoreCase("IAU"))
				{
					objList.addUai(objItem);
				}
			}
		}

		return objList;
	}
	
	/**
	 * Returns an empty string past the end so short rows do not throw; an empty flag then compares
	 * unequal to true.
	 */
	private static String elementAt(String[] array, int index)
	{
		if (array.length <= index)
			return "";
		return array[index];
	}
	
	/**
	 * ObjectItemの内容を設定ファイルに保存する
	 * @param list ObjectItem格納リスト
	 * @param prefix ObjectItemのタイプを設定
	 */
	private static void saveItems(List list, String prefix)
	{
		// setting.properties is created in tmpZipper if missing, so the accessor has a file to
		// write to.
		String propFilePath = getSettingFile();
		ArchiveSettingAccessor accessor = new ArchiveSettingAccessorProperties();
		
		// Keys are prefix plus position in this list, e.g. FOL0 and FOL1, which parseObjectList
		// reads back.
		for (int i = 0; list.size() > i; i++)
		{
			ObjectItem objItem = (ObjectItem)list.get(i);
			accessor.setObject(propFilePath, prefix + "" + i, toStringArray(objItem, prefix));
		}
	}
	
	/**
	 * ObjectItemの内容が格納された設定ファイルの配置場所を指定して保存する
	 * @param list ObjectItem格納リスト
	 * @param prefix ObjectItemのタイプを設定
	 * @param depositDir 設定ファイルを配置するディレクトリ
	 */
	private static void saveItemsTo(List list, String prefix, String depositDir)
	{
		// Same keying as saveItems, but the settings file sits in depositDir.
		String propFilePath = getSettingFileOf(depositDir);
		ArchiveSettingAccessor accessor = new ArchiveSettingAccessorProperties();

		for (int i = 0; list.size() > i; i++)
		{
			ObjectItem objItem = (ObjectItem) list.get(i);
			accessor.setObject(propFilePath, prefix + "" + i, toStringArray(objItem, prefix));
		}
	}
	
	/**
	 * ObjectItemをString配列化する
	 * @param objItem ObjectItem
	 * @param prefix ObjectItemのタイプ
	 * @return String配列
	 */
	private static String[] toStringArray(ObjectItem objItem, String prefix)
	{
		// Column order matches what parseObjectList reads, so a saved row parses back into an
		// equal item; an unrecognised prefix gives an empty array.
		List l = new ArrayList();
		
		if (prefix.equalsIgnoreCase("FOL"))
		{
			l.add(objItem.getObjectType());
			l.add(objItem.getBasePath());
			l.add(objItem.getPath());
			l.add(objItem.getPreserve());
			l.add(objItem.getClean());
		}
		if (prefix.equalsIgnoreCase("FIL"))
		{
			l.add(objItem.getObjectType());
			l.add(objItem.getBasePath());
			l.add(objItem.getPath());
		}
		if (isInvokeType(prefix))
		{
			l.add(objItem.getObjectType());
			l.add(objItem.getClassName());
			l.add(objItem.getMethodName());
			
			String[] params = objItem.getParameters();
			// Null parameters add nothing, so the row has exactly three columns and reloads with
			// null parameters.
			if (params != null)
			{
				for (int i = 0; params.length > i; i++)
				{
					l.add(params[i]);
				}
			}
		}
		return toArray(l);
	}

	/**
	 * 引数のパスフォルダをZip圧縮する。
	 * @param targetFoldername 圧縮対象フォルダのパス
	 * @param zipFolderPath 圧縮ファイル作成先のパス
	 * @return boolean 圧縮できた場合は true、失敗した場合は false
	 */
	private static boolean zipFolder(String targetFoldername, String zipFolderPath)
	{
		boolean isSuccess = true;
		try
		{
			// Only ZipException becomes false; unchecked exceptions reach the caller.
			ZipUtility.makeZip(targetFoldername, zipFolderPath, true);
		}
		catch (ZipException ze)
		{
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 引数のzipファイル名のファイルを指定のディレクトリに解凍する。
	 * @param targetFoldername 解凍先のフォルダパス。
	 * @param targetZipFilename 対象のZipファイルのパス。
	 * @return 解凍できた場合は true、失敗した場合は false
	 */
	private static boolean unzipFolder(String targetFoldername, String targetZipFilename)
	{
    	boolean isSuccess = true;
    	try
    	{
			// Extracts targetZipFilename into targetFoldername; as in zipFolder, only ZipException
			// is mapped to false.
			ZipUtility.unzip(targetFoldername, targetZipFilename);
		}
    	catch (ZipException ze)
    	{
    		isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * ObjectItemListの持つオブジェクトリストのうち<br>
	 * オブジェクトタイプ="FOL"のオブジェクトをコピーする
	 * @param objectItems オブジェクトリスト
	 * @param sDistPath コピー先パス
	 */
	private static void copyFolders(ObjectItemList objectItems, String sDistPath)
	{
		// The base-path column names a system property whose value is the source root; if it is
		// unset, the null parent makes the path resolve from the current directory.
		List listFolder = objectItems.getFol();
		for (int i = 0; listFolder.size() > i; i++)
		{
			ObjectItem objItem = (ObjectItem) listFolder.get(i);

			// 元データのパス
			String sJoinTargetPath = joinPath(System.getProperty(objItem.getBasePath()),
									 objItem.getPath());

			// コピー先データのパス
			String sJoinDestPath = joinPath(sDistPath, objItem.getPath());

			// 保存のオプション
			boolean preserve = false;
			// A preserve value of true in any case keeps file dates; any other value, including an
			// empty column, does not.
			if (objItem.getPreserve().equalsIgnoreCase("true"))
			{
				preserve = true;
			}
			// A missing or unreadable source folder throws IOException and is skipped, so
			// compression continues with the remaining items.
			try
			{
				FileUtils.copyDirectory(new File(sJoinTargetPath),
										new File(sJoinDestPath),
										preserve);
			}
			catch (IOException ioe)
			{
				// do nothing.
			}
		}
	}

	/**
	 * ObjectItemListの持つオブジェクトリストのうち<br>
	 * オブジェクトタイプ="FOL"のオブジェクトを復元する。<br>
	 * （settingファイルの情報を元にコピー・削除を行う）
	 * @param objectItems オブジェクトリスト
	 * @param sSrcPath 復元前ファイル格納先パス
	 * @return 成功したら true、失敗したら false
	 */
	private static boolean restoreFolders(ObjectItemList objectItems, String sSrcPath)
	{
		boolean isSuccess = true;
		List listFolder = objectItems.getFol();
		for (int i = 0; listFolder.size() > i; i++)
		{
			// オブジェクトアイテム取得
			ObjectItem objItem = (ObjectItem) listFolder.get(i);

			// チェック元データのパス
			String sJoinCheckSrcPath = joinPath(sSrcPath, objItem.getPath());

			// チェック先パス
			String sJoinCheckDescPath =
				joinPath(System.getProperty(objItem.getBasePath()), objItem.getPath());

			// Items whose path climbs out of either root, e.g. ../etc, are skipped instead of
			// restored.
			if (!isWithin(sSrcPath, objItem.getPath()) ||
				!isWithin(System.getProperty(objItem.getBasePath()), objItem.getPath()))
			{
				continue;
			}

			// When clean is set, the existing target will be moved to
			// <xgp.dataPath>/tmp/<name><uuid>, so the random suffix keeps the move from hitting an
			// existing folder and it can be moved back if copying fails.
			File checkSrcFile = new File(sJoinCheckSrcPath);
			File checkDescFile = new File(sJoinCheckDescPath);

			// ディレクトリ名を取得
			String checkDescFileName = checkDescFile.getName();

			// テンポラリディレクトリ
			String checkDescFileRenameDir =
					ensureDir(joinPath(System.getProperty("xgp.dataPath"), "tmp"));

			// uuid
			String uuid = UUIDGenerator.getInstance().generateRandomBasedUUID();

			// テンポラリディレクトリ＋ディレクトリ名＋uuid
			String checkDescFileRenameFullPath = 
				new File(checkDescFileRenameDir,
						 checkDescFileName + uuid).getAbsolutePath();

			// データが存在すれば
			if (checkSrcFile.exists())
			{
				// Without clean, the archive copy is merged over the existing target; a folder
				// absent from the archive leaves the target untouched.
				boolean rename = false;
				// クリアフラグ=true && ファイルが存在すれば
				if (objItem.getClean().equalsIgnoreCase("true") && checkDescFile.exists())
				{
					// テンポラリディレクトリにリネーム
					isSuccess = renameFolder2(sJoinCheckDescPath,
											  checkDescFileRenameFullPath);
					if (!isSuccess)
					{
						// A failed move stops restoring at once, leaving later folder items
						// unprocessed.
						return false;
					}
					rename = true;
				}

				// ソースフォルダからコピー
				isSuccess = copyFolder2(sJoinCheckSrcPath,		// 復元元		
									    sJoinCheckDescPath,		// 復元先
									    checkDescFileRenameFullPath, // 復元先退避元
										rename,					// 退避の有無
										objItem.getPreserve()); // オブション

				if (!isSuccess)
				{
					// copyFolder2 has already tried to move the old folder back before this
					// return.
					return false;
				}

				// フォルダ削除
				deleteFolder2(checkDescFileRenameFullPath);
			}
		}

		// Reached when every item was skipped, absent from the archive or copied successfully.
		return true;
	}
	
	/**
	 * ObjectItemListの持つオブジェクトリストのうち<br>
	 * オブジェクトタイプ="FIL"のオブジェクトをコピーする
	 * @param objectItems オブジェクトリスト
	 * @param sRootPath コピー先ファイル格納先パス
	 */
	private static void copyFiles(ObjectItemList objectItems, String sRootPath)
	{
		// Each source is the base-path property value joined with the item path; the same relative
		// path under sRootPath is the destination.
		final List list = objectItems.getFil();
		for (int i = 0; list.size() > i; i++)
		{
			final ObjectItem objItem = (ObjectItem)list.get(i);
			
			// 移動元のパス
			final String srcPath = joinPath(System.getProperty(objItem.getBasePath()),
								   objItem.getPath());

			// 移動先パス
			final String destPath = joinPath(sRootPath, objItem.getPath());
			
			// copyFile swallows IOException, so a missing source file is skipped silently.
			copyFile(srcPath, destPath);
		}
	}
	
	/**
	 * ObjectItemListの持つオブジェクトリストのうち<br>
	 * オブジェクトタイプ="FIL"のオブジェクトを復元する
	 * @param objectItems オブジェクトリスト
	 * @param sDestPath 復元元ファイル格納先パス
	 */
	private static void restoreFiles(ObjectItemList objectItems,
									 String sDestPath)
	{
		final List list = objectItems.getFil();
		for (int i = 0; list.size() > i; i++)
		{
			final ObjectItem objItem = (ObjectItem) list.get(i);
			// 移動元のパス
			final String srcPath = joinPath(sDestPath, objItem.getPath());

			// 移動先パス
			final String destPath = joinPath(System.getProperty(objItem.getBasePath()),
									objItem.getPath());

			// As in restoreFolders, paths escaping the contents directory or the target root are
			// skipped; restored files overwrite existing ones.
			if (!isWithin(sDestPath, objItem.getPath()) ||
				!isWithin(System.getProperty(objItem.getBasePath()), objItem.getPath()))
			{
				continue;
			}

			copyFile(srcPath, destPath);
		}
	}
	
	/**
	 * 圧縮前処理を実行する
	 * @param objectItems ObjectItemList
	 * @param parameterObject パラメータオブジェクトリスト
	 * @param isLogicalError 論理エラーチェックを行う場合はtrue
	 * @throws Exception 関数呼び出し時のエラー
	 */
	private static void runBeforeCompress(ObjectItemList objectItems, Object parameterObject, boolean isLogicalError) throws Exception
	{
		// Each phase uses its own row type: IBC here, IAC after compress, IBU before and IAU after
		// uncompress.
		invokeItems(objectItems.getCbi(), parameterObject, isLogicalError);
	}
	
	/**
	 * 圧縮後処理を実行する
	 * @param objectItems ObjectItemList
	 * @param parameterObject パラメータオブジェクトリスト
	 * @param isLogicalError 論理エラーチェックを行う場合はtrue
	 * @throws Exception 関数呼び出し時のエラー
	 */
	private static void runAfterCompress(ObjectItemList objectItems, Object parameterObject, boolean isLogicalError) throws Exception
	{
		invokeItems(objectItems.getCai(), parameterObject, isLogicalError);
	}
	
	/**
	 * 復元前処理を実行する
	 * @param objectItems ObjectItemList
	 * @param parameterObject パラメータオブジェクトリスト
	 * @param isLogicalError 論理エラーチェックを行う場合はtrue
	 * @throws Exception 関数呼び出し時のエラー
	 */
	private static void runBeforeUncompress(ObjectItemList objectItems, Object parameterObject, boolean isLogicalError) throws Exception
	{
		invokeItems(objectItems.getUbi(), parameterObject, isLogicalError);
	}
	
	/**
	 * 復元後処理を実行する
	 * @param objectItems ObjectItemList
	 * @param parameterObject パラメータオブジェクトリスト
	 * @param isLogicalError 論理エラーチェックを行う場合はtrue
	 * @throws Exception 関数呼び出し時のエラー
	 */
	private static void runAfterUncompress(ObjectItemList objectItems, Object parameterObject, boolean isLogicalError) throws Exception
	{
		invokeItems(objectItems.getUai(), parameterObject, isLogicalError);
	}
	
	/**
	 * リフレクションによって任意のメソッド呼出しを実行するユーティリティ
	 * @param list ObjectItem格納リスト
	 * @param parameterObject パラメータオブジェクトリスト
	 * @param isLogicalError 論理エラーチェックを行う場合はtrue
	 * @throws Exception 関数呼び出し時のエラー
	 */
	private static void invokeItems(List list, Object parameterObject, boolean isLogicalError) throws Exception
	{
		// Rows run in list order, which follows the sorted keys.
		for (int i = 0; list.size() > i; i++)
		{
			ObjectItem objItem = (ObjectItem)list.get(i);
			String className = objItem.getClassName();
			String methodName = objItem.getMethodName();
			String[] parameters = objItem.getParameters();

			try
			{
				// getMethod finds only public methods and matches argument types exactly.
				Class cls = Class.forName(className);
				
				if (parameters != null)
				{
					if (parameterObject == null)
					{
						// Every text parameter is a String, so the lookup asks for a method taking
						// that many String arguments.
						Class[] clss = new Class[parameters.length];
						for (int j = 0; parameters.length > j; j++)
						{
							clss[j] = parameters[j].getClass();
						}
						Method method = cls.getMethod(methodName, clss);
						// The Class object is passed as receiver, which Method.invoke ignores only
						// for static methods; an instance method fails with
						// IllegalArgumentException.
						method.invoke(cls, parameters);
					}
					else
					{
						// The parameter object is appended last with its runtime class, e.g. IBC,
						// p.C, run, x with an ArrayList looks up run(String, ArrayList); a method
						// declared with a supertype would not match.
						Class[] clss = new Class[parameters.length+1];
						Object[] args = new Object[parameters.length+1];
						for (int j = 0; parameters.length > j; j++)
						{
							clss[j] = parameters[j].getClass();
							args[j] = parameters[j];
						}
						clss[parameters.length] = parameterObject.getClass();
						args[parameters.length] = parameterObject;
						Method method = cls.getMethod(methodName, clss);
						method.invoke(cls, args);
					}
				}
				else
				{
					if (parameterObject == null)
					{
						Method method = cls.getMethod(methodName);
						method.invoke(cls);
					}
					else
					{
						Class[] clss = new Class[1];
						Object[] args = new Object[1];
						clss[0] = parameterObject.getClass();
						args[0] = parameterObject;
						Method method = cls.getMethod(methodName, clss);
						method.invoke(cls, args);
					}
				}
			}
			catch (Exception e)
			{
				// Strict mode rethrows the first failure, including a hook's own error wrapped in
				// InvocationTargetException, and skips the remaining rows; lenient mode moves on.
				if (isLogicalError)
					throw e;
				else
					continue;
			}
		}
	}

	/**
	 * ワークディレクトリを取得する
	 * @return String ワークディレクトリ
	 */
	private static String getWorkDir()
	{
		// Resolves to <xgp.dataPath>/tmpZipper and creates only that last level; with the property
		// unset, the path is tmpZipper relative to the current directory.
		return ensureDir(joinPath(System.getProperty("xgp.dataPath"),
		                          "tmpZipper"));
	}
	
	/**
	 * コンテントディレクトリを取得する
	 * @return String コンテントディレクトリ
	 */
	private static String getContentsDir()
	{
		return ensureDir(joinPath(getWorkDir(),
		                          "contents"));
	}
	
	/**
	 * 設定ファイルパス(setting.properties)を取得する
	 * @return String 設定ファイル相対パス
	 */
	private static String getSettingFile()
	{
		return ensureFile(joinPath(getWorkDir(),
		                           "setting.properties"));
	}

	/**
	 * boxディレクトリ内のコンテントディレクトリを取得する
	 * @param targetDir boxディレクトリのパス
	 * @return String コンテントディレクトリパス
	 */
	private static String getContentsDirOf(String targetDir)
	{
		// Same layout as the tmpZipper helpers, but rooted at the caller's directory.
		return ensureDir(joinPath(ensureDir(targetDir),
		                          "contents"));
	}

	/**
	 * boxディレクトリ内の設定ファイルを取得する
	 * @param targetDir boxディレクトリのパス
	 * @return String 設定ファイルパス
	 */
	private static String getSettingFileOf(String targetDir)
	{
		return ensureFile(joinPath(ensureDir(targetDir),
		                           "setting.properties"));
	}

	/**
	 * パス結合ユーティリティ
	 * @param parentDir 親ディレクトリ
	 * @param node ディレクトリノード
	 * @return String パス結合１
	 */
	private static String joinPath(String parentDir, String node)
	{
		// A null parentDir, as from an unset system property, yields node alone.
		final File file = new File(parentDir, node);
		return file.getPath();
	}

	/**
	 * 結合したパスが親ディレクトリ配下に収まるかを判定する
	 * @param parentDir 親ディレクトリ
	 * @param node ディレクトリノード
	 * @return boolean 親ディレクトリ配下なら true
	 */
	private static boolean isWithin(String parentDir, String node)
	{
		try
		{
			// Both paths are canonicalised so .. segments and symbolic links are resolved before
			// comparing.
			final File base = new File(parentDir, ".").getCanonicalFile();
			final File target = new File(parentDir, node).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops sibling names from matching, e.g. base /data/app
			// against /data/app2/x compares the prefix /data/app/ and fails.
			if (!basePath.endsWith(File.separator))
			{
				basePath = basePath + File.separator;
			}
			return target.equals(base) || target.getPath().startsWith(basePath);
		}
		catch (IOException ioe)
		{
			// Paths that cannot be canonicalised count as outside.
			return false;
		}
	}

	/**
	 * ディレクトリ保証ユーティリティ
	 * @param dir 保証対象ディレクトリ
	 * @return String 保証されたディレクトリ
	 */
	private static String ensureDir(String dir)
	{
		final File file = new File(dir);
		// mkdir creates a single level and its result is unchecked; the path is returned either
		// way.
		if (!file.exists())
			file.mkdir();
		return file.getPath();
	}
		
	/**
	 * フォルダを削除する。<br>
	 * フォルダ内にファイルが存在する場合でも削除する。
	 * @param targetFolderPath 削除対処フォルダのパス
	 */
	private static void deleteFolder2(String targetFolderPath) {
		File targetFolder = new File(targetFolderPath);
		try{
			// Deletes recursively and only logs failures, so callers continue whether or not the
			// directory went away.
			FileUtils.deleteDirectory(targetFolder);
			if (targetFolder.exists())
			{
				logMessage("Zipper#deleteFolder()",
						   "Folder [" + targetFolderPath + "] was not deleted.");		
			}
		}catch(Exception e)
		{
			logMessage("Zipper#deleteFolder()",
					   "Failed to delete folder [" + targetFolderPath + "]. " + e.getMessage());
		}
	}
	
	/**
	 * ファイルを生成する
	 * @param targetFilePath ファイルのパス
	 * @return String 保証されたファイルのパス
	 */
	private static String ensureFile(String targetFilePath)
	{
		final File file = new File(targetFilePath);
		try
		{
			// An existing file is left as is; a creation failure is ignored and the path is still
			// returned.
			if (!file.exists())
				file.createNewFile();
		}
		catch (IOException ioe)
		{
			// do nothing
		}
		return file.getPath();
	}
	
	/**
	 * 一つのファイルのコピーを行う
	 * @param sFromFilePath コピー元ファイルのパス
	 * @param sToFilePath コピー先ファイルのパス
	 */
	private static void copyFile(String sFromFilePath, String sToFilePath)
	{
		File srcFile = new File(sFromFilePath);
		File destFile = new File(sToFilePath);

		try
		{
			// Overwrites an existing destination and creates its parent directories; failures are
			// ignored.
			FileUtils.copyFile(srcFile, destFile);
		}
		catch (IOException e)
		{
			// do nothing
		}
	}

	/**
	 * オブジェクトタイプが invoke 形式か否かを判定するユーティリティ
	 * @param objectType オブジェクトタイプ
	 * @return boolean true: invoke 系、false: それ以外
	 */
	private static boolean isInvokeType(String objectType)
	{
		boolean b = false;
		if (objectType.equalsIgnoreCase("IBC") ||
			objectType.equalsIgnoreCase("IAC") ||
			objectType.equalsIgnoreCase("IBU") ||
			objectType.equalsIgnoreCase("IAU"))
		{
			b = true;
		}
		return b;
	}
	
	/**
	 * String List から String の配列を返すユーティリティ
	 * @param l List
	 * @return String配列
	 */
	private static String[] toArray(List l)
	{
		String[] stringArray = new String[l.size()];
		for (int i = 0; l.size() > i; i++)
		{
			stringArray[i] = (String)l.get(i);
		}			
		return stringArray;
	}
	
	/**
	 * フォルダのリネームを行う
	 * @param sFromFolderPath リネーム前のフォルダのパス
	 * @param sToFolderPath リネーム後のフォルダのパス
	 * @return 成功したら true、失敗したら false
	 */
	private static boolean renameFolder2(String sFromFolderPath, String sToFolderPath)
	{
		try
		{
			// 移動元のディレクトリ
			final File fromFolder = new File(sFromFolderPath);

			// 移動先のディレクトリ(引数にファイルも渡せるので移動先にファイル名を指定することでファイル名を変えることもできる)
			final File toFolder = new File(sToFolderPath);

			moveDirectory(fromFolder, toFolder);

			return true;
		}
		catch (Exception e)
		{
			// エラーログ出力
			logMessage("Zipper#renameFolder()",
					   "Folder [" + sFromFolderPath + "] could not be renamed to folder [" + 
					   sToFolderPath + "]. Err: " + e.getMessage());
			e.printStackTrace();
			
			// リネームミス(恐らく sFromFolderPath は存在している)
			try
			{
				// ロールバック
				moveDirectory(new File(sToFolderPath), new File(sFromFolderPath));
			}
			catch (Exception ex)
			{
				// 何かでエラーはおきている
				String sMessage = "Folder [" + sFromFolderPath + "] could not be rollbacked from folder [" + 
				sToFolderPath + "]. Err: " + ex.getMessage();

				// Reached when moving back also fails, for example because the first move never
				// created sToFolderPath; this goes to the system log rather than the console.
				LogWrapper.writeSystemLogError("Zipper#renameFolder()",
				                               10200001,
				                               sMessage);	
				ex.printStackTrace();
			}

			return false;
		}
	}
	
	/**
	 * フォルダをコピーする
	 * @param sFromFolderPath コピー元フォルダのパス
	 * @param sToFolderPath コピー先フォルダのパス
	 * @param sTmpFolderPath 復元対象フォルダが既に存在した場合バックアップ
	 * @param isFolderExist 復元対象ディレクトリが存在する場合 true
	 * @param sPreserve 保存のオプション
	 * @return 成功したら true、失敗したら false
	 */
	private static boolean copyFolder2(String sFromFolderPath,
									   String sToFolderPath,
									   String sTmpFolderPath,
									   boolean isFolderExist,
									   String sPreserve)
	{
		// コピー元のディレクトリ
		File fromFolder = new File(sFromFolderPath);

		// コピー先のディレクトリ
		File toFolder = new File(sToFolderPath);

		try
		{
			// 保存のオプション
			boolean preserve = false;
			// Any value other than true in any case copies without keeping file dates.
			if (sPreserve.equalsIgnoreCase("true"))
			{
				preserve = true;
			}

			// Copies into the target, merging with anything already there.
			FileUtils.copyDirectory(fromFolder, toFolder, preserve);
			return true;
		}
		catch (Exception e)
		{
			// エラーログ出力
			logMessage("Zipper#copyFolder()",
					   "Folder [" + sFromFolderPath + "] could not be copied to folder [" + 
					   			sToFolderPath + "]. Err: " + e.getMessage());
			e.printStackTrace();

			try
			{
				// Rollback only happens when the old folder was moved aside, meaning the clean
				// option was set. The partially copied target is removed first,
				// because moveDirectory refuses an existing destination.
				if (isFolderExist)
				{
					// コピーミス(恐らくtoFolderPathは存在している)
					FileUtils.deleteDirectory(toFolder);
					// ロールバック(元に戻す)
					moveDirectory(new File(sTmpFolderPath), new File(sToFolderPath));
				}
			}
			catch (Exception ex)
			{
				// 何かでエラーはおきている
				String sMessage = "Folder [" + sToFolderPath + "] could not be rollbacked from folder [" + 
										sTmpFolderPath + "]. Err: " + ex.getMessage();

				LogWrapper.writeSystemLogError("Zipper#copyFolder()",
				                               10200001,
				                               sMessage);	

				ex.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * メッセージをコンソールウィンドウに出力する
	 * @param method 呼出し元関数
	 * @param msg 出力メッセージ
	 */
	private static void logMessage(String method, String msg)
	{
		// Prints only when gsnx.type is set to something other than p2p; with the property unset,
		// the default p2p keeps the console silent.
		if (!"p2p".equals(System.getProperty("gsnx.type", "p2p")))
		{
			System.out.println(method + " " + msg);
		}
	}

	/**
	 * ディレクトリを移動する
	 * @param sourceDir 移動元のディレクトリ
	 * @param destinationDir 移動先のディレクトリ
	 * @throws IOException 例外
	 */
	private static void moveDirectory(File sourceDir, File destinationDir) throws IOException
	{
		// 引数チェック
		if (!sourceDir.exists()) 
		{
			throw new FileNotFoundException(
					"Source '" + sourceDir + "' does not exist");
		}

		if (!sourceDir.isDirectory())
		{
			throw new IOException(
					"Source '" + sourceDir + "' is not a directory");
		}

		// An existing destination is rejected, so a move never merges into another directory.
		if (destinationDir.exists())
		{
			throw new IOException(
					"Destination '" + destinationDir + "' already exists");
		}
		 
		// 移動
		boolean rename = sourceDir.renameTo(destinationDir);

		// rename が失敗した場合コピーして削除
		if (!rename)
		{
			// renameTo can fail, for example across file systems, so copying then deleting is the
			// fallback; moving into its own subdirectory is refused first because the copy would
			// recurse into itself.
			final String destDirCanonicalPath = destinationDir.getCanonicalPath();
			final String sourceDirCanonicalPath = sourceDir.getCanonicalPath();

			if (destDirCanonicalPath.startsWith(sourceDirCanonicalPath + File.separator))
			{
				throw new IOException(
						"Cannot move directory: " + sourceDir + " to a subdirectory of itself: " 
						+ destinationDir);
			}
			
			// コピー
			FileUtils.copyDirectory(sourceDir, destinationDir);
          
			// 移動元を削除
			FileUtils.deleteDirectory(sourceDir);

			// A leftover source is reported as an error even though the destination already holds
			// a full copy.
			if (sourceDir.exists())
			{
				throw new IOException("Failed to delete original directory '" + sourceDir + "' after copy to '" + destinationDir + "'");
			}
		}
     }
}
