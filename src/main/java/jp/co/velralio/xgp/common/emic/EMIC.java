/*
 * Contract for a container that loads named components from a configuration, hands out their
 * instances by name, and unloads or reloads them.
 */
package jp.co.velralio.xgp.common.emic;

import java.util.Map;

public interface EMIC {

    public void init();
    public void sendMessage(String message);
    public Object getComponent(String name);
    public Map getAllComponents();
    public void loadAllComponents();
    public void loadAllComponents(boolean strict);
    public void unloadAllComponents();
    public void reloadComponent(String name);
    public void unloadComponent(String name);
}
