/*
 * Encrypts each mail as an S/MIME enveloped message for every added recipient certificate, using
 * Bouncy Castle. encryptMessage writes the message to a temporary .eml file. writeEncrypted
 * reparses that file with JavaMail and encrypts it into a temporary .p7m file. encryptMessage then
 * returns a message carrying the generated headers, with that file as content, Base64-encoded on
 * writing. setAlgorithm must have chosen a cipher before manipulate runs, because the stored value
 * is turned directly into the content-encryption OID. Both files come from the caller's
 * FileManager, which therefore owns their lifetime.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import jp.co.velralio.xgp.sdip.util.smtp.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;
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
 * メールを暗号化するクラスです。
 * BouncyCastleのライブラリを使って実装されています。
 * 
 */
public class SMimeEncrypter implements MailManipulator {
    private static String tempFilePrefix = "SMimeEncrypter";
    private static String tempMailSuffix = ".eml";
    private static String encryptedSuffix = ".p7m";
    private static String contentType = "application/pkcs7-mime; name=\"smime.p7m\"; smime-type=enveloped-data";

    /**
     * Holds the dotted OID string chosen by setAlgorithm; writeEncrypted passes it to
     * ASN1ObjectIdentifier as it is.
     */
    private String algorithm = "";

    private static GlobalConfiguration globalConfiguration = null;
    static {
        // BCプロバイダの追加
        if (null == Security.getProvider("BC")) {
            // Registering only when absent avoids adding Bouncy Castle twice; "BC" is also the
            // default provider name read from configuration below.
            Security.addProvider(new BouncyCastleProvider());
        }

        // Init globalConfiguration.
        if (globalConfiguration == null) {

            globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        }
    }
    /**
     * Recipient certificates; each one gets its own recipient info, so the private key matching
     * any one of them can open the message.
     */
    private List certificates = new ArrayList();
    /**
     * SMIMEEncrypterクラスのコンストラクタです。
     */

    public SMimeEncrypter() {
    }
    /**
     * 証明書を追加します。
     * @param certificate 証明書
     */
    public void addCertificate(X509Certificate certificate) {
        certificates.add(certificate);
    }
    /**
     * 証明書を設定します。
     * @param certificates 証明書のリスト
     */
    public void setCertificates(List certificates) {
        this.certificates = new ArrayList(certificates);
    }
    /**
     * 証明書のリストを取得します。
     * @return 証明書のリスト
     */
    public List listCertificates() {
        // Read-only view backed by the live list, so later addCertificate calls show through it.
        return Collections.unmodifiableList(certificates);
    }
    /**
     * メールを暗号化します。
     */
    public MailMessage[] manipulate(MailMessage[] mailMessages, Map properties, FileManager fileManager) throws EmailException {
        try {
            List messages = new ArrayList();
            // The snapshot is taken once per call, so every message in the batch is encrypted for
            // the same recipients.
            X509Certificate[] certs = (X509Certificate[])certificates.toArray(new X509Certificate[certificates.size()]);
            for (int i=0; i<mailMessages.length; i++) {
                messages.add(encryptMessage(mailMessages[i], certs, fileManager));
            }
            return (MailMessage[])messages.toArray(new MailMessage[messages.size()]);
        } catch (Exception e) {
            // EmailException and its subclasses pass through unchanged; any other failure,
            // including the crypto and MIME exceptions from encryptMessage, is rethrown as
            // EmailManipulationException carrying the original message text.
            if (e instanceof EmailException) {
                throw (EmailException)e;
            } else {
                // DEBUG
                e.printStackTrace();
                throw new EmailManipulationException(
                        e.getMessage(), 54020002);
            }
        }
    }

    private MailMessage encryptMessage(MailMessage message, X509Certificate[] certs, FileManager fileManager) throws IOException, EmailException, MessagingException, CertificateEncodingException, CMSException, SMIMEException, NoSuchAlgorithmException, NoSuchProviderException {
        // The plain message is serialized to a file first so JavaMail can reparse it as a standard
        // MIME message; the writer uses the platform default charset.
        File temp = fileManager.createTempFile(tempFilePrefix, tempMailSuffix);
        FileOutputStream fos = new FileOutputStream(temp);
        try {
            OutputStreamWriter out = new OutputStreamWriter(fos);
            try {
                message.writeTo(out);
            } finally {
                // Closing the writer flushes buffered characters before the file is read back; the
                // outer close then meets an already closed stream.
                out.close();
            }
        } finally {
            fos.close();
        }
        
        // construct smime message
        File encFile = fileManager.createTempFile(tempFilePrefix, encryptedSuffix);
        Enumeration headers = writeEncrypted(temp, certs, algorithm, encFile);
        // Built from the original message; the loop below then sets each header of the generated
        // part on it.
        MimeMessage encMessage = new MimeMessage(message);
        // determine attachment's content type from generated headers.
        String mailContentType = contentType;
        // Every generated header is set on the new message, and when several Content-Type headers
        // appear the last one decides the attachment type.
        while (headers.hasMoreElements()) {
            Header header = (Header)headers.nextElement();
            if ("Content-Type".equals(header.getName())) {
                mailContentType = header.getValue();
            }
            encMessage.setHeader(header.getName(), new MailString(header.getValue(), "US-ASCII"));
        }
        // The encrypted file is not read here; FileAttachmentDataHandler reads and Base64-encodes
        // it only when the message is written, so the file must still exist at that point.
        encMessage.setContent(new FileAttachmentDataHandler(encFile, mailContentType));
        return encMessage;
    }
    
    private static Enumeration writeEncrypted(File plainFile, X509Certificate[] certs, String algorithm, File outputFile) throws EmailException, IOException, MessagingException, CertificateEncodingException, CMSException, SMIMEException, NoSuchAlgorithmException, NoSuchProviderException {
        Session session = Session.getInstance(System.getProperties());
        InputStream is = new SharedFileInputStream(plainFile);
        try {
            javax.mail.internet.MimeMessage mailMessage = new javax.mail.internet.MimeMessage(session, is);
            Object content = mailMessage.getContent();
            if (content instanceof MimeMultipart) {
                MimeMultipart multipart = (MimeMultipart)mailMessage.getContent();
                // make the multipart parse its body parts
                multipart.getCount();
            }
            // saveChanges makes JavaMail recompute the MIME headers of the parsed message before
            // it is enveloped.
            mailMessage.saveChanges();

            // The provider name comes from the configuration key mail.smime-provider, defaulting
            // to BC, and is used for both key transport and content encryption.
            String provider = globalConfiguration.getString("mail.smime-provider", "BC");
            SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
            for (int i=0; i<certs.length; i++) {
                X509Certificate cert = (X509Certificate)certs[i];
                JceKeyTransRecipientInfoGenerator jceKey = new JceKeyTransRecipientInfoGenerator(cert);
                jceKey.setProvider(provider);
            	gen.addRecipientInfoGenerator(jceKey); 
            }

            // Perform encryption.
            JceCMSContentEncryptorBuilder jceCMSContentEncryptorBuilder = new JceCMSContentEncryptorBuilder(new ASN1ObjectIdentifier(algorithm));
            jceCMSContentEncryptorBuilder = jceCMSContentEncryptorBuilder.setProvider(provider);
            
            MimeBodyPart mimeBodyPart = gen.generate(mailMessage,jceCMSContentEncryptorBuilder.build());
            FileOutputStream fos = new FileOutputStream(outputFile);
            StringBuffer debugLog = new StringBuffer();
            debugLog.append("********[SmimeEncryption]algorithm:");
            debugLog.append(algorithm);
            debugLog.append(",  provider:");
            debugLog.append(provider);
            debugLog.append(" *********");
            SystemLog.writeDebug("",
                    "",
                    "SMimeEncrypter.java",
                    "writeSMIMEEnveloped()",
                    0,
                    debugLog.toString());

            try {
                // Only the part's content goes to the file; its headers are returned separately so
                // encryptMessage can put them on the outgoing message.
                mimeBodyPart.getDataHandler().writeTo(fos);
            } finally {
               fos.close();
            }
            return mimeBodyPart.getAllHeaders();
        } finally {
            is.close();
        }
    }

    /**
     * 暗号化のアルゴリズムを設定します。<BR>
     * ・3DES<BR>
     * ・AES128<BR>
     * @param algorithmName 暗号化のアルゴリズム
     */
    public void setAlgorithm(String algorithmName) {
        // Only 3DES and AES128 are recognized; any other name leaves the previous value, and a
        // null name throws NullPointerException from equals.
        if (algorithmName.equals("3DES")) {
            this.algorithm = SMIMEEnvelopedGenerator.DES_EDE3_CBC;
        } else if (algorithmName.equals("AES128")) {
            this.algorithm = SMIMEEnvelopedGenerator.AES128_CBC;
        }
        SystemLog.writeDebug("",
                "",
                "SMimeEncrypter.java",
                "setAlgorithm()",
                0,
                "[Utility]setAlgorithm*****************"+ this.algorithm);
    }
}
