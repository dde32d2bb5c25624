/*
 * Holds a paper size as whole micrometers, so that sizes given in inches and in millimeters share
 * one unit and can be read back in either. Each named size is a constant built once in a nested
 * holder class grouped by series, and callers convert it by passing the wanted units to getX or
 * getY.
 */
package jp.co.velralio.dsdk.document.common.print.attribute.standard;

/**
 * The width (X) and height (Y) of a standard paper size, held in micrometers.
 */
public class MediaSize {

   /**
    * Micrometers per inch (25.4 mm), used as the units argument for the inch-based constants.
    */
   private static final int INCH = 25400;
   private static final int MM = 1000;

   private final int x;
   private final int y;

   /**
    * Rounds to whole micrometers; LETTER width 8.5f * 25400 gives 215900 and A4 width 210 * 1000
    * gives 210000.
    */
   private MediaSize(float x, float y, int units) {
      this.x = Math.round(x * units);
      this.y = Math.round(y * units);
   }

   /**
    * @param units micrometers per unit (25400 for inches, 1000 for millimeters)
    */
   public float getX(int units) {
      // Float division of the stored micrometers, so A4 width 210000 / 25400 reads back as about
      // 8.27 inches.
      return ((float) x) / units;
   }

   public float getY(int units) {
      return ((float) y) / units;
   }

   /** ISO A series */
   public static final class ISO {
      /**
       * Each size is built from whole millimeters, so A4 is stored as 210000 by 297000
       * micrometers.
       */
      public static final MediaSize A0 = new MediaSize(841, 1189, MM);
      public static final MediaSize A1 = new MediaSize(594, 841, MM);
      public static final MediaSize A2 = new MediaSize(420, 594, MM);
      public static final MediaSize A3 = new MediaSize(297, 420, MM);
      public static final MediaSize A4 = new MediaSize(210, 297, MM);
      public static final MediaSize A5 = new MediaSize(148, 210, MM);
      public static final MediaSize A6 = new MediaSize(105, 148, MM);

      private ISO() {
      }
   }

   /** JIS B series */
   public static final class JIS {
      public static final MediaSize B0 = new MediaSize(1030, 1456, MM);
      public static final MediaSize B1 = new MediaSize(728, 1030, MM);
      public static final MediaSize B2 = new MediaSize(515, 728, MM);
      public static final MediaSize B3 = new MediaSize(364, 515, MM);
      public static final MediaSize B4 = new MediaSize(257, 364, MM);
      public static final MediaSize B5 = new MediaSize(182, 257, MM);
      public static final MediaSize B6 = new MediaSize(128, 182, MM);
      public static final MediaSize B7 = new MediaSize(91, 128, MM);

      private JIS() {
      }
   }

   /** North American sizes */
   public static final class NA {
      /**
       * LETTER is stored as 215900 by 279400 micrometers.
       */
      public static final MediaSize LETTER = new MediaSize(8.5f, 11.0f, INCH);
      public static final MediaSize LEGAL = new MediaSize(8.5f, 14.0f, INCH);
      public static final MediaSize NA_8X10 = new MediaSize(8.0f, 10.0f, INCH);

      private NA() {
      }
   }

   /** Other common sizes */
   public static final class Other {
      public static final MediaSize EXECUTIVE = new MediaSize(7.25f, 10.5f, INCH);
      public static final MediaSize LEDGER = new MediaSize(11.0f, 17.0f, INCH);
      public static final MediaSize INVOICE = new MediaSize(5.5f, 8.5f, INCH);
      public static final MediaSize FOLIO = new MediaSize(8.5f, 13.0f, INCH);
      /**
       * The postcard sizes are given in millimeters, unlike the rest of this group.
       */
      public static final MediaSize JAPANESE_POSTCARD = new MediaSize(100, 148, MM);
      public static final MediaSize JAPANESE_DOUBLE_POSTCARD = new MediaSize(148, 200, MM);

      private Other() {
      }
   }

   /** ANSI engineering sizes */
   public static final class Engineering {
      /**
       * These hold the same values as LETTER and LEDGER but are separate objects.
       */
      public static final MediaSize A = new MediaSize(8.5f, 11.0f, INCH);
      public static final MediaSize B = new MediaSize(11.0f, 17.0f, INCH);

      private Engineering() {
      }
   }
}
