package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.velralio.xgp.sdip.util.smtp.Email;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;

/**
 * <p>
 * Email with message manipulators based on S/MIME. Each added manipulator may
 * transform the message into one or more messages, which are then sent.
 *
 */
public class SMimeEmail extends Email {

  // //////////////////////////////////////////////////
  // member variables
  // //////////////////////////////////////////////////
  private TempFileManager tempFileManager;
  // A flag to delete the temporary files after use.
  // Default value is true (always delete)
  private boolean deleteTempFile = true;
  // The collection (@see ArrayList) of MailManipulator which are added using
  // addMailManipulator()
  private ArrayList manipulators;
  // Total count reported by the sent S/MIME messages.
  private int count;

  // //////////////////////////////////////////////////
  // constructor / destructor
  // //////////////////////////////////////////////////
  /**
   * Creates instance of SMimeEmail. This constructor set ${java.io.tmpdir} to
   * the work directory in which generated temporary files are stored.
   *
   * @param host
   *          host name
   * @param port
   *          port number
   * @param from
   *          from
   */
  public SMimeEmail(final String host, final int port, final String from) {
    // The work directory falls back to the JVM temporary directory.
    this(host, port, from, new File(System.getProperty("java.io.tmpdir")));
  }

  /**
   * Creates instance of SMimeEmail.
   *
   * @param host
   *          host name
   * @param port
   *          port number
   * @param from
   *          from
   * @param workDir
   *          work directory in which generated temporary files are stored.
   */
  public SMimeEmail(final String host, final int port, final String from,
      final File workDir) {
    super(host, port, from);
    this.manipulators = new ArrayList();
    // One file manager is kept per instance and is handed to every manipulator, so all temporary
    // files from one send are cleaned up together.
    this.tempFileManager = new TempFileManager(workDir);
  }

  /**
   * Default is true which means delete all temporary files when the process is
   * finished.
   * 
   * @return true if all temporary files will be deleted
   */
  public boolean isDeleteTempFile() {
    return this.deleteTempFile;
  }

  /**
   * Delete temporary files or not.
   * 
   * @param newvalue The boolean 'true' if delete all temporary files
   */
  public void setDeleteTempFile(final boolean newvalue) {
    this.deleteTempFile = newvalue;
  }

  // //////////////////////////////////////////////////
  // public member functions
  // //////////////////////////////////////////////////
  /**
   * Return the count of the sent S/MIME messages.
   *
   * @return The int number of count.
   */
  public int getCount() {
    return this.count;
  }

  /**
   * Added MailManipulator to the collection to be manipulated based on the
   * order which added to the collection thru this member function.
   *
   * @see MailManipulator
   * @param manipulator
   *          MailManipulator
   */
  public void addMailManipulator(final MailManipulator manipulator) {
    this.manipulators.add(manipulator);
  }

  /**
   * Manipulates S/MIME email based on the added manipulators and sends the
   * resulting messages.
   *
   * @exception EmailException
   *              send mail error
   */
  public void send() throws EmailException {
    try {
      MailMessage[] messages = new MailMessage[] { getMailMessage() };

      HashMap parameters = new HashMap();
      Iterator iter = this.manipulators.iterator();
      while (iter.hasNext()) {
        MailManipulator manipulator = (MailManipulator) iter.next();
        // Each manipulator receives the whole output of the previous one, so order matters: a
        // manipulator added later works on messages already transformed by earlier ones. The same
        // parameters map is shared across all of them.
        messages = manipulator.manipulate(messages, parameters,
            this.tempFileManager);
      }

      int c = 0;
      for (int i = 0; i < messages.length; i++) {
        // A send failure stops the loop and leaves count at its previous value, because count is
        // only assigned after every message has been sent.
        messages[i].send();
        c += messages[i].getCount();
      }
      // The count is the sum of getCount() over the final messages, not the number of messages.
      // For example, two messages reporting 3 and 1 give 4.
      this.count = c;
    } finally {
      // Delete the temporary files created during the process.
      if (isDeleteTempFile()) {
        // This runs even when a manipulator or a send throws, so temporary files are removed on
        // failure too unless deleting has been switched off.
        this.tempFileManager.cleanup();
      }
    }
  }

}
