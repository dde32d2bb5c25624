/*
 * Works out the ordered chain of single-step conversions from one version and grade to another. If
 * a conversion rule covers the whole RouteInfo, the chain is that one step. Otherwise it walks the
 * known versions from source to destination while keeping the source grade, then walks the grades
 * within the destination version. The chain is built on the first request and cached.
 */
package jp.co.velralio.xgp.sdip.xgconverter.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;

/**
 * 変換パスの内部表現を持つことを目的とするクラスです。
 */
public class RouteSelector {
	// 変換パスを保存するリスト
	private List _selectedRoute = null;
	// 元の変換情報
	private RouteInfo _routeInfo = null;
	
	public RouteSelector(RouteInfo routeInfo){
		_routeInfo = routeInfo;
	}
	
	public RouteInfo getOriginalRouteInfo(){
		return _routeInfo;
	}
	
	/**
	 * Built once, so later calls return the same list object.
	 */
	public List getSelectedRoute() throws XGConverterException {
		if(_selectedRoute == null){
			_selectedRoute = new ArrayList();
			
			if(XGConverterUtil.isConvertRuleExist(_routeInfo)){
				_selectedRoute.add(_routeInfo);
				
			}else{
				Map versionInfo = XGConverterUtil.getVersionInfo();
				Set set = versionInfo.keySet();
				List versionList = new ArrayList();
				versionList.addAll(set);
				// Version order is the key order of the version map, so the source must come at or
				// before the destination. For example, keys [A,B,C] with source A and destination
				// C give [A,B,C] and the steps A to B and B to C.
				List subList = getSubList(versionList,_routeInfo.srcVersion,_routeInfo.destVersion);
				
				int subListSize = subList.size();
				for(int i=0;i<subListSize - 1;i++){
					RouteInfo crossVersionRoute = new RouteInfo((String)subList.get(i), _routeInfo.srcGrade,(String)subList.get(i+1),_routeInfo.srcGrade);
					_selectedRoute.add(crossVersionRoute);
				}
				
				// Grade steps use the grade list stored under the destination version. Equal
				// source and destination grades give a one-element list and therefore no step.
				List gradeSubList = getSubList((List)versionInfo.get(_routeInfo.destVersion),_routeInfo.srcGrade,_routeInfo.destGrade);
				int gradeSubListSize = gradeSubList.size();
				for(int i = 0;i < gradeSubListSize - 1;i++){
					RouteInfo originalRoute = new RouteInfo(_routeInfo.destVersion,(String)gradeSubList.get(i),_routeInfo.destVersion,(String)gradeSubList.get(i+1));
					_selectedRoute.add(originalRoute);
				}
			}
		}
		return _selectedRoute;
	}
	
	private List getSubList(List list,Object srcObject,Object destObject){
		List subList = new ArrayList();
		// indexOf must find both objects, with src not after dest, or subList throws. dest is
		// appended because subList's end index is exclusive.
		subList.addAll(list.subList(list.indexOf(srcObject), list.indexOf(destObject)));
		subList.add(destObject);
		return subList;
	}
}
