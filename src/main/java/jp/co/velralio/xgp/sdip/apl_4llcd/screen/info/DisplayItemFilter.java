/*
 * Declares one boolean test that callers apply to a DisplayItem.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

public interface DisplayItemFilter {
	public boolean doFilter(DisplayItem item);
}
