/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Font): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

/** The panel's built-in fonts. */
public class Font extends Enum {

    public static final Font F12 = new Font("F12");
    public static final Font F16 = new Font("F16");
    public static final Font F24 = new Font("F24");
    public static final Font HB18 = new Font("HB18");
    public static final Font HC12 = new Font("HC12");
    public static final Font HCL12 = new Font("HCL12");
    public static final Font HCSL12 = new Font("HCSL12");
    public static final Font ALNUM12 = new Font("ALNUM12");
    public static final Font ALNUM16 = new Font("ALNUM16");
    public static final Font ALNUM24 = new Font("ALNUM24");
    public static final Font GAINUM12 = new Font("GAINUM12");
    public static final Font GAINUM16 = new Font("GAINUM16");
    public static final Font GAINUM24 = new Font("GAINUM24");
    public static final Font HGAINUM12 = new Font("HGAINUM12");
    public static final Font HGAINUM16 = new Font("HGAINUM16");
    public static final Font HGAINUM24 = new Font("HGAINUM24");
    public static final Font NUM9 = new Font("NUM9");
    public static final Font NUM20 = new Font("NUM20");
    public static final Font RMF13 = new Font("RMF13");
    public static final Font RMF17S = new Font("RMF17S");
    public static final Font RMF17W = new Font("RMF17W");
    public static final Font RMF26 = new Font("RMF26");

    protected Font(String name) {
        super(name);
    }
}
