/*
 * Extends the component-list contract with a create step, a link to a parent UIParts and access to
 * the backing Window.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;

public interface InternalComponentList extends UIPartsComponentList {

    public void create();

    public void setParentUIParts(UIParts parent);

    public UIParts getParentUIParts();

    public Window getWindow();
}
