/*
 * Checked subtype of ImageProcessingException, so any catch of the base type covers it.
 */
package jp.co.velralio.dsdk.document.image;

public class InvalidImageSizeException extends ImageProcessingException {
   public InvalidImageSizeException() {
      super();
   }

   public InvalidImageSizeException(String msg) {
      super(msg);
   }
}
