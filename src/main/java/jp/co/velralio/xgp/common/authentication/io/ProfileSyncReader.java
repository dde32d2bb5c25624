/*
 * Streams an XML sync file with a kXML pull parser. For each element at path
 * Authentication.profiles.prof_*, it hands the profile id and a GlobalConfiguration of its typed
 * settings to a ConfigHandler. Element names below the root are joined with dots into keys. An
 * element with attributes declares a key whose type and hidden flag come from those attributes,
 * and its trimmed text becomes the value. ConfigBuilder collects these per profile and is cleared
 * when a profile starts and after it is handed off.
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

final class ProfileSyncReader {

  public static final Boolean DEFAULT_BOOLEAN = Boolean.FALSE;

  public static final Long DEFAULT_LONG = Long.valueOf("0");

  public static final String[] EMPTY_STRINGS = new String[0];

  private static int cachedBufSize = -1;


  // ////////////////////////////////////////////////////////////////////////

  public static void parseSyncFile(File file, ConfigHandler handler)
      throws IOException {

    if (!file.exists())
      throw new IllegalArgumentException("file is illegal");

    FileInputStream inputStream = null;
    InputStreamReader reader = null;
    BufferedReader inputBuffer = null;

    try {

      inputStream = new FileInputStream(file);
      reader = new InputStreamReader(inputStream, "UTF-8");
      inputBuffer = new BufferedReader(reader, getBufferSize());

      XmlPullParser parser = new KXmlParser();
      parser.setInput(inputBuffer);

      ArrayList keys = new ArrayList();
      String curKey = null;
      String curValue = null;
      GlobalConfigurationSchema curSchema = null;
      boolean curHide = false;
      boolean inValue = false;

      int eventType = parser.getEventType();
      ConfigBuilder builder = new ConfigBuilder();
      do {

        switch (eventType) {

        // START_TAG: push the name and recompute the dotted key.
        case 2:
          keys.add(parser.getName()); // start tag

          curKey = joinPath(keys);
          if (isProfileKey(curKey)) {
            // clear
            builder.clear();
          }

          // Only an element with attributes holds a value; type defaults to STRING and hidden to
          // false when those attributes are absent.
          int attrCount = parser.getAttributeCount();
          if (attrCount == 0) {
            inValue = false;
          } else {
            inValue = true;
            curSchema = GlobalConfigurationSchema.STRING;
            curHide = false;
            GlobalConfigurationSchema curAttrKey = null;
            for (int attrPos = 0; attrPos < attrCount; attrPos++) {

              curAttrKey = GlobalConfigurationSchema
                  .getAttributeByName(parser.getAttributeName(attrPos));

              curValue = parser.getAttributeValue(attrPos);
              if (curAttrKey == GlobalConfigurationSchema.TYPE) {
                curSchema = GlobalConfigurationSchema.getTypeByName(curValue);
              } else if (curAttrKey == GlobalConfigurationSchema.HIDE) {
                curHide = Boolean.valueOf(curValue);
              }
            }

            builder.declare(curKey, curSchema,
                curHide);
          }

          break;
        // END_TAG: the key still names the closing element here, so a profile's own end tag
        // triggers the handler before the name is popped. Closing prof_a under profiles gives id
        // "prof_a".
        case 3:

          if (isProfileKey(curKey)) {
            final String id = curKey.substring(curKey.lastIndexOf('.') + 1);
            handler.handle(id, builder.build());

            // clear
            builder.clear();
          }

          keys.remove((keys.size() - 1));
          curKey = joinPath(keys);

          inValue = false;
          break;

        // TEXT: stored only inside an attribute-carrying element; inValue resets at each end tag,
        // so whitespace between siblings is ignored.
        case 4:
          if (inValue) {
            curValue = parser.getText().trim();

            builder.putValue(curKey, curSchema,
                curValue);
          }

          break;
        }
      } while ((eventType = parser.next()) != 1);
    } catch (XmlPullParserException e) {
      // Parse errors become a plain IOException without message or cause.
      throw new IOException();
    } finally {
      if (null != inputBuffer) {
        try {
          inputBuffer.close();
        } catch (Exception ce) {
        }
      }
      if (null != reader) {
        try {
          reader.close();
        } catch (Exception ce) {
        }
      }
      if (null != inputStream) {
        try {
          inputStream.close();
        } catch (Exception ce) {
        }
      }
    }
  }

  /**
   * Skips index 0, the document root, so [root, Authentication, profiles, prof_a] joins to
   * "Authentication.profiles.prof_a"; a root-only list gives an empty key.
   */
  private static String joinPath(ArrayList keys) {
    StringBuffer buff;
    buff = new StringBuffer();

    for (int i = 1; i < keys.size(); i++) {
      if (1 != i) {
        buff.append(".");
      }

      buff.append((String) keys.get(i));
    }

    return buff.toString();
  }

  /**
   * "Authentication.profiles.prof_a" has two dots and qualifies; its child
   * "Authentication.profiles.prof_a.name" has three and does not.
   */
  private static boolean isProfileKey(String profileKey) {
    if (!profileKey.startsWith("Authentication.profiles.prof_"))
      return false;

    // a profile key has exactly two dots
    int dotCount = 0;
    int dotPos;
    String path = profileKey;
    while ((dotPos = path.indexOf('.')) != -1) {
      path = path.substring(dotPos + 1);
      dotCount++;
    }

    if (dotCount == 2)
      return true;

    return false;
  }

  /**
   * Returns cachedBufSize when it is not -1. Otherwise reads Authentication.sync.bufSize from the
   * GlobalConfiguration instance, defaulting to 512, and also returns 512 when no instance exists
   * or the lookup throws.
   */
  static int getBufferSize() {

    if (cachedBufSize != -1)
      return cachedBufSize;

    try {

      GlobalConfiguration config = (GlobalConfiguration) InstanceProvider
          .getInstance("GlobalConfiguration");

      if (config == null)
        return 512;

      long bufSize = config.getLong("Authentication.sync.bufSize", 512L);
      AuthenticationLog.debug("buffer size=" + bufSize);

      return (int) bufSize;
    } catch (Exception ex) {
      AuthenticationLog.debug(ex);
    }

    return 512;
  }

  public static interface ConfigHandler {

    public abstract void handle(String id, GlobalConfiguration config);
  }

  private static final class ConfigBuilder {

    private final Map values = new HashMap();
    private final Map schemas = new HashMap();
    private final Map hidden = new HashMap();

    public final GlobalConfiguration build() {
      return new MapGlobalConfiguration(values, schemas);
    }

    /**
     * Seeds a default per type: "" for STRING, FALSE for BOOLEAN, 0 for LONG and an empty array
     * for SARRAY; any other type gets no value until putValue.
     */
    public final void declare(String key,
        GlobalConfigurationSchema schema, boolean isHidden) {

      schemas.put(key, schema);
      hidden.put(key, isHidden ? Boolean.TRUE : Boolean.FALSE);

      // NOTE: initialize-value
      if (schema == GlobalConfigurationSchema.STRING) {
        values.put(key, "");
      } else if (schema == GlobalConfigurationSchema.BOOLEAN) {
        values.put(key, DEFAULT_BOOLEAN);
      } else if (schema == GlobalConfigurationSchema.LONG) {
        values.put(key, DEFAULT_LONG);
      } else if (schema == GlobalConfigurationSchema.SARRAY) {
        values.put(key, EMPTY_STRINGS);
      }
    }

    public final void putValue(String key,
        GlobalConfigurationSchema schema, String stringValue) {

      final Object objValue = GlobalConfigurationSchema.toObject(
          schema, stringValue);

      // NOTE: keep the initial value if the text cannot be converted.
      if (null != objValue)
        values.put(key, objValue);
    }

    public final void clear() {
      values.clear();
      schemas.clear();
      hidden.clear();
    }
  }
}
