/*
 * Defines two message-code constants, one for running and one for suspension.
 */
package jp.co.velralio.xgp.sdip.util;

public class AdminMailSenderConsts {
    public static final String RUNNING = "SDiP_Admin_00658";
    
    public static final String SUSPENSION= "SDiP_Admin_00659";

    
}
