/*
 * Collects the parts changed by executors during a run, in the order first added, plus a flag
 * recording that a visible attribute changed.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.uipartsforxg.UIParts;

/**
 * パーツの変更状態を保持するクラス
 *
 */
public class ModifyPartsRepository {

    private List modifyingParts;

    private boolean visibleChanged; 

    public ModifyPartsRepository() {
        modifyingParts = new ArrayList();
        visibleChanged = false;
    }

    public void addModifyingPart(UIParts parts) {
        // Duplicates are skipped by equals, so a part changed twice appears once.
        if (!modifyingParts.contains(parts)) {
            modifyingParts.add(parts);
        }
    }

    public List getModifyingPart() {
        // Returns the live list, not a copy.
        return modifyingParts;
    }

    //visible属性変更フラグ
    public void modifyingVisible() {
        // The flag is never reset; a new repository starts at false.
        visibleChanged = true;
    }

    public boolean isModifyingVisible() {
        return visibleChanged;
    }
}
