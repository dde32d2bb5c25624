/*
 * Button part whose constructor applies one fixed preset shape string.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

public class UIPartsEnterButton extends UIPartsButtonImpl {

    public UIPartsEnterButton() {
        super();
        setShapeString("uiparts.button.shape.COL_XB_E_01B");
    }

}
