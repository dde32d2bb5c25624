/*
 * Produces a copy of a sync file, written next to it with a ".main" suffix, that drops each
 * profile entry of the first profiles block inside the Authentication element and keeps all other
 * lines verbatim. mirror opens a UTF-8 reader and writer. copyAuthSection streams the lines and
 * hands control to copyProfilesSection at the profiles start tag, which calls skipProfileEntry to
 * consume each entry. Matching depends on the exact leading spaces of each line.
 */
package jp.co.velralio.xgp.common.authentication.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AuthMirror {

  /**
   * Requires an existing file. The finally block closes both streams before the caller receives
   * the result, so the buffered main file is flushed and complete by then.
   */
  static MirrorResult mirror(File file) throws IOException {

    if (!file.exists())
      throw new IllegalArgumentException("gcmirror is illegal");

    // tmp-dir
    File authmirror = new File(System.getProperty("xgp.dataPath")
        .trim(), "tmp");

    // auth mirror-dir
    authmirror = new File(authmirror.getAbsoluteFile(), "authmirror");

    if (!authmirror.exists())
      authmirror.mkdirs();

    File main = null;
    File[] subsection = null;
    BufferedReader inputBuffer = null;
    BufferedWriter writer = null;
    try {

      inputBuffer = openReader(file.getAbsolutePath());

      // create main-file
      main = new File(file.getAbsolutePath()
          + ".main");

      // A leftover main file from an earlier run is removed before the writer recreates it.
      if (main.exists())
        main.delete();

      writer = openWriter(main.getAbsolutePath());

      // loop with single parse
      subsection = copyAuthSection(inputBuffer, writer, authmirror);

      return new MirrorResult(file, main, subsection);

    } catch (IOException e) {
      // remove tmp-file.
      if (subsection != null) {
        for (int index = 0; index < subsection.length; index++) {
          if (subsection[index] != null && subsection[index].exists()) {
            subsection[index].delete();
          }
        }
      }

      // The partial main file is deleted as well, so no half-written mirror survives, and the
      // original exception is rethrown.
      if (main != null && main.exists()) {
        main.delete();
      }

      throw e;
    } finally {
      if (inputBuffer != null) {
        inputBuffer.close();
      }
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * If the encoding is rejected, the already opened stream is closed before the exception
   * propagates, since no reader would own it.
   */
  private static BufferedReader openReader(String path) throws IOException {
    FileInputStream inputStream = new FileInputStream(path);
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(inputStream, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      inputStream.close();
      throw e;
    }

    return new BufferedReader(reader, ProfileSyncReader.getBufferSize());
  }

  private static BufferedWriter openWriter(String path) throws IOException {
    FileOutputStream fileOut = new FileOutputStream(path);
    OutputStreamWriter stream = null;

    try {
      stream = new OutputStreamWriter(fileOut, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      fileOut.close();
      throw e;
    }

    return new BufferedWriter(stream, ProfileSyncReader.getBufferSize());
  }

  /**
   * folded is true between the exact lines "  <Authentication>" and "  </Authentication>". started
   * lets only the first "    <profiles>" line in that range be handled. Both boundary lines are
   * still written by the else branch.
   */
  private static File[] copyAuthSection(BufferedReader inputBuffer,
      BufferedWriter writer, File authmirror) throws IOException {

    List subsection = new ArrayList();
    boolean folded = false;
    boolean started = false;
    String currentLine = null;

    while ((currentLine = inputBuffer.readLine()) != null) {

      if (!folded && "  <Authentication>".equals(currentLine)) {
        folded = true;
      }

      if (folded && "  </Authentication>".equals(currentLine)) {
        folded = false;

      }

      // sub-elements of authentication.

      if (!started && folded && "    <profiles>".equals(currentLine)) {
        started = true;

        writer.write(currentLine);
        writer.newLine();

        // The profiles start tag is written first. The nested call then reads on from the same
        // reader past the profiles end tag, so this loop resumes after it.
        File[] ret = copyProfilesSection(inputBuffer, writer, authmirror);
        List retArray = Arrays.asList(ret);
        subsection.addAll(retArray);
      } else {
        writer.write(currentLine);
        writer.newLine();
      }
    }

    return (File[]) subsection.toArray(new File[subsection.size()]);
  }

  /**
   * Example: after "    <profiles>", the lines "      <prof_a>", "        x", "      </prof_a>"
   * are skipped and "    </profiles>" is written, which ends the loop.
   */
  private static File[] copyProfilesSection(BufferedReader inputBuffer,
      BufferedWriter writer, File authmirror) throws IOException {
    List ret = new ArrayList();
    String currentLine = null;

    while ((currentLine = inputBuffer.readLine()) != null) {

      if (currentLine.startsWith("      <prof_")) {

        // profile entries are left out of the main file
        skipProfileEntry(inputBuffer);
        continue;
      }

      writer.write(currentLine);
      writer.newLine();

      if ("    </profiles>".equals(currentLine))
        break;

    }

    return (File[]) ret.toArray(new File[ret.size()]);
  }

  static final class MirrorResult {

    private final File mainFile;


    /**
     * Rejects any null argument with NullPointerException; only the main file is stored.
     */
    private MirrorResult(File mirrorFile, File mainFile, File[] subsection) {

      if (mirrorFile == null)
        throw new NullPointerException();

      if (mainFile == null)
        throw new NullPointerException();

      if (subsection == null)
        throw new NullPointerException();

      this.mainFile = mainFile;
      return;
    }

    public final File getMainFile() {
      return this.mainFile;
    }
  }

  /**
   * Discards lines up to and including the first one starting with six spaces and "</prof_", and
   * stops quietly at end of input.
   */
  private static File skipProfileEntry(BufferedReader inputBuffer) throws IOException {

    String currentLine = null;
    while ((currentLine = inputBuffer.readLine()) != null) {
      if (!currentLine.startsWith("      </prof_")) {
        continue;
      }

      break;
    }

    return null;
  }
}
