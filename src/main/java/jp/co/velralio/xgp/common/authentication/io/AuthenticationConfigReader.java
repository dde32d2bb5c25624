/*
 * Streams an authentication XML file through a pull parser and, for each profile element, builds a
 * typed configuration that it hands to a callback along with the profile's name. Element names are
 * kept as a stack and joined into a dotted path that leaves out the root, so every setting is
 * keyed by its full path. An element carrying attributes gets a schema type and a default value,
 * and its trimmed text, if convertible, replaces that default. ConfigBuilder collects one profile
 * at a time and is cleared at each profile's start and end.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationSchema;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 設定ファイル読み込みクラス
 */
final class AuthenticationConfigReader {

	/** ブール値のデフォルト設定*/
	public static final Boolean DEFAULT_BOOLEAN = Boolean.FALSE;
	/** 数値のデフォルト設定*/
	public static final Long DEFAULT_LONG = Long.valueOf("0");
	/** 文字列配列のデフォルト設定*/
	public static final String[] DEFAULT_STRING_ARRAY = new String[]{};
	/** バッファーサイズ*/
	private static int cachedBufferSize = -1;

	/**
	 * 指定されたxmlファイルを読み込み、認証設定を解析して
	 * handlerに通知する。
	 * @param file 読み込み元となるxmlファイル
	 * @param handler 解析結果の通知先となるコールバックオブジェクト
	 * @throws IOException
	 */
	public static void loadConfiguration (File file, ProfileSyncReader.ConfigHandler handler) throws IOException {

		// A missing file is rejected before the try block, so no stream has been opened yet.
		if (!file.exists()) {
			throw new IllegalArgumentException("file is illegal");
		}

		FileInputStream in = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try {
			in = new FileInputStream(file);
			reader = new InputStreamReader(in, "UTF-8");
			// The buffer size comes from the global configuration, or is 512 characters when that
			// cannot be read.
			bufferedReader = new BufferedReader(reader, getBufferSize());
			XmlPullParser parser = new KXmlParser();
			parser.setInput(bufferedReader);

			// tags is the stack of open element names, and path is its joined form, recomputed on
			// every push and pop.
			ArrayList tags = new ArrayList();
			String path = null;
			GlobalConfigurationSchema type = null;
			boolean hide = false;
			// setAttribute links a START_TAG to the TEXT that follows it, so only an element with
			// at least one attribute has its text stored, using the type read from its own
			// attributes.
			boolean setAttribute = false;
			int event = parser.getEventType();
			ConfigBuilder builder = new ConfigBuilder();

			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_DOCUMENT) {
					// nothing to do
				}
				else if (event == XmlPullParser.START_TAG) {
					tags.add(parser.getName());
					path = joinPath(tags);

					// Entering a path such as Authentication.profiles.prof_a starts a fresh
					// profile and drops anything collected before it.
					if (isProfileEntry(path)) {
						builder.clear();
					}

					int attributeCount = parser.getAttributeCount();

					if (0 == attributeCount) {
						setAttribute = false;
					}
					else {
						setAttribute = true;
						// Without a type attribute the setting is a string, and hide is reset so
						// that a previous element's flag does not carry over.
						type = GlobalConfigurationSchema.STRING;
						hide = false;

						/*-- 属性を取得するループの開始 --*/
						for (int i=0; i<attributeCount; i++) {
							GlobalConfigurationSchema attribute =
								GlobalConfigurationSchema.getAttributeByName(parser.getAttributeName(i));
							String value = parser.getAttributeValue(i);

							if (attribute == GlobalConfigurationSchema.TYPE) {
								type = GlobalConfigurationSchema.getTypeByName(value);
							}
							else if (attribute == GlobalConfigurationSchema.HIDE) {
								hide = Boolean.valueOf(value).booleanValue();
							}
						}		/*-- 属性を取得するループの終了 --*/
						builder.setDefault(path, type, hide);
					}
				}
				else if (event == XmlPullParser.END_TAG) {
					if (isProfileEntry(path)) {
						// The handler gets the last path segment, e.g. prof_a, together with a
						// configuration whose keys are full paths such as
						// Authentication.profiles.prof_a.x.
						handler.handle(path.substring(path.lastIndexOf('.') + 1), builder.build());
						builder.clear();
					}
					// The pop comes after the profile check, so the check still sees the closing
					// element's own path.
					tags.remove(tags.size()-1);
					path = joinPath(tags);
					// This reset keeps text that follows a closing tag from being stored under the
					// parent's path.
					setAttribute = false;
				}
				else if (event == XmlPullParser.TEXT) {
					if (setAttribute) {
						builder.setParsedValue(path, type, parser.getText().trim());
					}
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors reach callers as an IOException, the only checked exception this
			// method declares.
			throw new IOException();
		} finally {
			// Each stream is closed on its own and close failures are swallowed, so the remaining
			// closes are still attempted.
			if (null != bufferedReader) try { bufferedReader.close(); } catch (Exception e) {}
			if (null != reader) try { reader.close(); } catch (Exception e) {}
			if (null != in)     try { in.close(); }     catch (Exception e) {}
		}
	}

	/**
	 * Joins the stack from index 1, skipping the root: [root, Authentication, profiles] gives
	 * Authentication.profiles, and a stack holding only the root gives an empty string.
	 */
	private static String joinPath(ArrayList paths) {
		StringBuffer buffer = new StringBuffer();
		for (int i=1; i<paths.size(); i++) {
			if (1 !=i) {
				buffer.append(".");
			}
			buffer.append((String)paths.get(i));
		}
		return buffer.toString();
	}

	/**
	 * True only for a child of Authentication.profiles whose name starts with prof_ and whose path
	 * has exactly two dots, so Authentication.profiles.prof_a matches but
	 * Authentication.profiles.prof_a.x, with three dots, does not.
	 */
	private static boolean isProfileEntry(String path) {

		if (!path.startsWith("Authentication.profiles.prof_")) {
			return false;
		}

		int index = 0;
		int count = 0;
		String rest = path;

		while ((index = rest.indexOf('.')) != -1) {
			rest = rest.substring(index+1);
			count++;
		}

		if (count == 2) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns cachedBufferSize when it is not -1; otherwise it reads Authentication.sync.bufSize,
	 * using 512 when InstanceProvider returns null or the lookup throws.
	 */
	static int getBufferSize() {

		if (cachedBufferSize != -1) {
			return cachedBufferSize;
		}

		// The API should never throw an exception
		try {

			GlobalConfiguration gc = (GlobalConfiguration)
				InstanceProvider.getInstance("GlobalConfiguration");
			if (gc == null) {
				return 512;
			}

			long bufSize = gc.getLong("Authentication.sync.bufSize", 512);
			AuthenticationLog.debug("buffer size="+bufSize);

			// The long is narrowed to int, so a value outside int range wraps.
			return (int)bufSize;

		}
		catch (Exception e) {
			AuthenticationLog.debug(e);
			return 512;
		}
	}

	/**
	 * Gathers one profile's settings keyed by full path; MapGlobalConfiguration copies the maps,
	 * so clearing them after build leaves an already handed-out configuration intact.
	 */
	private static final class ConfigBuilder {

	    private final Map values = new HashMap();
	    private final Map schemas = new HashMap();
	    private final Map hiddenFlags = new HashMap();

	    public final GlobalConfiguration build() {
	        return new MapGlobalConfiguration(this.values, this.schemas);
	    }

	    public final void setDefault(String key, GlobalConfigurationSchema type, boolean hide) {

	        this.schemas.put(key, type);
	        this.hiddenFlags.put(key, hide ? Boolean.TRUE : Boolean.FALSE);

	        // Each of the four known types gets a placeholder, so the key exists even when the
	        // element has no usable text; any other type records only the schema.
	        if (type == GlobalConfigurationSchema.STRING) {
	            this.values.put(key, "");
	        }
	        else if (type == GlobalConfigurationSchema.BOOLEAN) {
	            this.values.put(key, DEFAULT_BOOLEAN);
	        }
	        else if (type == GlobalConfigurationSchema.LONG) {
	            this.values.put(key, DEFAULT_LONG);
	        }
	        else if (type == GlobalConfigurationSchema.SARRAY) {
	            this.values.put(key, DEFAULT_STRING_ARRAY);
	        }
	    }

	    public final void setParsedValue(String key, GlobalConfigurationSchema type, String stringValue) {
	        Object value = GlobalConfigurationSchema.toObject(type, stringValue);

	        // When toObject yields null, the default stored by setDefault stays in place.
	        if (null != value) {
	            this.values.put(key, value);
	        }
	    }

	    public final void clear() {
	        this.values.clear();
	        this.schemas.clear();
	        this.hiddenFlags.clear();
	    }
	}
}
