/*
 * Both methods first make the factory initialise the shared configuration, then pass paths from
 * system properties to GlobalConfigStore, turning any failure into an IOException with no message
 * or cause.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.File;
import java.io.IOException;

public class MirrorConfig
{
	
	/** ミラー設定を保存する */
	public static void save(String localPath, String xpath) throws IOException
	{
		try
		{
			GlobalConfigurationFactory.getInstance();
		}
		catch(Exception e)
		{
			throw new IOException();
		}

		String dataPath = System.getProperty("xgp.dataPath");
		File file = null;
		// An optional file under etc/ of the xgp.installPath directory is passed on only if it
		// exists; otherwise, or if resolving it fails, null goes to saveNonLocal.
		if(null != xpath && xpath.length() > 0)
		{
			try
			{
				String path = System.getProperty("xgp.installPath");
				file = new File(path, "etc/"+xpath);
				if(!file.exists()) file = null;
			}
			catch(Exception e)
			{ /* 無視 */ }
		}
		try
		{
			GlobalConfigStore.saveNonLocal(dataPath, localPath, file);
		}
		catch(Exception e)
		{
			throw new IOException();
		}
	}
	
	/** ミラー設定を読み込む */
	public static void load(String serialPath) throws IOException
	{
		try
		{
			GlobalConfigurationFactory.getInstance();
		}
		catch(Exception e)
		{
			throw new IOException();
		}
		String dataPath = System.getProperty("xgp.dataPath");
		try
		{
			GlobalConfigStore.syncMirror(dataPath, serialPath);
		}
		catch(Exception e)
		{
			throw new IOException();
		}
	}
}
