/*
 * Checked base exception for image processing failures, with or without a message.
 */
package jp.co.velralio.dsdk.document.image;

public class ImageProcessingException extends java.lang.Exception {
   public ImageProcessingException() {
      super();
   }

   public ImageProcessingException(String msg) {
      super(msg);
   }
}
