package jp.co.velralio.dsdk.opt.usb.kbd;

/**
 * Super type interface of keyboard character input and command input.
 * 
 *
 * @see KeyboardChar, KeyboardCommand
 */
public interface KeyboardInput {

}
