/*
 * A command-line tool that installs or removes a plug-in component in one of three dicon files
 * under xgp.installPath/classes. main checks the arguments, picks the target file, writes the
 * rewritten content to a temporary file next to it through newDicon, and then swaps the files
 * through a backup name. newDicon rewrites the XML with a fixed header, drops any component whose
 * name matches the plug-in, and, for an install, adds the new component last inside the root. The
 * single argument "batch" prints a Windows batch wrapper instead.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 簡易プラグインインストーラ。
 */
public class DiconEdit {

	/**
	 * Only elements and text are copied from the source, so this fixed prolog replaces the
	 * original XML declaration and DOCTYPE.
	 */
	private static String DICON_HEADER =
		  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
		+ "<!DOCTYPE components PUBLIC \r\n"
		+ "\t\"-//SEASAR//DTD S2Container 2.3//EN\"\r\n"
		+ "\t\"http://www.seasar.org/dtd/components23.dtd\">\r\n";

	/**
	 * The wrapper takes a switch (-i or /i to install, -u or /u to uninstall), a target and a
	 * plug-in name, plus a class for install, and forwards them to this class through inspire.jar.
	 */
	private static String BATCH_TEMPLATE =
		  "@echo off\r\n"
		+ "setlocal\r\n"
		+ "if \"%1\"==\"\" goto BADARGS\r\n"
		+ "if \"%2\"==\"\" goto BADARGS\r\n"
		+ "if \"%3\"==\"\" goto BADARGS\r\n"
		+ "set PLUG_TARGET=%2\r\n"
		+ "set PLUG_NAME=%3\r\n"
		+ "set PLUG_CLASS=%4\r\n"
		+ "if \"%1\"==\"-i\" goto INSTALL\r\n"
		+ "if \"%1\"==\"/i\" goto INSTALL\r\n"
		+ "if \"%1\"==\"-u\" goto UNINSTALL\r\n"
		+ "if \"%1\"==\"/u\" goto UNINSTALL\r\n"
		+ "echo Bad command.\r\n"
		+ "goto :EOF\r\n"
		+ ":INSTALL\r\n"
		+ "if \"%PLUG_CLASS%\"==\"\" goto BADARGS\r\n"
		+ "java -Dinspire.class=jp.co.velralio.xgp.common.pal.DiconEdit -jar inspire.jar %PLUG_TARGET% %PLUG_NAME% %PLUG_CLASS%\r\n"
		+ "pause\r\n"
		+ "goto :EOF\r\n"
		+ ":UNINSTALL\r\n"
		+ "java -Dinspire.class=jp.co.velralio.xgp.common.pal.DiconEdit -jar inspire.jar %PLUG_TARGET% %PLUG_NAME%\r\n"
		+ "pause\r\n"
		+ "goto :EOF\r\n"
		+ ":BADARGS\r\n"
		+ "echo Bad argument.\r\n"
		+ "goto :EOF\r\n";

	/**
	 * @param args 以下のいずれか
	 * <ul>
	 * <li>"batch"：コマンド用のバッチファイルを標準出力に出力</li>
	 * <li>対象, プラグイン名[, クラス名]：クラス名ありならインストール、なしならアンインストール</li>
	 * </ul>
	 * 対象：
	 * <ul>
	 * <li>"output"：OutputPlugins.dicon</li>
	 * <li>"filter"：FilterPlugins.dicon</li>
	 * <li>"input"：input-manager.dicon</li>
	 * </ul>
	 */
	public static void main(String[] args) {
		// 引数のチェック
		switch (args.length) {
		case 0:
			System.out.println("Bad argument.");
			return;
		// A single argument is valid only as "batch", so a target given alone is rejected here.
		case 1:
			if (args[0].equalsIgnoreCase("batch")) {
				System.out.print(BATCH_TEMPLATE);
			} else {
				System.out.println("Bad argument.");
			}
			return;
		}

		// 対象Dicon取得
		File targetDiconFile = getTargetDiconFile(args);
		if (null == targetDiconFile) {
			return;
		}

		// データ入れ替え準備
		File parentPath = targetDiconFile.getParentFile();
		File outputWork = null;
		PrintWriter out = null;
		try {
			// The temp file is created in the target's own directory, so the later renames stay
			// within that directory.
			outputWork = File.createTempFile(targetDiconFile.getName(), ".tmp", parentPath);
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputWork), "UTF-8")));
			// Three or more arguments mean install, using args[2] as the class, and further
			// arguments are ignored; exactly two mean uninstall.
			boolean isInstall = (args.length > 2);
			newDicon(targetDiconFile, out, args[1], (isInstall ? args[2] : null));
		} catch(Exception e) {
			// newDicon failures, including parse errors, also end up here.
			System.out.println("Cannot create temp file.");
			return;
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch(Exception e) {
				}
			}
		}

		// データ入れ替え
		try {
			// createTempFile reserves a unique .bak name, and the delete frees it so the original
			// can be renamed onto it.
			File backup = File.createTempFile(targetDiconFile.getName(), ".bak", parentPath);
			backup.delete();
			if (!targetDiconFile.renameTo(backup)) {
				throw new IOException();
			}
			// If the new file cannot take the original name, the backup is renamed back so the
			// target keeps its old content.
			if (!outputWork.renameTo(targetDiconFile)) {
				backup.renameTo(targetDiconFile);
				throw new IOException();
			}
			// The backup is removed only after both renames have succeeded.
			backup.delete();
		} catch(Exception e) {
			System.out.println("Cannot replace original dicon file.");
			return;
		}

		// 成功
		if (2 == args.length) {
			System.out.println("Plug-in uninstalled.");
		} else {
			System.out.println("Plug-in installed.");
		}
		return;
	}
	
	/**
	 * D-Icon Fileを取得。
	 * @param args
	 * @return
	 */
	private static File getTargetDiconFile(String[] args) {
		File targetDiconFile = null;
		// 対象の選択
		String targetName = args[0];
		if (targetName.equalsIgnoreCase("output")) {
			// If xgp.installPath is unset, the parent is null and the path is resolved against the
			// current directory.
			targetDiconFile = new File(System.getProperty("xgp.installPath"), "classes/OutputPlugins.dicon");
		} else if (targetName.equalsIgnoreCase("filter")) {
			targetDiconFile = new File(System.getProperty("xgp.installPath"), "classes/FilterPlugins.dicon");
		} else if (targetName.equalsIgnoreCase("input")) {
			targetDiconFile = new File(System.getProperty("xgp.installPath"), "classes/input-manager.dicon");
		}
		// An unknown target prints a message and returns null, which makes main stop.
		if (null == targetDiconFile) {
			System.out.println("Unknown target.");
		}
		return targetDiconFile;
	}
	
	/**
	 * 新たなDicon Fileを生成。
	 * @param originalDiconFile
	 * @param out
	 * @param installedPlugInName
	 * @param installingIC
	 * @throws IOException
	 */
	private static void newDicon(File originalDiconFile, PrintWriter out, String installedPlugInName, String installingIC) throws IOException {
		// ヘッダ書き込み
		out.print(DICON_HEADER);

		// 以下オリジナルdiconのコピー＋(任意の)コンポーネントインストールレコード追加
		BufferedReader source = null;
		try {
			// 初期化
			source = new BufferedReader(new InputStreamReader(new FileInputStream(originalDiconFile), "UTF-8"), 0x1000);
			
			// 解析準備開始
			XmlPullParser parser = new KXmlParser();
			parser.setInput(source);

			// XML解析
			int event;
			// Holds a line break plus one tab per open element and is printed before each start
			// tag; inside components/component it is "\r\n\t\t".
			String   tab = "\r\n";
			// コンポーネント外および削除対象のコンポーネント内は出力しない
			boolean  isDelete = true;
			// Records whether the current component had a nested element, which decides whether
			// its closing tag goes on its own indented line.
			boolean  isChild = false;
			event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// 開始要素
					if (name.equalsIgnoreCase("components")) {
						// ルートエレメント
						out.print(tab);
						out.print("<" + name + ">");
					} else if (name.equalsIgnoreCase("component")) {
						// コンポーネント
						isChild = false;
						String componentName  = null;
						String componentClass = null;
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {
							String an = parser.getAttributeName(i);
							String av = parser.getAttributeValue(i);
							if (an.equalsIgnoreCase("name")) {
								componentName = av;
							} else if (an.equalsIgnoreCase("class")) {
								componentClass = av;
							}
						}
						// A component without a class attribute is not written and leaves isDelete
						// unchanged. A component with a class is dropped when its name equals the
						// plug-in name ignoring case; for example, installing "pdf" removes an
						// existing "PDF" entry. A component without a name is kept.
						if (null != componentClass) {
							// 削除対象を特定
							if (installedPlugInName.equalsIgnoreCase(componentName)) {
								// 名前重複
								isDelete = true;
							} else {
								isDelete = false;
								// コンポーネント開始要素を出力
								out.print(tab);
								// Only the name and class attributes of a kept component are
								// written; any other attributes on it are dropped.
								out.print("<component");
								if (null != componentName) {
									out.print(" name=\"");
									out.print(componentName);
									out.print("\"");
								}
								out.print(" class=\"");
								out.print(componentClass);
								out.print("\">");
							}
						}
					} else {
						// その他
						isChild = true;
						// Nested elements keep all their attributes, with the values escaped.
						if (!isDelete) {
							out.print(tab);
							out.print("<" + name);
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								out.print(" " + parser.getAttributeName(i) + "=\"" + escape(parser.getAttributeValue(i)) + "\"");
							}
							out.print(">");
						}
					}
					// 書き込み用のタブ
					tab += "\t";
				} else if (event == XmlPullParser.END_TAG) {
					String name = parser.getName();
					// 終了要素
					if (name.equalsIgnoreCase("component")) {
						// コンポーネント（※短縮要素の場合も有り）
						if (isDelete) { 
							// 削除
							name = null;
						} else if (isChild) {
							// 終了要素そのものの出力はタブ減算
							out.print(tab.substring(0, tab.length() - 1));
						}
						// After any component closes, copying stops until the next kept component
						// starts.
						isDelete = true;
					} else if (name.equalsIgnoreCase("components")) {
						// ルートエレメント
						if (null != installingIC) {
							// その後、新たなコンポーネントを配置
							out.print(tab);
							// The new entry comes after all kept components, taking the place of
							// any same-named entry removed above.
							out.print("<component name=\"");
							out.print(installedPlugInName);
							out.print("\" class=\"");
							out.print(installingIC);
							out.print("\" />");
						}
						out.print("\r\n");
					} else {
						// その他
						if (isDelete) {
							// 削除
							name = null;
						}
					}
					// A null name marks a deleted element, so no end tag is written for it.
					if (null != name) {
						out.print("</" + name + ">");
					}
					// 出力用のタブ
					tab = tab.substring(0, tab.length() - 1);
				} else if (event == XmlPullParser.TEXT) {
					// テキストノード
					if (!isDelete) {
						// Trimming discards the original layout; indentation comes only from tab.
						out.print(escape(parser.getText().trim()));
					}
				}
				
				// 次へ
				event = parser.next();
			}
			out.print("\r\n");
		} catch (XmlPullParserException e) {
			// Every parse or read error becomes a bare IOException, which main reports as the
			// temp-file message.
			throw new IOException();
		} catch (Exception e) {
			throw new IOException();
		} finally {
			if (null != source) {
				try {
					source.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * XML特殊文字をエスケープ。
	 * @param s
	 * @return
	 */
	private static String escape(String s) {
		// Replaces &, <, > and " with entities and leaves every other character as is; for
		// example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
