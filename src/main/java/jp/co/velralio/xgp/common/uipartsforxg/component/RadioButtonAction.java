/*
 * Selects the button behind an action event's source and redraws it, but only when its state
 * actually changes. This listener only ever sets selection to true.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.EventObject;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;

public class RadioButtonAction
        implements
            UIPartsActionListener {

    public void actionPerformed(ActionEvent topLevelActionEvent) {


        Object source;

        if ((source = ((EventObject) topLevelActionEvent).getSource()) instanceof UIPartsButton) {

            UIPartsButton button;
            // A button that is already selected is left alone. Repeated presses therefore keep it
            // selected and skip the repaint.
            if (!(button = (UIPartsButton) ((UIPartsButton) source)
                    .getSubObject()).isSelected()) {
                button.setSelected(true);
                if (button instanceof ToggleAction) {
                    ((ToggleAction) button).forceRepaint();
                } else {
                    button.repaint();
                }
            }
        }
    }

    public void postCleaning() {
        // NOP
    }
}
