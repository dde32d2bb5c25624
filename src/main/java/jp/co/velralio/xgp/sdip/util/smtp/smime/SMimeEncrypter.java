package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.SharedFileInputStream;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
import jp.co.velralio.xgp.sdip.util.smtp.mail.DataHandler;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MailString;
import jp.co.velralio.xgp.sdip.util.smtp.mail.MimeMessage;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;

/**
 * <p>
 * Manipulator that encrypt original MailMessage based on S/MIME specification.<br>
 * In order to make this class to encrypt the message, it require a certificate (publicKey) for each recipient of that message.
 *
 */
public class SMimeEncrypter implements MailManipulator {

    // //////////////////////////////////////////////////
    // Constant
    // //////////////////////////////////////////////////
    /**
     * Default prefix of temp file name
     */
    private static String tempFilePrefix = "SMimeEncrypter";
    /**
     * Suffix to use in constructing an eml temp file name
     */
    private static String emlSuffix = ".eml";
    /**
     * Suffix to use in constructing a p7m temp file name
     */
    private static String p7mSuffix = ".p7m";
    /**
     * Default Content-Type string for PKCS7
     */
    private static String pkcs7ContentType = "application/pkcs7-mime; name=\"smime.p7m\"; smime-type=enveloped-data";

    // //////////////////////////////////////////////////
    // variables
    // //////////////////////////////////////////////////
    /**
     * algorithm
     */
    private String algorithm = "";

    /**
     * GlobalConfiguration
     */
    private static GlobalConfiguration globalConfiguration = null;

    /*
     * initializing of static method.
     */
    static {
        // The provider is registered once per JVM, and only if none named "BC" is already present,
        // so an existing registration is never replaced.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
        if (globalConfiguration == null) {
            globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
            if (globalConfiguration == null) {
                // A missing configuration fails class initialisation, so every later use of this
                // class in the same JVM fails as well.
                throw new SDiPSecurityException(new NullPointerException());
            }
        }
    }

    // //////////////////////////////////////////////////
    // member variables
    // //////////////////////////////////////////////////
    /**
     * The collection of certificates (X509Certificate) which userd to be
     * storing the certificate of recipients.
     * @see X509Certificate
     */
    private List certificates;

    /**
     * Creates instance of SMimeEncrypter. The JCE provider is taken from the
     * configuration and defaults to BouncyCastle.
     */
    public SMimeEncrypter() {
        this.certificates = new ArrayList();
    }

    // /////////////////////////////////////////////////
    // public member functions
    // /////////////////////////////////////////////////
    // /////////////////////
    // certificate manager
    // /////////////////////
    /**
     * Added certificate (X509Certificate) to the collection (ArrayList).
     *
     * @see X509Certificate
     * @param certificate The X509Certificate of recipients
     */
    public void addCertificate(final X509Certificate certificate) {
        this.certificates.add(certificate);
    }

    /**
     * Replaced the whole certificate in the collection (ArrayList) by the new
     * one.
     *
     * @param certificates
     *          The whole collection (List) of certificates to be replaced
     */
    public void setCertificates(final List certificates) {
        // The list is copied, so later changes to the caller's list do not change the recipients.
        this.certificates = new ArrayList(certificates);
    }

    /**
     * Listing all certificates as an unmodifiable collection (List) interface.
     *
     * @return an unmodifiable List interface
     * @see #addCertificate(X509Certificate)
     * @see #setCertificates(List)
     */
    public List listCertificates() {
        return Collections.unmodifiableList(this.certificates);
    }

    /**
     * {@inheritDoc}
     * @see jp.co.velralio.xgp.sdip.util.smtp.smime.MailManipulator#manipulate
     * (jp.co.velralio.xgp.sdip.util.smtp.mail.MailMessage[], java.util.Map,
     *  jp.co.velralio.xgp.sdip.util.smtp.smime.FileManager)
     */
    public MailMessage[] manipulate(final MailMessage[] messages,
            final Map parameters, final FileManager fileManager)
            throws EmailException {

        try {
            final ArrayList result = new ArrayList();
            // A snapshot of the recipients is taken once, and every message is encrypted for the
            // same set.
            final X509Certificate[] certificateArray = (X509Certificate[])this.certificates.toArray(new X509Certificate[this.certificates.size()]);
            for (int i = 0; i < messages.length; i++) {
                result.add(encryptMessage(messages[i], certificateArray, fileManager));
            }
            return (MailMessage[])result.toArray(new MailMessage[result.size()]);

        } catch (Exception e) {
          if (e instanceof EmailException) {
            throw (EmailException)e;
          } else {
            e.printStackTrace();
            // Checked failures from the crypto and mail libraries are rewrapped under one error
            // code. EmailException is passed through unchanged so its own code is kept.
            throw new EmailManipulationException(e.getMessage(), 54020002);
          }
        }

    }

    // //////////////////////////////////////////////////////////////////
    // private member functions
    // //////////////////////////////////////////////////////////////////
    /**
     * Encrypts the given messages by the given X509Certificates.
     *
     * @param message
     *            The MailMessage object to be encrypted
     * @param x509Certificates
     *            The X509Certificate certificates
     * @param fileManager
     *            The FileManager to temporary work directory
     * @return encrypted MailMessage object
     * @throws IOException
     *  I/O Exception
     * @throws EmailException
     *  Email Exception
     * @throws MessagingException
     *  messaging Exception
     * @throws CertificateEncodingException
     *  CertificateEncodingException occurred
     * @throws CMSException
     *  Cryptographic Message Syntax Exception
     * @throws SMIMEException
     *  SMIME exception occurred
     * @throws NoSuchAlgorithmException
     *  No algorithm found Exception
     * @throws NoSuchProviderException
     *  No provider found Exception
     *
     */
    private MailMessage encryptMessage(final MailMessage message,
        final X509Certificate[] x509Certificates, final FileManager fileManager)
            throws IOException, EmailException, MessagingException,
            CertificateEncodingException, CMSException, SMIMEException,
            NoSuchAlgorithmException, NoSuchProviderException {

            // /////////////////////////////
            // write out message rfc822 file
            // /////////////////////////////
            File emlFile = fileManager.createTempFile(tempFilePrefix,
                        emlSuffix);
            // The message is serialised through its DataHandler view to a file, so the library
            // re-parses it from disk and does not hold it in memory.
            DataHandler dataHandler = message;
            FileOutputStream fos = new FileOutputStream(emlFile);
            try {
                // The writer uses the platform default charset, so any non-ASCII characters in the
                // written text depend on that setting.
                OutputStreamWriter w = new OutputStreamWriter(fos);
                try {
                    dataHandler.writeTo(w);
                } finally {
                    // Closing the writer flushes its buffered characters before fos is closed.
                    // Without it the eml file could be truncated.
                    w.close();
                }

            } finally {
                fos.close();
            }

            // /// make PKCS7 envelope
            File p7mFile = fileManager.createTempFile(tempFilePrefix, p7mSuffix);
            // The headers returned are those of the generated enveloped part. They are copied onto
            // the outgoing message below.
            Enumeration oldHeaders = writeEnvelope(emlFile, x509Certificates, this.algorithm,
                             p7mFile);
            // The new message is built from the original message and then takes on the envelope
            // headers plus the p7m file as its body.
            MimeMessage result = new MimeMessage(message);

            String contentType = pkcs7ContentType;
            while (oldHeaders.hasMoreElements()) {
                Header hdr = (Header)oldHeaders.nextElement();
                // The Content-Type header produced by the generator overrides the default PKCS7
                // type, which is used only if no such header is present.
                if ("Content-Type".equals(hdr.getName())) {
                    contentType = hdr.getValue();
                }
                result.setHeader(hdr.getName(), new MailString(hdr.getValue(), "US-ASCII"));
            }
            result.setContent(new FileAttachment(p7mFile, contentType));
            return result;

    }

    /**
     * Write the file as S/MIME content.
     *
     * @param rfc822File
     *          the file containing the message
     * @param x509Certificates
     *          the certificates that are to make the recipients
     * @param algorithm
     *          the ID for the encryption algorithm to be used.
     * @param outFile
     *          an file for output
     * @return Enumeration of the original message header
     * @throws EmailException
     *  Email Exception
     * @throws MessagingException
     *  Messaging Exception
     * @throws IOException
     *  I/O Exception
     * @throws CertificateEncodingException
     *  Certificate encoding exception
     * @throws CMSException
     *  Cryptographic Message Syntax Exception
     * @throws SMIMEException
     *  SMIME Exception
     * @throws NoSuchAlgorithmException
     *  No algorithm found Exception
     * @throws NoSuchProviderException
     *  No provider found Exception
     */
    private static Enumeration writeEnvelope(
        final File rfc822File, final X509Certificate[] x509Certificates,
                    final String algorithm, final File outFile)
                throws EmailException, MessagingException,
                IOException, CertificateEncodingException,
                CMSException, SMIMEException, NoSuchAlgorithmException,
                NoSuchProviderException {


            // A session is needed only to parse the eml file, so the system properties are passed
            // as they stand.
            Session session = Session.getInstance(System.getProperties());
            SharedFileInputStream sharedFileInputStream = new SharedFileInputStream(rfc822File);
            try {
                javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(session, sharedFileInputStream);
                // Calling getContent makes the message parse its body now, so a malformed file
                // fails here, before encryption starts.
                Object object = msg.getContent();
                if (object instanceof MimeMultipart) {
                    MimeMultipart content = (MimeMultipart) msg.getContent();
                    content.getCount();
                }

                // saveChanges updates headers such as Content-Type and Message-ID from the parsed
                // content before the message is encrypted.
                msg.saveChanges();
                // The provider name comes from configuration on each call and defaults to the
                // BouncyCastle provider registered above.
                String provider = globalConfiguration.getString(
                            "mail.smime-provider", "BC");

                SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
                // One recipient info is added per certificate. With an empty array no recipient is
                // added.
                for (int i = 0; i < x509Certificates.length; i++) {
                  X509Certificate certificate = x509Certificates[i];
                  JceKeyTransRecipientInfoGenerator recipientInfoGenerator =
                      new JceKeyTransRecipientInfoGenerator(certificate);
                  recipientInfoGenerator.setProvider(provider);
                  gen.addRecipientInfoGenerator(recipientInfoGenerator);
                }

                JceCMSContentEncryptorBuilder edBuilder =
                    new JceCMSContentEncryptorBuilder(
                                  new ASN1ObjectIdentifier(algorithm));
                edBuilder.setProvider(provider);
                MimeBodyPart mimeBodyPart = gen.generate(msg, edBuilder.build());
                FileOutputStream outputstream = new FileOutputStream(outFile);
                StringBuffer sb = new StringBuffer();
                sb.append("********[SmimeEncryption]algorithm:");
                sb.append(algorithm);
                sb.append(",  provider:");
                sb.append(provider);
                sb.append(" *********");
                SystemLog.writeDebug("", "", "SMimeEncrypter.java",
                  "writeSMIMEEnveloped()", 0,
                    sb.toString());
                try {
                    mimeBodyPart.getDataHandler().writeTo(outputstream);
                } finally {
                    outputstream.close();
                }
                // The headers are read after the body has been written. The input stream stays
                // open until the finally block.
                return mimeBodyPart.getAllHeaders();
            } finally {
                sharedFileInputStream.close();
            }
    }

    /**
     * Algorithm setter.<br/>
     * Valid algorithms are 3DES or AES128<br/>
     *
     * @param algorithm
     *          3DES or AES128
     */
    public void setAlgorithm(final String algorithm) {
        // Only "3DES" and "AES128" change the value. Any other name leaves the previous algorithm
        // in place, and a null name throws.
        if (algorithm.equals("3DES")) {
            this.algorithm = SMIMEEnvelopedGenerator.DES_EDE3_CBC;
        } else if (algorithm.equals("AES128")) {
            this.algorithm = SMIMEEnvelopedGenerator.AES128_CBC;
        }
        SystemLog.writeDebug("", "", "SMimeEncrypter.java", "setAlgorithm()",
            0,
            "[Utility]setAlgorithm*****************" + this.algorithm);
    }

}
