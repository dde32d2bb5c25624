package jp.co.velralio.dsdk.document.image.common;

/**
 * <pre>
 * Common constants
 * </pre>
 * 
 */
public interface ImageFileConstants {

   // [r]
   /** RandomAccess:Read */
   String READ_MODE = "r";

   // [Initial value]
   /** Initial value width */
   long INITIAL_WIDTH = -1;
   /** Initial value height */
   long INITIAL_HEIGHT = -1;
   /** Initial value length */
   long INITIAL_LENGTH = -1;
   /** Initial value bit per sample */
   int INITIAL_BITS_PER_SAMPLE = -1;
   /** Initial value spp */
   int INITIAL_SAMPLES_PER_PIXEL = -1;
   /** Initial value X resolution */
   int INITIAL_RESOLUTION_X = -1;
   /** Initial value Y resolution */
   int INITIAL_RESOLUTION_Y = -1;

   // [Logical shift]
   /** 24bit */
   int LOGIC_SHIFT_24 = 24;
   /** 16bit */
   int LOGIC_SHIFT_16 = 16;
   /** 8bit */
   int LOGIC_SHIFT_8 = 8;

   // [File pointer offset]
   /** File starting position */
   int FILE_START = 0;
}
