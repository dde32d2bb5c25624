/*
 * Stores archive setting entries as string arrays in the shared GlobalConfiguration. When the
 * configuration cannot be obtained, reads return empty arrays and writes are dropped without
 * notice. The key list merges permanent keys with tmp. keys, so entries set at run time appear
 * beside the configured ones.
 */
package jp.co.velralio.xgp.common.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * Archive setting held in the GlobalConfiguration: the string arrays under
 * <code>archive-settings.&lt;name&gt;.</code> and, set at run time,
 * <code>tmp.archive-settings.&lt;name&gt;.</code>.
 */
class ArchiveSettingAccessorGC implements ArchiveSettingAccessor
{
	private static final String KEY_PREFIX = "archive-settings.";
	private static final String TMP_PREFIX = "tmp.";

	public String[] getObjectList(String name)
	{
		GlobalConfiguration gc = getConfiguration();
		if (gc == null)
		{
			return new String[0];
		}
		String prefix = KEY_PREFIX + name + ".";
		// Permanent keys come first, then the run-time ones; for name backup this lists
		// archive-settings.backup.* and then tmp.archive-settings.backup.*. The ArrayList copy is
		// needed because Arrays.asList gives a fixed-size list that addAll cannot grow.
		List keys = new ArrayList(Arrays.asList(gc.getKeys(prefix)));
		keys.addAll(Arrays.asList(gc.getKeys(TMP_PREFIX + prefix)));
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	public String[] getObject(String name, String key)
	{
		GlobalConfiguration gc = getConfiguration();
		if (gc == null)
		{
			return new String[0];
		}
		// The name is not used here, because the key returned by getObjectList is already the full
		// configuration key.
		return gc.getStringArray(key, new String[0]);
	}

	public void setObject(String name, String key, String[] columns)
	{
		GlobalConfiguration gc = getConfiguration();
		if (gc != null)
		{
			gc.setStringArray(key, columns);
		}
	}

	private static GlobalConfiguration getConfiguration()
	{
		try
		{
			return GlobalConfigurationFactory.getInstance();
		}
		catch (Exception e)
		{
			// Any failure to get the configuration is turned into null, which callers treat as
			// having no configuration.
			return null;
		}
	}
}
