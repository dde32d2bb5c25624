/*
 * Pairs an int code with a string value; equals(int) overloads rather than overrides Object.equals
 * and compares only the code.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

public class CodeTable {
  private int code;
  private String value;

  public CodeTable(int code, String value){
    this.code = code;
    this.value = value;
  }

  public boolean equals(int code){
    if(this.getCode() == code){
      return true;
    }else{
      return false;
    }
  }

  public int getCode(){
    return this.code;
  }

  public String getValue(){
    return this.value;
  }
}
