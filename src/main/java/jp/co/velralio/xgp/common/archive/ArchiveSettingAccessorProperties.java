/*
 * Stores archive settings as a properties file in which each key maps to one comma-joined row of
 * columns. Every public method reloads the file through load, so reads see what the last setObject
 * wrote. setObject reads the whole file, replaces one key and rewrites the whole file. IO failures
 * surface as RuntimeException carrying only the message.
 */
package jp.co.velralio.xgp.common.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Archive setting held in a properties file (setting.properties of an archive): one property a
 * entry, its columns separated by commas.
 */
class ArchiveSettingAccessorProperties implements ArchiveSettingAccessor
{
	private static final String SEPARATOR = ",";

	public String[] getObjectList(String filePath)
	{
		Properties prop = load(filePath);
		// Key order follows the Properties hash table, not the order of lines in the file.
		return prop.keySet().toArray(new String[prop.size()]);
	}

	public String[] getObject(String filePath, String key)
	{
		String value = load(filePath).getProperty(key);
		if (value == null)
		{
			return new String[0];
		}
		// Limit -1 keeps trailing empty columns: "a,," gives three entries, so null columns
		// written by setObject come back as empty strings.
		return value.split(SEPARATOR, -1);
	}

	public void setObject(String filePath, String key, String[] columns)
	{
		Properties prop = load(filePath);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; columns.length > i; i++)
		{
			if (i > 0)
			{
				sb.append(SEPARATOR);
			}
			sb.append(columns[i] == null ? "" : columns[i]);
		}
		prop.setProperty(key, sb.toString());
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(filePath);
			prop.store(out, null);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			close(out);
		}
	}

	private static Properties load(String filePath)
	{
		Properties prop = new Properties();
		// A missing file reads as an empty set, which lets setObject create the file on first
		// write.
		if (!new File(filePath).isFile())
		{
			return prop;
		}
		InputStream in = null;
		try
		{
			in = new FileInputStream(filePath);
			prop.load(in);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			close(in);
		}
		return prop;
	}

	private static void close(Object stream)
	{
		try
		{
			if (stream instanceof InputStream)
			{
				((InputStream) stream).close();
			}
			else if (stream instanceof OutputStream)
			{
				((OutputStream) stream).close();
			}
		}
		catch (IOException e)
		{
			// ignore
		}
	}
}
