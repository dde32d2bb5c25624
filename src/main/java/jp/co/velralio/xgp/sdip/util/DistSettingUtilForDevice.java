/*
 * Wraps a DistSetting from the DistSettingManager to read, register, update, search and delete
 * Device items. The constructor stores that DistSetting in a static field, so all instances share
 * whichever one was created last, and one instance must be constructed before any method works.
 * Each method logs a DistSettingException to standard output and rethrows it wrapped in a plain
 * Exception. Device attributes are handled as a map nested under the ATTRIBUTE schema key, using
 * the field names from DisSettingUtilForDeviceConstas.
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

public class DistSettingUtilForDevice {
	
	/**
	 * Shared by every instance and replaced each time the constructor runs.
	 */
	private static DistSetting distSetting;

	public DistSettingUtilForDevice() {

		DistSettingManager distMgr = (DistSettingManager) InstanceProvider
			.getInstance("DistSettingManager");
		
		DistSettingUtilForDevice.distSetting = distMgr.createDistSetting();
	}
	

	/**
	 * The item is cast to Device, so an item of another kind fails with ClassCastException rather
	 * than DistSettingException.
	 */
	public Device getDeviceByUUid(String deviceUUid) throws Exception {

		Device device = null;

		try {
			device = (Device) DistSettingUtilForDevice.distSetting
					.getItem(deviceUUid);
		} catch (DistSettingException e) {

			System.out
					.println("distSetting.getItem(deviceUUid) exception return empty");
			e.printStackTrace();
			throw new Exception(e);

		}
		return device;
	}


	/**
	 * Requests only the ATTRIBUTE property of device items, filtered by the value passed as the
	 * third argument.
	 */
	public List getAllDeviceDataInDisseting(String DEVICE_TYPEP, Subject subject, String uCPlugin_ID)
			throws Exception {

		List allDeviceProps = null;
		List propList = null;

		propList = new ArrayList();
		propList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);

		try {
			allDeviceProps = DistSettingUtilForDevice.distSetting
					.getItemsProps(DistSettingConsts.ItemType.DEVICE,
							propList, DEVICE_TYPEP);
		}

		catch (DistSettingException e) {

			System.out
					.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) exception");
			e.printStackTrace();
			throw new Exception(e);
		}

		return allDeviceProps;
	}


	/**
	 * Builds and returns a list of IPs from each device's attribute map.
	 */
	public List getAllRegistratedDeviceIP() throws Exception {

		List allDeviceProps = null;
		List propList = null;
		String plugValue = null;

		// The UC plugin id is used as the third getItemsProps argument, the same slot that takes
		// the device type in getAllDeviceDataInDisseting.
		plugValue = DisSettingUtilForDeviceConstas.UCPLUGIN_ID;

		propList = new ArrayList();
		propList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);

		try {

			allDeviceProps = DistSettingUtilForDevice.distSetting
					.getItemsProps(DistSettingConsts.ItemType.DEVICE,
							propList, plugValue);

		}

		catch (DistSettingException e) {
			System.out
					.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) exception");
			e.printStackTrace();
			throw new Exception(e);
		}

		List allDeviceIp = new ArrayList();
		try {

			// A null or empty result is only logged, and the method then returns an empty list.
			if (allDeviceProps == null || allDeviceProps.size() == 0) {
				System.out
						.println("distSetting.getItemsProps(device,propList,DEVICE_TYPEP) return null or size=0, no device?");
			}

			else {
				// Each entry maps ATTRIBUTE to an inner map; a device without an "ip" entry adds
				// null, and a device without an ATTRIBUTE map raises NullPointerException.
				for (int g = 0; g < allDeviceProps.size(); g++) {
					String aIP = null;
					Map aTempDevice = (Map) allDeviceProps.get(g);
					Map aTempDeviceInAttribute = (Map) aTempDevice
							.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
					aIP = (String) aTempDeviceInAttribute
							.get(DisSettingUtilForDeviceConstas.DEVICE_IP);
					allDeviceIp.add(aIP);

				}
			}
		} catch (NullPointerException e) {
			System.out.println("get ip from allDeviceProps,NullPointerException");
			e.printStackTrace();
			throw e;
		} catch (ClassCastException e) {
			System.out.println("get ip from allDeviceProps,ClassCastException");
			e.printStackTrace();
			throw e;
		} catch (IllegalArgumentException e) {
			System.out.println("get ip from allDeviceProps,IllegalArgumentException");
			e.printStackTrace();
			throw e;
		}

		return allDeviceIp;
	}

	/**
	 * Returns false without querying when the map has no serial_code key.
	 */
	public boolean checkDuplicateForDeviceBySerialNo(Map device)
			throws Exception {

		Map allDeviceProps = new HashMap();
		Map filterConditions = new HashMap();
		String deviceSerailNoFromMap = null;
		if (!device.containsKey(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE)) {

			System.out
					.println("couldnt get serialNo from Map,treat with a new Device");
			return false;
		}

		deviceSerailNoFromMap = (String) device
				.get(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE);
		filterConditions
				.put(DisSettingUtilForDeviceConstas.DEVICE_SERIAL_CODE,
						deviceSerailNoFromMap);
		// The filter has the shape {ATTRIBUTE: {serial_code: value}}, and "and" is passed as the
		// way conditions are combined; for a serial "S1" this asks whether any device already has
		// serial_code "S1".
		allDeviceProps.put(DistSettingConsts.Device_Schema.ATTRIBUTE,
				filterConditions);

		boolean serialCodeAlreadyExitInDissecting;
		try {
			serialCodeAlreadyExitInDissecting = DistSettingUtilForDevice.distSetting
					.checkDuplicateItem(DistSettingConsts.ItemType.DEVICE,
							allDeviceProps, "and");
		} catch (DistSettingException e) {
			System.out
					.println("distSetting.checkDuplicateItem(Device,Map,null) exception");
			e.printStackTrace();
			throw new Exception(e);
		}
		
		
		// Only logs the duplicate; the caller decides what to do with the returned true.
		if(serialCodeAlreadyExitInDissecting){
			 
			  String logMsg = "";
		    logMsg = new StringBuffer().append(deviceSerailNoFromMap)
		            .append(" is regisetered,couldnt registered again;").toString();
		                System.out.println(logMsg);
		  }
		
		return serialCodeAlreadyExitInDissecting;
	}


	/**
	 * Sets the type and attributes on a new Device before adding it, with null as the second
	 * addItem argument, and returns that same object.
	 */
	public Device createDevice(String type, Map filterConditions) throws Exception {

		

			Device alterDevice = new Device();

			try {

				alterDevice.setType(type);
				alterDevice.addAttributeList(filterConditions);
				
					DistSettingUtilForDevice.distSetting.addItem(alterDevice,
							null);

				}
		

			catch (DistSettingException dse) {

				System.out.println(" distSetting.addItem(device, null) exception");
				dse.printStackTrace();

				throw new Exception(dse);

			}

		

		return alterDevice;

	}

	/**
	 * Changes the caller's Device in place through replaceAttributes before calling updateItem.
	 */
	public Device updateDevice(Map filterConditions, Device device)
			throws Exception {

		try {

			Device alterDevice = replaceAttributes(device, filterConditions);
			DistSettingUtilForDevice.distSetting.updateItem(alterDevice);
			return alterDevice;
		} catch (DistSettingException dse) {

			System.out
					.println("[UCPlugin]distSetting.updateItem (updateDevice); exception");
			dse.printStackTrace();
			throw new Exception(dse);
		}

	}

	/**
	 * Clears the attributes before adding, so any attribute absent from the map is dropped instead
	 * of kept.
	 */
	private static Device replaceAttributes(Device deviceInput,
			Map filterConditions) throws Exception {
		try {

			deviceInput.removeAllAttributes();
			deviceInput.addAttributeList(filterConditions);
		} catch (Exception e) {

			e.printStackTrace();
			System.out
					.println("device.addAttributeList ()exception");
			e.printStackTrace();
			throw e;
		}

		return deviceInput;
	}

	
	public List getDeviceUUidListByIP(String ip) throws Exception {

		List deviceUUidList = null;
		Map filterConditions = null;

		System.out.println("call getDeviceUUidListByIP()  ip="+ip);
		// A null or empty ip is only logged; the search still runs with that value.
		if (ip == null || ip.equals("")) {

			System.out
					.println("ip==null||ip=empty,couldnt continue to getDeviceUUIdByIP ");
		}
		filterConditions = new HashMap();
		Map searchPropList = new HashMap();
		searchPropList.put(DisSettingUtilForDeviceConstas.DEVICE_IP, ip);
		filterConditions.put(DistSettingConsts.Device_Schema.ATTRIBUTE,
				searchPropList);


		try {

			deviceUUidList = DistSettingUtilForDevice.distSetting
					.searchItemUUIDList(DistSettingConsts.ItemType.DEVICE,
							filterConditions);
		}

		catch (DistSettingException e) {

			System.out
					.println("distSetting.searchItemUUIDList(DEVICE,propList,ja_JP) exception");
			e.printStackTrace();
			throw new Exception(e);
		}

		return deviceUUidList;

	}

	/**
	 * Returns true when no device matches the ip; otherwise it deletes all matches in one
	 * deleteItems call.
	 */
	public boolean deleteDeviceByIP(String ip) throws Exception {

		List deviceUUidList = null;
		Map TargetUUIDMapWithKey = null;
		List TargetUUIDMapInList = new ArrayList();
		
		try {

			deviceUUidList = getDeviceUUidListByIP(ip);

			if (deviceUUidList == null || deviceUUidList.size() == 0) {

				String logMsg = new String(
				"getDeviceUUidListByIP(ip) is null,couldnt find uuid in Disseting for this ip" 
						+ ip + "return true");
				System.out.println(logMsg);
				return true;
			}

			for (int aUidNoInList = 0; aUidNoInList < deviceUUidList.size(); aUidNoInList++) {

				TargetUUIDMapWithKey = new HashMap();
				String aRealDeviceUUid = (String) deviceUUidList
						.get(aUidNoInList);

				TargetUUIDMapWithKey.put(
						DistSettingConsts.Common_Schema.TargetUUID,
						aRealDeviceUUid);
				// The index always equals the current size, so this appends and keeps the search
				// order.
				TargetUUIDMapInList.add(aUidNoInList, TargetUUIDMapWithKey);
			}

		} catch (Exception e) {
			System.out
					.println("this. getDeviceUUidListByIP exception, return false");
			e.printStackTrace();
			throw e;
		}
		

		try {
			
			DistSettingUtilForDevice.distSetting.deleteItems(TargetUUIDMapInList);

		} catch (DistSettingException e) {

			System.out
					.println("TargetUUID not exist in dissteing,couldnt delete");
			e.printStackTrace();
			throw new Exception(e);
		}

		return true;

	}

}
