package jp.co.velralio.xgp.sdip.util.smtp.mail;

/**
 * This interface represents a part of a message.
 * In other words, it represents a body part.  A <code>Part</code>
 * could represent a specific <code>DataHandler</code>.  This 
 * interface inherits from <code>DataHandler</code>. */
public interface Part extends DataHandler {
  /** 
   * This method sets the DataHandler of the part of the message.
   *
   * @param dataHandler The <code>DataHandler</code> to attach to this 
   * part of the message.
   */
  public void setContent(DataHandler dataHandler);

  /** This method sets the text of the part of the message.
    */
  public void setText(MailString mailString);
}
