/*
 * Lists the configured devices, either as an XML device list or as "#DV" CSV lines, chosen by the
 * caller's flag. write reads device items with their attribute maps from a freshly created
 * DistSetting and hands them to writeXML or writeCSV. XML entries also carry a port and SSL flag
 * taken from the web server's SSL setting. Failures surface as a bare IOException.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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
 * キューに保持されるデバイス情報へのアクセスを提供します。
 */
public class DevList {

	/**
	 * Looked up by name when the object is created.
	 */
	private DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider.getInstance("DistSettingManager");

	public void write(PrintWriter out, boolean startup_order) throws IOException {
		DistSetting setting;
		try {
			setting = distSettingManager.createDistSetting();
			List attrs = new ArrayList();
			// Only the attribute map is requested, and each device's properties are read from it
			// under that same key.
			attrs.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
			List<Map<String, Object>> devices = setting.getItemsProps(DistSettingConsts.ItemType.DEVICE,
					attrs, "@UCInputPlugin");

			// true selects XML and false selects the CSV lines.
			if (startup_order) {
				// XML
				writeXML(out, devices);
			} else {
				// CSV
				writeCSV(out, devices);
			}
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * デバイスリスト作成
   *
	 **/
	public void writeXML(PrintWriter out, List<Map<String, Object>> devices)
			throws IOException {
		try {
			// Response
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.print("<response>\r\n");

			try {
				out.print("<devices>\r\n");
				if (null != devices) {
					boolean ssl;
					String port;
					String usessl;
					// The SSL setting is read once per list: enabled gives port 51443 and useSSL
					// true, and otherwise 8080 and false, the same for every device.
					ssl = isSslEnabled();
					port = (ssl) ? "51443" : "8080";
					usessl = (ssl) ? "true" : "false";
					for (Map<String, Object> dev : devices) {
						@SuppressWarnings("unchecked")
						Map<String, String> attr = (Map<String, String>) dev
								.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
						StringBuffer sb = new StringBuffer();
						sb.append("<device>");
						sb.append("<id>").append(
								XMLBinder.xmlEncode(attr.get("serial_code"))).append("</id>");
						sb.append("<name>").append(
								XMLBinder.xmlEncode(attr.get("device_name"))).append("</name>");
						sb.append("<ip>").append(
								XMLBinder.xmlEncode(attr.get("ip"))).append("</ip>");
						sb.append("<port>").append(port).append("</port>");
						sb.append("<site>gsnx</site>");
						sb.append("<useSSL>").append(usessl).append("</useSSL>");

						sb.append("<app_version>").append(XMLBinder
								.xmlEncode(attr.get("app_version")))
								.append("</app_version>");
						sb.append("</device>\r\n");
						out.print(sb.toString());
					}
				}
			} finally {
				// Closing devices in finally, FAIL before rethrowing, and response in the outer
				// finally keep every element closed even when a device fails midway.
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
	 * デバイスリスト作成
   *
	 **/
	public void writeCSV(PrintWriter out, List<Map<String, Object>> devices)
			throws IOException {
		try {
			// Unlike writeXML, a null list is not checked here; it throws, and that surfaces as
			// IOException.
			for (Map<String, Object> dev : devices) {
				@SuppressWarnings("unchecked")
				Map<String, String> attr = (Map<String, String>) dev
						.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
				StringBuffer sb = new StringBuffer();
				// Each device gives one line: "#DV " then the quoted serial code, IP and device
				// name, separated by commas.
				sb.append("#DV ");
				sb.append(CSVHelper.quote(attr.get("serial_code"))).append(",");
				sb.append(CSVHelper.quote(attr.get("ip"))).append(",");
				sb.append(CSVHelper.quote(attr.get("device_name")));
				sb.append("\r\n");
				out.print(sb.toString());
			}
		} catch (Exception e) {
			throw new IOException();
		}
	}

	/**
	 * WebサーバーでSSLが有効かを設定から取得します。取得に失敗した場合はfalse。
	 */
	static private boolean isSslEnabled() {
		try {
			GlobalConfigurationExtension global = GlobalConfigurationFactory
					.getInstance();
			// A missing key or any lookup error yields false.
			return global.getBoolean("local.security.web-server.usessl",
					false);
		} catch (Exception e) {
			return false;
		}
	}

}
