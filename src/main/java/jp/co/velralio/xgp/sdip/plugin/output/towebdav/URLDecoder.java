package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.UnsupportedEncodingException;

/**
 * x-www-form-urlencoded形式の文字列をデコードするクラス
 */
public class URLDecoder
{

  /**
   * Applies x-www-form-urlencoded decoding to a string, under the
   * assumption that it was previously encoded by an analogous algorithm.
   *
   * <p>The following transformations are performed:</p>
   * <ol>
   * <li> All occurrences of <code>+</code> are changed to <code> </code></li>
   * <li> All occurrences of <code>%<i>xx</i></code> are changed to the character
   *      represented by the corresponding byte pair (e.g.,
   *      <code>%<i>AD</i></code> becomes a <code>'\u00ad'</code> character).</li>
   * </ol>
   *
   * <p>It is an implementation requirement that this method recognize uppercase
   * and lowercase characters in hexadecimal sequences described in item #2.
   *
   * <p>This method knows nothing about the semantics of the incoming arguments.
   * Thus, if <code>s</code> contained values such as <code>+</code> that were not
   * meant to be decoded in this manner, they still will be processed as described
   * above.</p>
   *
   * <p>The implementation of this method requires that the character encoding
   * specified by <code>enc</code> be supported by the Java runtime environment.</p>
   *
   * @param s a string-encoded-as-URL, possibly containing '+' and/or '%' sequences must be non-null
   * @param enc an encoding scheme to use that is recognized by the Java runtime environment, must be non-null
   * @return the original, non-encoded String
   * @exception UnsupportedEncodingException if the specified encoding is not supported by the runtime
   */
  public static String decode(String s, String enc)
    throws UnsupportedEncodingException
  {
    boolean needToChange = false;
    int numChars = s.length();
    // Inputs longer than 500 characters start the buffer at half their length, because escapes
    // shrink the output. Shorter inputs get a buffer of their full length.
    StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
    int i = 0;

    // An empty encoding name is rejected even when the input holds no escapes.
    if (enc.length() == 0)
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");

    byte[] bytes = null;
    while (i < numChars)
      {
        char c = s.charAt(i);
        switch (c)
          {
          case '+':
            sb.append(' ');
            i++;
            needToChange = true;
            break;
          case '%':
            /* Starting with this instance of %, process all
             * consecutive substrings of the form %xy. Each
             * substring %xy will yield a byte. Convert all
             * consecutive  bytes obtained this way to whatever
             * character(s) they represent in the provided
             * encoding.
             */
            try
              {

                // (numChars-i)/3 is an upper bound for the number
                // of remaining bytes
                if (bytes == null)
                  bytes = new byte[(numChars - i) / 3];
                // The byte buffer is sized once from the first "%" and then reused. Its size, a
                // third of the characters left, covers every later escape run, since those have
                // fewer characters left.
                int pos = 0;

                // Gathers a run of consecutive %xy escapes so that multi-byte characters decode
                // together. For example, "%E3%81%82" yields three bytes that form one UTF-8
                // character.
                while (((i + 2) < numChars) && (c == '%'))
                  {
                    // parseInt accepts a sign, so an escape such as "%-1" is decoded instead of
                    // being rejected.
                    bytes[pos++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                    i += 3;
                    if (i < numChars)
                      c = s.charAt(i);
                  }

                // A trailing, incomplete byte encoding such as
                // "%x" will cause an exception to be thrown

                if ((i < numChars) && (c == '%'))
                  throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");

                sb.append(new String(bytes, 0, pos, enc));
              }
            catch (NumberFormatException e)
              {
                throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
              }
            needToChange = true;
            break;
          default:
            sb.append(c);
            i++;
            break;
          }
      }

	  String result = sb.toString();
	  // Returns the input instance itself when there was nothing to decode.
	  return (needToChange? result : s);
  }
}
