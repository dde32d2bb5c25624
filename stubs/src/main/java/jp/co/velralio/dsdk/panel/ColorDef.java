/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.ColorDef): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** A colour that a component can be given (a Color). */
public interface ColorDef {
}
