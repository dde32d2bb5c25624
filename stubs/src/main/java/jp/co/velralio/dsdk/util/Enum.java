package jp.co.velralio.dsdk.util;

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
/**
 * Base of the SDK's enum-like constants: each constant is one instance that carries its name.
 */
public abstract class Enum implements java.io.Serializable {

    private final String name;

    protected Enum(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
