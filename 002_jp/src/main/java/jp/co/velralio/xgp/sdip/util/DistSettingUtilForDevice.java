/*
 * Wraps a DistSetting store, obtained in the constructor from the "DistSettingManager" component,
 * with device operations: lookup by UUID, listing devices of a type, collecting registered IPs,
 * duplicate checks by serial code, creation, attribute replacement and deletion by IP. Search and
 * duplicate filters are nested maps shaped {ATTRIBUTE: {key: value}}. deleteDeviceByIP first
 * resolves UUIDs through getDeviceUUidListByIP and then deletes them all in one batch call. Every
 * DistSettingException is printed and rethrown wrapped in a plain Exception, so callers only see
 * Exception.
 */
package jp.co.velralio.xgp.sdip.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;

/**
 * <p>
 * <b>概要</b>
 * DistSettingに登録された複合機(Device)を操作するユーティリティクラス
 * </p>
 */
public class DistSettingUtilForDevice {
	
	/**
	 * Store that every method reads and writes; it is set only by the constructor, so an instance
	 * must be built before any method is called.
	 */
	private static DistSetting distSetting ;
	
	public DistSettingUtilForDevice() {
		// InstanceProvider returns the component registered as "DistSettingManager"; the cast
		// fails if that component is of another type.
		this.distSetting = ((DistSettingManager) InstanceProvider.getInstance("DistSettingManager")).createDistSetting();
	}

	/**
	 * DistssetingからuuidでDeviceを取得
	 * @param deviceUUid
	 * @return
	 * @throws Exception
	 */
	public Device getDeviceByUUid(String deviceUUid) throws Exception{
		Device deviceInDisseting = null;
		Subject subject = null;
		try {
			// Whatever getItem returns is cast to Device, so an item of another kind raises
			// ClassCastException, which is not caught here.
			deviceInDisseting = (Device) this.distSetting.getItem(deviceUUid);
		} catch (DistSettingException e) {
			System.out.println("distSetting.getItem(deviceUUid) exception return empty");
			e.printStackTrace();
			// Wrapping keeps the original exception as the cause, so callers can still reach the
			// DistSetting failure.
			throw new Exception(e);
			
		}
		return deviceInDisseting;
	}
	
	//指定タイプの複合機情報をDistsettingから全て取得
	public List getAllDeviceDataInDisseting(String DEVICE_TYPEP,Subject subject,String lang) throws Exception{
		List allDeviceListWithoutPawwerOnlyInfo = null;
		DistSettingConsts.ItemType device = null;
		subject = null;
		List propList = new ArrayList();
		// Only the attribute block is requested, so each returned entry carries that property and
		// not the full item.
		propList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
		try {
			// The list is returned as DistSetting gives it, including null or empty, with no
			// check.
			allDeviceListWithoutPawwerOnlyInfo = this.distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE,propList,DEVICE_TYPEP);
			
		} catch (DistSettingException e) {
			System.out.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) exception");
			e.printStackTrace();
			throw new Exception(e);
			
			}
		return allDeviceListWithoutPawwerOnlyInfo;
}
	
/**
 * Distssetingから全ての登録済複合機のプロパティを取得し、各複合機のipを確認します。
 * @return 登録済複合機のipのリスト
 * @throws Exception 
 */
public List getAllRegistratedDeviceIP() throws Exception {	
	DistSettingConsts.ItemType device = null;
	Subject subject = null;
	String lang = null;
	String ipKey = DisSettingUtilForDeviceConstas.DEVICE_IP;
	List allDeviceList = null;
	List propList = new ArrayList();
	// Unlike getAllDeviceDataInDisseting, the device type is fixed to UCPLUGIN_ID, so only devices
	// of that type are read.
	String DEVICE_TYPEP  = DisSettingUtilForDeviceConstas.UCPLUGIN_ID;
	propList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
	try {
		allDeviceList = this.distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE,propList,DEVICE_TYPEP);
	} catch (DistSettingException e) {
		System.out.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) exception");
		e.printStackTrace();
		throw new Exception(e);
		}
	List allDeviceListIP = new ArrayList();
	// No devices gives an empty list, not null, so callers can iterate without a null check.
	if(allDeviceList == null || allDeviceList.size() == 0 ){
		System.out.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) return null or size=0, no device?");
	} else {
		try{
			for(int i=0;i<allDeviceList.size();i++){
				Map deviceProps =  (Map) allDeviceList.get(i);
				// Each entry is expected to be a map whose ATTRIBUTE value is itself a map; a
				// missing block causes a NullPointerException, which is logged and rethrown
				// unwrapped.
				Map deviceInfos = (Map) deviceProps.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
				// A device without an IP attribute adds null, so the list keeps one slot per
				// device in the order DistSetting returned them.
				allDeviceListIP.add( (String) deviceInfos.get(ipKey) );
			}
		} catch (NullPointerException e ){
			System.out.println("get ip from allDeviceProps,NullPointerException");
			e.printStackTrace();
			throw e;
		}catch (ClassCastException e ){
			System.out.println("get ip from allDeviceProps,ClassCastException");
			e.printStackTrace();
			throw e;
		}catch (IllegalArgumentException e ){
			System.out.println("get ip from allDeviceProps,IllegalArgumentException");
			e.printStackTrace();
			throw e;
		}
	}
	return allDeviceListIP;
}


	public boolean checkDuplicateForDeviceBySerialNo(Map creatingDeviceMap) throws Exception{
		DistSettingConsts.ItemType device = null;
		List propKeys = null ;
		Map propList = new HashMap();
		Map propSubList = new HashMap();
		String orgItemUuid = "";
		boolean isDuplicate = false;
		// The check is only done when the serial code key is present; without it the method
		// returns false and the device counts as new.
		if (creatingDeviceMap.containsKey(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE)){
			String serialNo = (String) (creatingDeviceMap.get(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE));
			propSubList.put(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE,serialNo);
			// The filter has the form {ATTRIBUTE: {serial code: serialNo}}, so the "and" mode
			// matches on this single attribute.
			propList.put(DistSettingConsts.Device_Schema.ATTRIBUTE, propSubList);
			try {
				isDuplicate = this.distSetting.checkDuplicateItem(DistSettingConsts.ItemType.DEVICE,propList,"and");
			} catch (DistSettingException e) {
				System.out.println("distSetting.checkDuplicateItem(Device,Map,null) exception");
				e.printStackTrace();
				throw new Exception(e);
			}
			if(isDuplicate){
				String message = serialNo+" is regisetered,couldnt registered again;";
				System.out.println(message);
			} 
		} else {
			System.out.println("couldnt get serialNo from Map,treat with a new Device");
		}
			
		return isDuplicate;
	}
	public Device createDevice(String machineURI,Map deviceinfo) throws Exception{
		Device newdevice = new Device();
		Subject subject = null;
		String comment = "[UCPlugin] call createDevice() to register new machine in Disseting";
		try{
			// The machine URI becomes the item type; attributes are added before addItem so they
			// are stored with the new item.
			newdevice.setType(machineURI);
			newdevice.addAttributeList(deviceinfo);
			distSetting.addItem(newdevice, null);
		} catch ( DistSettingException e){
			System.out.println(" distSetting.addItem(device, null) exception");
			e.printStackTrace();
			throw new Exception(e);
		}
		// The same Device object that was passed to addItem is returned.
		return newdevice;
	}
	
	
	public Device updateDevice(Map newDeviceinfo,Device newdevice) throws Exception{
		Subject subject = null;
		try {
			// 引数の情報でDeviceの属性を作り直して更新します。
			Device updateDevice = createAttributeForDevice(newdevice,newDeviceinfo);
			// The passed Device is changed in place before the update, so the caller's object
			// already holds the new attributes even if updateItem fails.
			distSetting.updateItem(updateDevice);
			return updateDevice;
		} catch (DistSettingException e) {
			System.out.println("[UCPlugin]distSetting.updateItem (updateDevice); exception");
			e.printStackTrace();
			throw new Exception(e);
		}
	}
	private static Device createAttributeForDevice(Device device,Map newDeviceInfo) throws Exception {
		try {
			// Clearing first makes the update a full replacement: attributes absent from
			// newDeviceInfo are dropped rather than kept.
			device.removeAllAttributes();
			device.addAttributeList(newDeviceInfo);
			return device;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("device.addAttributeList ()exception");
			e.printStackTrace();
			throw e;
		}
	}

	
	/***
	 * 
	 * @param ip
	 * @return
	 * @throws Exception 
	 */
	public List getDeviceUUidListByIP(String ip) throws Exception{
		String lang = null;
		int sumaxcount = 1;// this is just a param ,doesnt work
		System.out.println("call getDeviceUUidListByIP()  ip="+ip );
		// A null or empty IP returns null without querying DistSetting, so callers must handle
		// null as well as an empty list.
		if(ip ==null||ip.equals("")){
			System.out.println("ip==null||ip=empty,couldnt continue to getDeviceUUIdByIP ");
		} else {
			Map createOption = new HashMap();
			Map propSubList = new HashMap();
			// Search filter {ATTRIBUTE: {DEVICE_IP: ip}} matches every device whose IP attribute
			// equals ip, so several UUIDs can come back.
			propSubList.put(DisSettingUtilForDeviceConstas.DEVICE_IP, ip);
			createOption.put(DistSettingConsts.Device_Schema.ATTRIBUTE, propSubList);
			DistSettingConsts.ItemType device = DistSettingConsts.ItemType.DEVICE;
			List deviceUUIdLIst_List = null;
			try {
				deviceUUIdLIst_List = this.distSetting.searchItemUUIDList(device,createOption);
			} catch (DistSettingException e) {
				System.out.println("distSetting.searchItemUUIDList(DEVICE,propList,ja_JP) exception");
				e.printStackTrace();
				throw new Exception(e);
				}
			return deviceUUIdLIst_List;
		}
		return null;
	}

	
	/**** 
	 * 
	 * @param ip
	 * @return
	 * @throws Exception
	 */
	public boolean deleteDeviceByIP(String	ip) throws Exception{
		// search uuid by ip
		boolean isDeleted = true;
		String lang = null;
		int sumaxcount = 1;// this is just a param ,doesnt work
		String uuid = "";
		Map propList = new HashMap();
		List deleteKeyMaps = new ArrayList();
		try {
			List deviceUUIdLIst_List = getDeviceUUidListByIP(ip);
			// No match, including a null or empty IP, counts as success: it returns true and
			// deleteItems is never called.
			if(deviceUUIdLIst_List==null || deviceUUIdLIst_List.size() == 0){
				String message = "getDeviceUUidListByIP(ip) is null,couldnt find uuid in Disseting for this ip"+ip+"return true";
				System.out.println(message);
				return true;
			} else{
				for(int i=0;i<deviceUUIdLIst_List.size();i++){
					uuid = (String) deviceUUIdLIst_List.get(i);
					propList = new HashMap();
					// Each UUID becomes its own single-entry map {TargetUUID: uuid}, in the same
					// order as the search result.
					propList.put(DistSettingConsts.Common_Schema.TargetUUID,uuid);
					deleteKeyMaps.add(i, propList);
				}
			}
		} catch (Exception e) {
			System.out.println("this. getDeviceUUidListByIP exception, return false");
			e.printStackTrace();
			throw e;
		}
		//delete uuid
		try {
			// All matching devices are deleted in one call; e.g. two devices sharing an IP give a
			// two-map list here.
			distSetting.deleteItems(deleteKeyMaps);
		} catch (DistSettingException e) {
			System.out.println("TargetUUID not exist in dissteing,couldnt delete");
			e.printStackTrace();
			throw new Exception(e);
		}
		// Reaching this line means deleteItems did not throw, so the result is always true;
		// failures surface only as exceptions.
		return isDeleted;
		
	}
	

	
}
