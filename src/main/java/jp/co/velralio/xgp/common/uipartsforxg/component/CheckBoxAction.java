/*
 * Toggles the selection of the button behind an action event's source and then redraws it. The
 * source must be a UIPartsButton, and the button actually toggled is that source's sub-object.
 * Buttons that implement ToggleAction are redrawn with forceRepaint, and all others with repaint.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.EventObject;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;

public class CheckBoxAction implements UIPartsActionListener {

    public void actionPerformed(ActionEvent topLevelActionEvent) {

        Object source;
        // Events whose source is not a UIPartsButton are ignored.
        if ((source = ((EventObject)topLevelActionEvent).getSource()) instanceof UIPartsButton) {
            UIPartsButton button;
            (button = (UIPartsButton) ((UIPartsButton) source).getSubObject())
                    .setSelected(!button.isSelected());

            if (button instanceof ToggleAction) {
                ((ToggleAction) button).forceRepaint();
            } else {
                button.repaint();
            }
        }
    }

    public void postCleaning() {
        // NOP
    }

}
