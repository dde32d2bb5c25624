/*
 * Writes the list of devices known to the distribution settings, either as an XML response
 * document or as CSV lines. write fetches each device's attribute map from a DistSettingManager
 * looked up by name at construction and passes the list to writeXML or writeCSV. Both formats read
 * the serial_code, ip and device_name attributes. The XML form also adds app_version, a port, a
 * fixed site and an SSL flag taken from the global configuration.
 */
package jp.co.velralio.xgp.common.log.servlet.joblog;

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
 * 機器の一覧を出力します。
 * 
 * 
 */
 public class DevList {
    /**
     * Obtained once in the constructor through InstanceProvider and cast; each write call creates
     * a fresh DistSetting from it.
     */
    private DistSettingManager settingManager;

    /**
     * コンストラクタ
     * 配布設定管理クラスのインスタンスを取得します。
     */
    public DevList() {
        // DistSettingManagerインスタンスを取得
        settingManager = (DistSettingManager)
                InstanceProvider.getInstance("DistSettingManager");
    }

    /**
     * 機器の一覧を出力します。
     * @param writer PrintWriter
     * @param isXML XML形式で出力するかどうか (trueの場合、XML形式で、falseの場合CSV形式で出力します。)
     * @throws IOException 入出力エラーが発生
     */
    public void write(PrintWriter writer, boolean isXML) throws IOException{
		try{
	        // DistSettingの取得
	        DistSetting distSetting = settingManager.createDistSetting();
	        // 機器属性プロパティの取得
	        ArrayList<String> metadataKeys
	            = new ArrayList<String>();
	        // Only the device attribute metadata is requested, which is why both writers read each
	        // device's values from the map stored under Device_Schema.ATTRIBUTE.
	        metadataKeys.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
	        List itemsProps =
	            distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE,
	            		metadataKeys, "@UCInputPlugin");
	        // 出力形式に応じて処理を振り分け
	        if(isXML){
	        	writeXML(writer,itemsProps);
	        }else{
	        	writeCSV(writer,itemsProps);
	        }
		}catch(Exception e){
			// Any failure, from the settings lookup or from either writer, is rethrown as an
			// IOException with no cause attached.
			throw new IOException();
		}
    }

    /**
     * 機器の一覧をXML形式で出力します。
     * @param writer PrintWriter
     * @param devicesProps プロパティリスト
     * @throws IOException 入出力エラーが発生
     */
    public void writeXML(PrintWriter writer,List devicesProps) throws IOException{
		try{
	        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
	        writer.print("<response>\r\n");
			try{
		        writer.print("<devices>\r\n");
		        // A null list still produces an empty devices element followed by an OK result.
		        if(null!=devicesProps){
		        	// SSL関連の変数を初期化
		        	boolean isUsessl = isSslEnabled();
		        	// The port and useSSL values are computed once for all devices: 51443 and true
		        	// when usessl is set, otherwise 8080 and false.
		        	String port = isUsessl?"51443":"8080";
		        	String usessl = isUsessl?"true":"false";
		        	Iterator iter = devicesProps.iterator();
		        	while(iter.hasNext()){
		        		Map deviceInfo = (Map)iter.next();
		        		Map attributes = (Map)deviceInfo.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
		        		// XMLバッファの作成
		        		StringBuffer buffer = new StringBuffer();
		        		buffer.append("<device>");
		        		// Attribute values are escaped with XMLBinder.xmlEncode before being
		        		// placed inside elements; port, site and useSSL come from fixed strings.
		        		buffer.append("<id>"+XMLBinder.xmlEncode((String)attributes.get("serial_code"))+"</id>");
		        		buffer.append("<name>"+XMLBinder.xmlEncode((String)attributes.get("device_name"))+"</name>");
		        		buffer.append("<ip>"+XMLBinder.xmlEncode((String)attributes.get("ip"))+"</ip>");
		        		buffer.append("<port>"+port+"</port>");
		        		buffer.append("<site>gsnx</site>");
		        		buffer.append("<useSSL>"+usessl+"</useSSL>");
		        		buffer.append("<app_version>"+XMLBinder.xmlEncode((String)attributes.get("app_version"))+"</app_version>");
		        		buffer.append("</device>\r\n");
		        		writer.print(buffer.toString());
		        	}
		        }
	        }finally{
	        	// This inner finally closes the devices element even when a device entry throws;
	        	// the outer catch then writes a FAIL result and the outer finally closes response,
	        	// so the elements stay balanced.
	        	writer.print("</devices>\r\n");
	        }
	        writer.print("<result>OK</result>\r\n");
		}catch(Exception e){
	        writer.print("<result>FAIL</result>\r\n");
			throw new IOException();
		}finally{
	        writer.print("</response>\r\n");
		}
    }

    /**
     * 機器の一覧をCSV形式で出力します。
     * @param writer PrintWriter
     * @param devicesProps プロパティリスト
     * @throws IOException 入出力エラーが発生
     */
    public void writeCSV(PrintWriter writer,List devicesProps) throws IOException{
		try{
			// Unlike writeXML, a null list throws here and surfaces as an IOException; each device
			// becomes one line prefixed with "#DV " holding the quoted serial code, IP and device
			// name.
			Iterator iter = devicesProps.iterator();
        	while(iter.hasNext()){
        		Map deviceInfo = (Map)iter.next();
        		Map attributes = (Map)deviceInfo.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
        		// CSVバッファの作成
        		StringBuffer buffer = new StringBuffer();
        		buffer.append("#DV ");
        		buffer.append(CSVHelper.quote((String)attributes.get("serial_code"))+",");
        		buffer.append(CSVHelper.quote((String)attributes.get("ip"))+",");
        		buffer.append(CSVHelper.quote((String)attributes.get("device_name")));
        		buffer.append("\r\n");
        		writer.print(buffer.toString());
        	}
		}catch(Exception e){
			throw new IOException();
		}
    }
    
    /**
     * SSL有効設定か無効設定かを取得します。
     * @return グローバル設定の usessl が true の場合は true、それ以外または取得に失敗した場合は false
     */
    private static boolean isSslEnabled() {
        try {
            GlobalConfigurationExtension gc
                = GlobalConfigurationFactory.getInstance();
            // A missing key, or any failure getting the configuration, means SSL is treated as
            // off.
            return gc.getBoolean("local.security.web-server.usessl", false);
        } catch (Exception e) {
            return false;
        }
    }
}
