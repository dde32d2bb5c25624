/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

public class BuzzerExecutionException extends Exception {
}
