/*
 * Checked subtype of ImageProcessingException, so any catch of the base type covers it.
 */
package jp.co.velralio.dsdk.document.image;

public class NotSupportedDataException extends ImageProcessingException {

   public NotSupportedDataException() {
      super();
   }

   public NotSupportedDataException(String msg) {
      super(msg);
   }
}
