/*
 * Sleeps 100 ms on its own thread, then calls UIPartsSystem's endAction from a finally block.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

public class ActionEndThread extends Thread{

  public void run() {
    try{
      sleep(100);
    }catch(Throwable e){
      e.printStackTrace();
    }finally{
      UIPartsSystem.getInstance().endAction();
    }
  }
}
