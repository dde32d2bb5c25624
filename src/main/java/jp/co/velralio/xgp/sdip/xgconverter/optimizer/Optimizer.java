package jp.co.velralio.xgp.sdip.xgconverter.optimizer;

import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.impl.RouteSelector;

import org.kxml2.kdom.Document;

/**
 * Merges the convert rule files of every hop of a selected route into one.
 */
public interface Optimizer {

	/**
	 * Merges the rule files of the hops of the route.
	 * @param selectedRouteInfo the selected route
	 * @throws XGConverterException a rule file cannot be read
	 */
	public void optimize(RouteSelector selectedRouteInfo) throws XGConverterException;

	/**
	 * @return the merged rule document; null before optimize
	 */
	public Document getOprimizedResult();
}
