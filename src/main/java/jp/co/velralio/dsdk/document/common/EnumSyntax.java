package jp.co.velralio.dsdk.document.common;

import java.io.Serializable;

/**
 * Base of attributes whose values are an enumeration of integers.
 */
public abstract class EnumSyntax implements Serializable {

   /**
    * Fixed at construction. Media.equals compares on it.
    */
   private final int value;

   protected EnumSyntax(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }
}
