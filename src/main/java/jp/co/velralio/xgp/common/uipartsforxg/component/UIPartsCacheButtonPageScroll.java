/*
 * Combines cached page scrolling with component-list behavior, and lets a UIPartsGroupControl be
 * attached and read back as the button group.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;

public interface UIPartsCacheButtonPageScroll extends
        UIPartsCachePageScroll,
            UIPartsComponentList {

    public void setButtonGroup(UIPartsGroupControl buttonGroup);

    public UIPartsGroupControl getButtonGroup();

}
