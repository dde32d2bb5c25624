/*
 * Handles two certificate administration requests, each authorized through the CertService passed
 * in. uploadCert streams a multipart body. It takes the authorization payload from the "request"
 * form field and copies the file part into a temp file. Only after the whole body is read does it
 * check privilege and hand the file to KeyStoreAdmin. deleteCerts reads an XML body, logs the
 * subject in and raises a delete event, then checks privilege and deletes each listed alias,
 * answering with an XML document whose result element reads OK or FAIL.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.security.KeyStoreAdmin;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

final class CertHandler {

    static void uploadCert(CertService service, HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        File tmpFile;
        FileItemIterator fileItemIterator;
        FileItemStream fileItemStream;
        boolean isMultipart;
        String fieldName;
        InputStream stream;
        ServletFileUpload servletFileUpload;
        boolean hasPrivilege;

        hasPrivilege = false;
        tmpFile = null;

        // The whole body is consumed before any privilege decision, so the order of the form field
        // and the file part does not matter; a later "request" field overwrites the earlier
        // result.
        try {
            isMultipart = ServletFileUpload.isMultipartContent(request);
            if (false == isMultipart) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            servletFileUpload = new ServletFileUpload();

            fileItemIterator = servletFileUpload.getItemIterator(request);
            while (true == fileItemIterator.hasNext()) {

                fileItemStream = fileItemIterator.next();

                fieldName = fileItemStream.getFieldName();
                stream = fileItemStream.openStream();
                try {
                    if (true == fileItemStream.isFormField()) {

                        if (fieldName.equalsIgnoreCase("request")) {
                            // No charset is passed here, unlike FileHandler's upload, which
                            // decodes form fields as UTF-8.
                            hasPrivilege = service.hasAdminPrivilege(Streams.asString(stream));
                        }

                    } else {
                        // As in file uploads, only the last file part is kept, and earlier temp
                        // files are deleted.
                        if (null != tmpFile) {
                            tmpFile.delete();
                        }
                        tmpFile =
                            File.createTempFile("cert", ".dat",
                                new File(System.getProperty("xgp.dataPath"),
                                "tmp"));
                        XmlUtil2.copyStreamLimited(stream, new FileOutputStream(tmpFile), 32768, true);
                    }
                } finally {
                    try {
                        stream.close();
                    } catch (Exception ignore) {
                    }
                }
            }

        } catch (Exception ignore) {

            // Any failure while parsing or copying removes a partial temp file and answers 500
            // without touching the keystore.
            if (null != tmpFile) {
                try {
                    tmpFile.delete();
                } catch (Exception ignore2) {
                }
            }
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        try {
            // Privilege is checked only here, after the upload has already been written to disk;
            // the finally block below still removes the temp file when this throws.
            if (hasPrivilege == false) {
                throw new AccessControlException("privilege violation for adding certs");

            }

            KeyStoreAdmin.setCertificateEntry(tmpFile);

        } catch (AccessControlException p1) {
            // Access violations are rethrown so the caller decides the response; other failures
            // are mapped to status codes below.
            throw p1;

        } catch (CertificateException ignore) {
            // A CertificateException raised while adding the entry is reported as 415 Unsupported
            // Media Type rather than 500.
            response.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
            return;

        } catch (Exception ignore) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;

        } finally {
            try {
                // Runs on every exit from the block above, including the rethrown access
                // violation; any error from the delete is ignored.
                tmpFile.delete();
            } catch (Exception ignore) {
            }
        }

        response.sendError(HttpServletResponse.SC_OK);
    }

    static void deleteCerts(CertService service, HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String alias;
        PrintWriter writer;
        int errors;

        errors = 0;

        // The body is read once and reused for login, event notification, the privilege check and
        // alias extraction.
        String requestBody =  XmlUtil2.readRequestBody(request);

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");

        try {
            // Login and event notification run before the privilege check below; if either throws,
            // the response is closed with FAIL and no alias is deleted.
            Subject subject = service.loginSubject(requestBody);
            EventHandler.notifyEvent(EventHandler.siteCertDeleteEventId,
                    requestBody, "alias", subject);
        } catch (Exception ex) {
            writer.print("<result>" + "FAIL" + "</result>\r\n");

            String message = ex.getMessage();
            if (null != message && false == message.equals("")) {
                // Only an AccessControlException's non-empty message is echoed; other failures
                // show FAIL alone.
                if (ex instanceof AccessControlException) {
                    writer.print("<message>" + message + "</message>\r\n");
                }
            }

            writer.print("</response>\r\n");
            return;
        }

        try {
            if (service.hasAdminPrivilege(requestBody) == false) {
                throw new AccessControlException("privilege violation for deleting certs");
            }

            ArrayList list = XmlUtil2.extractTagValues(requestBody, "alias");

            // Each alias is tried on its own: with three aliases where one delete fails, errors
            // ends at 1, the other two entries are gone, and the result still reads FAIL.
            for (int counter = 0; counter < list.size(); counter++) {
                alias = (String)list.get(counter);
                try {
                    KeyStoreAdmin.deleteEntry(alias);
                } catch (Exception ignore) {
                    errors++;
                }
            }

        } catch (Exception ignore) {
            // -1 marks a failure of the privilege check or of alias extraction, as distinct from a
            // count of per-alias failures; both print FAIL.
            errors = -1;
        }

        writer.print("<result>" + (0 == errors ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }
}
