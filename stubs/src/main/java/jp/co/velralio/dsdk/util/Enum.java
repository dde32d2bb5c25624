/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.Enum): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the SDK's enum-like constants: each constant is one instance that carries its name;
 * family() lists the constants of its class in the order they were made.
 */
public abstract class Enum implements java.io.Serializable {

    private static final Map families = new HashMap();

    private final String name;

    protected Enum(String name) {
        this.name = name;
        synchronized (families) {
            List list = (List) families.get(getClass());
            if (list == null) {
                list = new ArrayList();
                families.put(getClass(), list);
            }
            list.add(this);
        }
    }

    public List family() {
        synchronized (families) {
            return Collections.unmodifiableList(new ArrayList((List) families.get(getClass())));
        }
    }

    public String toString() {
        return name;
    }
}
