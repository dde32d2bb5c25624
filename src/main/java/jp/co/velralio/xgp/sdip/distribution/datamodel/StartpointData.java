/*
 * Holds the raw next-plugin list for a flow's start point; XmlCreator casts each element to
 * NextPluginData.
 */
package jp.co.velralio.xgp.sdip.distribution.datamodel;

import java.util.List;

/**
 * Result.xmlのStartpointデータクラス。
 * 
 */
public class StartpointData {
	
	private List nextPluginData = null;

	public List getNextPluginData() {
		return nextPluginData;
	}

	public void setNextPluginData(List nextPluginData) {
		this.nextPluginData = nextPluginData;
	}
	
}
