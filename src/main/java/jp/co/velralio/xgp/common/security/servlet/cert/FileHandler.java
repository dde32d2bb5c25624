/*
 * Administers confidential files kept by the keystore layer: listing their names, uploading one
 * file and deleting named files. Each operation is authorized through the CertService passed in,
 * using the request body or the multipart "request" field as the authorization payload. Upload
 * streams the multipart body into a temp file and imports it under a chosen name. Listing and
 * deletion answer with a small XML document whose result element reads OK or FAIL. Deletion logs
 * the caller in and raises an event before checking privilege, in the same sequence as certificate
 * deletion.
 */
package jp.co.velralio.xgp.common.security.servlet.cert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.security.KeyStoreAdmin;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

final class FileHandler {

    static void listFiles(CertService service, HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        List confList;
        String name;
        PrintWriter writer;
        StringBuffer buf;
        boolean result;

        // The privilege check comes before any output, so a denied caller gets the thrown access
        // violation and no partial XML.
        if (service.hasAdminPrivilege(XmlUtil2.readRequestBody(request)) == false) {
            throw new AccessControlException("privilege violation for listing files");
        }

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");

        writer.print("<files>");

        result = true;
        try {
            // Names are escaped before being wrapped in name elements; if reading the list fails,
            // the files element is still closed, entries already written stay, and the result
            // reads FAIL.
            confList = KeyStoreWrapper.getConfidentialList();
            Iterator iterator = confList.iterator();

            while (iterator.hasNext()) {
                name = (String)iterator.next();
                buf = new StringBuffer();
                buf.append("<file>");
                buf.append("<name>").append(XmlUtil2.escapeXml(name, false)).append("</name>");
                buf.append("</file>\r\n");
                writer.print(buf.toString());
            }

        } catch (Exception e) {
            result = false;
        }

        writer.print("</files>");
        writer.print("<result>" + (result ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }

    static void uploadFile(CertService service, HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        File tmpFile;
        FileItemIterator fileItemIterator;
        FileItemStream fileItemStream;
        boolean isMultipart;
        String fieldName;
        InputStream stream;
        String name;
        ServletFileUpload servletFileUpload;
        boolean hasPrivilege;

        hasPrivilege = false;
        tmpFile = null;
        name = null;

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
                            // Form fields are decoded as UTF-8. The payload decides privilege only
                            // after the whole body has been read, so the order of parts does not
                            // matter.
                            hasPrivilege = service.hasAdminPrivilege(Streams.asString(stream, "UTF-8"));

                        } else if (fieldName.equalsIgnoreCase("Filename")) {
                            // The Filename field, matched ignoring case, chooses the stored name;
                            // if it is repeated, the last value wins.
                            name = Streams.asString(stream, "UTF-8");
                        }

                    } else {
                        // Each file part creates a new temp file. Only the last one is kept track
                        // of, so earlier temp files are deleted and not imported.
                        if (null != tmpFile) {
                            tmpFile.delete();
                        }
                        tmpFile =
                            File.createTempFile("cfile", ".dat",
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

            // A parse or copy failure removes any partial temp file and answers 500 without
            // importing.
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
            // Privilege is checked after the upload has reached disk; the finally block still
            // deletes the temp file when this throws.
            if (hasPrivilege == false) {
                throw new AccessControlException("privilege violation for adding files");

            }

            if (name == null) { // use the temp file's name when none was given
                name = tmpFile.getName();
            }

            // The temp file is imported under name. For example, a Filename field of "app.key"
            // stores it under "app.key", while a missing field uses the generated temp name, which
            // starts with cfile and ends with .dat.
            KeyStoreAdmin.importFile(tmpFile, name);

        } catch (AccessControlException p1) {
            // Access violations propagate to the caller; every other failure becomes 500.
            throw p1;

        } catch (Exception ignore) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;

        } finally {
            try {
                // Runs on every exit from the block above; a failure to delete is ignored.
                tmpFile.delete();
            } catch (Exception ignore) {
            }
        }

        response.sendError(HttpServletResponse.SC_OK);
    }

    static void deleteFiles(CertService service, HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        String name;
        PrintWriter writer;
        int errors;

        errors = 0;

        String requestBody =  XmlUtil2.readRequestBody(request);

        writer = response.getWriter();
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        writer.print("<response>\r\n");

        try {
            // Login and the delete event come before the privilege check. If either throws, FAIL
            // is written, plus the message only for an AccessControlException, and nothing is
            // deleted.
            Subject subject = service.loginSubject(requestBody);
            EventHandler.notifyEvent(EventHandler.privateKeyDeleteEventId,
                    requestBody, "name", subject);
        } catch (Exception ex) {
            writer.print("<result>" + "FAIL" + "</result>\r\n");

            String message = ex.getMessage();
            if (null != message && false == message.equals("")) {
                if (ex instanceof AccessControlException) {
                    writer.print("<message>" + message + "</message>\r\n");
                }
            }

            writer.print("</response>\r\n");
            return;
        }

        try {
            if (service.hasAdminPrivilege(requestBody) == false) {
                throw new AccessControlException("privilege violation for deleting files");
            }

            // Every name element in the body names a file to delete, and each is tried on its own.
            // With names a, b and c where only b fails, a and c are removed and errors is 1,
            // giving FAIL.
            ArrayList list = XmlUtil2.extractTagValues(requestBody, "name");

            for (int counter = 0; counter < list.size(); counter++) {
                name = (String)list.get(counter);
                try {
                    KeyStoreAdmin.deleteFile(name);
                } catch (Exception ignore) {
                    errors++;
                }
            }

        } catch (Exception ignore) {
            // -1 records a failure of the privilege check or of extraction, as distinct from
            // per-file failures; either prints FAIL.
            errors = -1;
        }

        writer.print("<result>" + (0 == errors ? "OK" : "FAIL") + "</result>\r\n");
        writer.print("</response>\r\n");
    }
}
