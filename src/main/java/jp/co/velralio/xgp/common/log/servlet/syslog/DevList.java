/*
 * Writes the device list held in the distribution settings as either an XML response or CSV lines.
 * write fetches each device's attribute map through the DistSettingManager obtained in the
 * constructor and hands the list to writeXML or writeCSV, both of which read serial_code,
 * device_name and ip from each map. Failures surface as an IOException without a cause.
 */
package jp.co.velralio.xgp.common.log.servlet.syslog;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.types.XMLBinder;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;

/**
 * デバイス一覧書き込みクラスです。<BR>
 *
 */
public class DevList {
	private DistSettingManager distSettingManager;


	/**
	 * コンストラクタ<br>
	 * DistSettingManagerを生成します。<br>
	 */
	public DevList() {
		// The manager is looked up by name once per instance and reused by every write call.
		this.distSettingManager = (DistSettingManager)InstanceProvider.getInstance("DistSettingManager");
	}


	/**
	 * デバイス一覧を書き込みます。<BR>
	 *
	 * @param out 出力ストリーム
	 * @param xml XMLで返すかどうかのフラグ
	 * @exception IOException 入出力例外
	 */
	public void write(PrintWriter out, boolean xml) throws IOException {
		try {
			DistSetting distSetting = this.distSettingManager.createDistSetting();

			ArrayList props = new ArrayList();
			props.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
			List devices = distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE, props, "@UCInputPlugin");

			if (xml) {
				writeXML(out, devices);

			} else {
				writeCSV(out, devices);
			}

		} catch (Exception e) {
			// Errors from fetching the settings and from either writer all end up as a new
			// IOException, so an IOException thrown by writeXML is replaced too.
			throw new IOException();
		}
	}


	/**
	 * デバイス一覧をXML形式で書き込みます。<BR>
	 *
	 * @param out 出力ストリーム
	 * @param devList デバイスのリスト
	 * @exception IOException 入出力例外
	 */
	public void writeXML(PrintWriter out, List devList) throws IOException {
		// The nested finally blocks keep the output well formed on failure: the devices element
		// and the response element are always closed, with a FAIL result written between them
		// before the exception is thrown.
		try {
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.print("<response>\r\n");

			try {
				out.print("<devices>\r\n");

				// A null list still gives an empty devices element followed by an OK result.
				if (null != devList) {
					boolean sslEnabled = isSslEnabled();

					// One SSL lookup serves every device: with SSL on, each entry gets port 51443
					// and useSSL true, otherwise 8080 and false.
					String port = sslEnabled ? "51443" : "8080";
					String useSSL = sslEnabled ? "true" : "false";

					for (Iterator iDev = devList.iterator(); iDev.hasNext();) {
						Map devProp = (Map)((Map)iDev.next()).get(DistSettingConsts.Device_Schema.ATTRIBUTE);

						StringBuffer item = new StringBuffer();
						item.append("<device>");
						item.append("<id>").append(XMLBinder.xmlEncode((String)devProp.get("serial_code"))).append("</id>");
						item.append("<name>").append(XMLBinder.xmlEncode((String)devProp.get("device_name"))).append("</name>");
						item.append("<ip>").append(XMLBinder.xmlEncode((String)devProp.get("ip"))).append("</ip>");
						item.append("<port>").append(port).append("</port>");
						item.append("<site>gsnx</site>");
						item.append("<useSSL>").append(useSSL).append("</useSSL>");
						item.append("</device>\r\n");
						out.print(item.toString());
					}
				}

			} finally {
				out.print("</devices>\r\n");
			}

			out.print("<result>OK</result>\r\n");

		} catch (Exception e) {
			out.print("<result>FAIL</result>\r\n");
			throw new IOException();

		} finally {
			out.print("</response>\r\n");
		}
	}


	/**
	 * デバイス一覧をCSV形式で書き込みます。<BR>
	 *
	 * @param out 出力ストリーム
	 * @param devList デバイスのリスト
	 * @exception IOException 入出力例外
	 */
	public void writeCSV(PrintWriter out, List devList) throws IOException {
		try {
			// Unlike writeXML, a null list fails here, and the field order is serial, ip, name,
			// each quoted and separated by commas after the #DV marker.
			for (Iterator iDev = devList.iterator(); iDev.hasNext();) {
				Map devProp = (Map)((Map)iDev.next()).get(DistSettingConsts.Device_Schema.ATTRIBUTE);

				StringBuffer item = new StringBuffer();
				item.append("#DV ");
				item.append(CSVHelper.quote((String)devProp.get("serial_code"))).append(",");
				item.append(CSVHelper.quote((String)devProp.get("ip"))).append(",");
				item.append(CSVHelper.quote((String)devProp.get("device_name")));
				item.append("\r\n");

				out.print(item.toString());
			}
		} catch (Exception e) {
			throw new IOException();
		}
	}


	/**
	 * SSLが有効かどうかを返します。<BR>
	 *
	 * @return SSLが有効ならtrue
	 */
	private static boolean isSslEnabled() {
		try {
			GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
			// A missing key or any failure to read the configuration counts as SSL off.
			return (config.getBoolean("local.security.web-server.usessl", false));

		} catch (Exception e) {
			return false;
		}
	}
}
