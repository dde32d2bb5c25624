/*
 * Receives multipart uploads over HTTP POST and saves each part that carries a file name under
 * basePath plus "uploadDB", naming it with a random UUID, an underscore and the client's base file
 * name. It answers with a small XML document giving success and the stored name, relative path and
 * original name of the last file written, or isSuccess false when the folder cannot be created.
 * GET only returns a fixed status line.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.safehaus.uuid.UUIDGenerator;

public class UploadBridge extends HttpServlet {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Static, so all requests share one generator; generateUUID uses its random-based variant.
     */
    private static UUIDGenerator uuidGenerator =
            UUIDGenerator.getInstance();
    
    private static String fileName = null;
    
    private static String originalName = null;
    
    private static String dbFolderName = "uploadDB";
    
    private static String basePath = "/hdd/ts/sdk/dsdk/xlet/335677216/home/";
    
    public UploadBridge() {
        new ServerInterface();
    }
    
    public UploadBridge(ServerInterface serverInterface) {
    }
    
    @SuppressWarnings("unchecked")
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Starts true so an existing folder passes; mkdirs decides only when the folder is
        // missing.
        boolean isFolderGenerated = true;
        
        try {
            System.out.println("■FileUpload : POST method is  running");
            
            File fileFolder = new File(basePath + dbFolderName);
            if (!fileFolder.exists()) {
                isFolderGenerated = fileFolder.mkdirs();
            }
            response.setContentType("application/xhtml+xml; charset=utf-8");
            PrintWriter out = response.getWriter();
            if (isFolderGenerated) {
                System.out.println("■FileUpload : Folder :" + basePath
                        + dbFolderName + "exsist!");
                
                DiskFileItemFactory factory =
                        new DiskFileItemFactory();
                
                // Parts too large to keep in memory are spooled into the same folder as the saved
                // files.
                factory.setRepository((new File(basePath + dbFolderName)));
                
                ServletFileUpload upload =
                        new ServletFileUpload(factory);
                // -1 removes the overall request size limit.
                upload.setSizeMax(-1L);
                
                // Set header encoding for WEBUI
                upload.setHeaderEncoding("UTF-8");
                List items = upload.parseRequest(request);
                
                FileItem item = null;
                // These locals hide the static fields of the same name and keep only the last file
                // part, so a request with several files reports just the last one, and one with
                // none prints "null" in the XML elements.
                String fileName = null;
                String originalName = null;
                for (Iterator iter = items.iterator(); iter.hasNext();) {
                    item = (FileItem) iter.next();
                    // processes only items that carry a file name
                    if (item.getName() != null && !item.getName().equals("")) {
                        originalName = item.getName();
                        // This prints a separately generated UUID, not the one used in the stored
                        // name.
                        System.out.println("UUID is :" + generateUUID());
                        // Example: "C:\docs\a.zip" is stored as "<uuid>_a.zip"; taking the base
                        // name keeps any client directory part out of the stored path.
                        fileName = generateUUID().concat("_").
                        concat(baseName(originalName));
                        item.write(new File(basePath + dbFolderName + "/"
                                + fileName));
                    }
                }
                out.println("<?xml version='1.0' encoding='UTF-8' ?>"
                        + "<methodResponse name=\"uploadFile\">");
                out.println("  <isSuccess>true</isSuccess>");
                out.println("  <fileName>" + escapeXml(fileName) + "</fileName>");
                out.println("  <filePath>" + dbFolderName + "/" + escapeXml(fileName)
                        + "</filePath>");
                out.println(" <originalName>" + escapeXml(originalName) + "</originalName>");
                out.println("</methodResponse>");
                out.close();
            } else {
                out.println("<?xml version='1.0' encoding='UTF-8' ?>"
                        + "<methodResponse name=\"uploadFile\">");
                out.println("  <isSuccess>false</isSuccess>");
                out.println("</methodResponse>");
                out.close();
            } 
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a parse or write error, is printed and rethrown as a
            // ServletException.
            throw new ServletException(e);
        } 
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        response.getWriter()
                .write("■FileUpload : GET method is running");
    }
    
    public String generateUUID() {
        // Each call returns a new random-based UUID string, so two calls give different values.
        return uuidGenerator.generateRandomBasedUUID().toString();
    }
    
    /**
     * Returns the last path segment of a client-supplied file name.
     */
    private static String baseName(String name) {
        // Takes whichever separator appears last, so both slash styles are handled, e.g.
        // "dir/sub\f.txt" gives "f.txt"; with neither, pos is -1 and the whole name is kept.
        int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(pos + 1);
    }
    
    /**
     * Escapes XML special characters; null stays null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the ampersands of entities added by the later replacements are
        // not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
