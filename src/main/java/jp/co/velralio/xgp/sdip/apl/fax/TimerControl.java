package jp.co.velralio.xgp.sdip.apl.fax;

/**
 * Shared timer for the upload follow-up tasks: the 4-line app's TimerControl
 * (static setTask/release).
 */
public class TimerControl extends jp.co.velralio.xgp.sdip.apl_4llcd.fax.TimerControl {
}
