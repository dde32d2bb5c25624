/*
 * Mutable description of a requested access: an id, an action and a type, all starting as null;
 * the role controller's isAllowed reads only the id and the action.
 */
package jp.co.velralio.xgp.common.authorization;

public class Target {
    private String action = null;
    private String id = null;
    private String type = null;
    
    public Target() {
    }

    public final String getAction() {
        return this.action;
    }
    
    public final String getId() {
        return this.id;
    }
    
    public final String getType() {
        return this.type;
    }

    public final void setAction(String action) {
        this.action = action;
    }
    
    public final void setId(String id) {
        this.id = id;
    }
    
    public final void setType(String type) {
        this.type = type;
    }
}
