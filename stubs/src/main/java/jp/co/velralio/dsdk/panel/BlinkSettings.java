/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.BlinkSettings): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** How a component blinks; set on and read back from components only. */
public class BlinkSettings {
}
