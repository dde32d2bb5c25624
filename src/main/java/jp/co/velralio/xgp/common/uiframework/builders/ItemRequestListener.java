/*
 * Responds to item requests from a control in two modes. Once addItemExecutor has been given a
 * non-null executor, a request whose parameters carry the next-items action id runs the stored
 * executor with an ActionEvent wrapping the source control. Until then, a request from a cached
 * tree adds an empty array of nodes to the tree's active node. Exceptions in either path are
 * printed and not passed on.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.listener.UIActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNodeImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItemRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTreeImpl;

public class ItemRequestListener implements UIPartsItemRequestListener {

    /**
     * Set by the first non-null executor and never cleared here; it decides which mode
     * itemRequestAction uses.
     */
    private boolean hasExecutor;

    private UIActionListener itemExecutor;

    public void itemRequestAction(final int start, final int end, final UIPartsSystemEvent event) {
        UIParts control = (UIParts) event.getSource();

        Map paramMap = event.getParameter();
        if (hasExecutor) {
            // In this mode, requests without parameters or without an action id are ignored.
            if (paramMap != null && paramMap.containsKey(UIFrameworkConstants.ACTION_ATTR_ID)) {
                String actionid = (String) paramMap.get(UIFrameworkConstants.ACTION_ATTR_ID);

                if (actionid.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS)) {
                    // init execute.
                    if (null != itemExecutor) {
                        try {
                            // The executor receives only the source control; the start and end
                            // values are not passed to it.
                            itemExecutor.actionPerformed(new ActionEvent(control));
                        } catch (UIPartsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // tree request.
            if (control instanceof UIPartsCacheTreeImpl) {
                UIPartsCacheTreeImpl tree = (UIPartsCacheTreeImpl) control;

                UIPartsCacheTreeNodeImpl selectedNode = (UIPartsCacheTreeNodeImpl) tree
                        .getActiveNode();

                int begin = start;
                int to = end;

                try {
                    ((UIPartsImpl) tree).getId();
                    ((UIParts) selectedNode).getId();
                    // No data is requested, so an empty set of nodes is added.
                    List list = new ArrayList();
                    ((UIPartsCacheTreeNode) selectedNode).addNodes(
                            (UIPartsCacheTreeNode[]) list.toArray(new UIPartsCacheTreeNode[list.size()]));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null executor is ignored. Any other executor sets hasExecutor, but it is stored only when
     * the name is the next-items action. Registering under another name therefore switches off the
     * tree mode without giving itemRequestAction an executor to run.
     */
    public void addItemExecutor(final UIActionListener executor, final String listenerName) {
        if (executor == null) {
            return;
        }
        if (listenerName.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS)) {
            this.itemExecutor = executor;
        }
        hasExecutor = true;
    }

    /**
     * Returns the stored executor only for the next-items name; any other name gives null.
     */
    public UIActionListener getItemExecutor(final String listenerName) {
        if (listenerName.equals(UIFrameworkConstants.ACTION_ON_NEXT_ITEMS)) {
            return this.itemExecutor;
        }
        return null;
    }

    @Override
    public void postCleaning() {
        
    }
}
