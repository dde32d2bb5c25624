/*
 * Power lock contract: acquire returns a token that release later takes back.
 */
package jp.co.velralio.xgp.common.pal;

interface EnergyControlBase {
	Object acquire();
	void release(Object lockObject);
}
