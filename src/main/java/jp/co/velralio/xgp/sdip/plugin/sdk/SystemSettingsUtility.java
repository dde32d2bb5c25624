/*
 * Records and reads the time of the last system settings change under the key
 * system-settings.updated_time in the GlobalConfiguration registered in InstanceProvider. Writes
 * format the date in UTC. Both reads and writes turn a missing configuration or any runtime
 * exception into a null result instead of throwing.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Date;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.apache.commons.lang.time.FastDateFormat;

public class SystemSettingsUtility
{
	
	/**
	 * システム設定情報更新時刻を現在時刻で更新します。
	 * 時刻は UTC の yyyyMMdd'T'HHmmss'Z' 形式の文字列で記録します。
	 * 
	 * @return 設定された時刻（テキスト文字列）。設定できなかった場合はnull
	 */
	public static String settingsUpdated()
	{
		return settingsUpdated(new Date());
	}
	/**
	 * システム設定情報更新時刻を、引数で指定された dateの値で更新します。
	 * 時刻は UTC の yyyyMMdd'T'HHmmss'Z' 形式の文字列で記録します。
	 * 
	 * @param dateWyh
	 *            システム設定情報更新時刻として記録する時刻
	 * @return 設定された時刻（テキスト文字列）。設定できなかった場合はnull
	 */
	public static String settingsUpdated(Date dateWyh)
	{
		return writeUpdatedTime(dateWyh, getGlobalConfiguration());
	}
	/**
	 * 記録されているシステム設定情報更新時刻を返却します。
	 * 
	 * @return システム設定情報更新時刻。取得できなかった場合はnull
	 */
	public static String getUpdatedTime()
	{
		return readUpdatedTime(getGlobalConfiguration());
	}
	
	/**
	 * GlobalConfigurationから"system-settings.updated_time"の値を読み出します。
	 * 
	 * @param globconfig
	 *            GlobalConfiguration
	 * @return 読み出した値。読み出せなかった場合はnull
	 */
	private static String readUpdatedTime(GlobalConfiguration globconfig)
	{
		String _resource = null;
		// All three catches give null, and the first two are subclasses of RuntimeException, so
		// any runtime failure from getString reads as having no value.
		if (globconfig != null)
		{
			// GlobalConfigurationから読み出し
			try
			{
				_resource = globconfig.getString("system-settings.updated_time");
			}
			catch (NullPointerException e)
			{
				_resource = null;
			}
			catch (IllegalArgumentException e)
			{
				_resource = null;
			}
			catch (RuntimeException e)
			{
				_resource = null;
			}
		}
		return _resource;
	}
	
	private static String writeUpdatedTime(Date _resource, GlobalConfiguration globconfig)
	{
		String _readytogo = null;
		if (globconfig != null)
		{
			String timeText = null;
			FastDateFormat timeFormatter = null;
			
			/*
			 * 時刻の文字列としての表現形式（UTC）
			 */
			try
			{
				// The pattern yields 15 characters (8 date digits, a literal T, 6 time digits and
				// a literal Z), always in UTC whatever the server's own time zone.
				timeFormatter = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'", TimeZone.getTimeZone("UTC"));
			}
			catch (IllegalArgumentException e)
			{
				timeFormatter = null;
			}
			
			/*
			 * シリアライズ
			 */
			if (timeFormatter != null)
			{
				timeText = timeFormatter.format(_resource);
			}
			
			if (timeText == null)
			{
				/* 書式化できない場合はエポックからのミリ秒 */
				timeText = String.valueOf(_resource.getTime());
			}
			
			// GlobalConfigurationへ書き込み
			try
			{
				globconfig.setString("system-settings.updated_time", timeText);
				
				// The text is returned only after setString succeeds, so a non-null result means
				// the value was stored.
				_readytogo = timeText;
			}
			catch (NullPointerException e)
			{
				_readytogo = null;
			}
			catch (IllegalArgumentException e)
			{
				_readytogo = null;
			}
			catch (RuntimeException e)
			{
				_readytogo = null;
			}
		}
		
		return _readytogo;
	}
	
	/** GlobalConfigurationのインスタンスを取得します */
	private static GlobalConfiguration getGlobalConfiguration()
	{
		// A null registration makes both reading and writing return null, while an object of
		// another type fails the cast with ClassCastException, which is not caught.
		return (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
	}
}
