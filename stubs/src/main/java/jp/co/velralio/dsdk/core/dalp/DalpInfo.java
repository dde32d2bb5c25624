/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.dalp.DalpInfo): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.dalp;

/**
 * What the device knows of an installed application (its DALP file): title, product ID, the
 * Xlet class to start, its home and install folders and arguments.
 */
public class DalpInfo {

    public String title;

    public String product_id;

    public String xlet_class;

    public String home;

    public String installed_path;

    public String[] args = new String[0];
}
