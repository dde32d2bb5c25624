/*
 * Checked ImageProcessingException subtype; handlers of the base type also catch it.
 */
package jp.co.velralio.dsdk.document.image;

public class InvalidDataException extends ImageProcessingException {
   public InvalidDataException() {
      super();
   }

   public InvalidDataException(String msg) {
      super(msg);
   }
}
