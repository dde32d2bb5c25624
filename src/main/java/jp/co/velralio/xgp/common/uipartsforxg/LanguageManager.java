/*
 * Looks up Language values by name through one lazily created shared instance, falling back to
 * Language.auto for null or unknown names.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;
import java.util.Properties;

import jp.co.velralio.dsdk.panel.Language;

public class LanguageManager
{
  private static LanguageManager instance;
  private static Properties languageByName;

  public static synchronized LanguageManager getInstance()
  {
    if (instance == null)
      instance = new LanguageManager();
    
    return instance;
  }

  public Language getLanguage(String name)
  {
    // The name table is static and built once on the first lookup; each member of
    // Language.auto.family() is keyed by its toString form.
    if (languageByName == null) {
      List languages = Language.auto.family();
      languageByName = new Properties();
      for (Object language : languages) {
        languageByName.put(language.toString(), language);
      }
    }

    Language language;
    if (name == null || languageByName.get(name) == null) {
    	language = Language.auto;
    }
    else {
      language = (Language)languageByName.get(name);
    }
    
    return language;
  }
}
