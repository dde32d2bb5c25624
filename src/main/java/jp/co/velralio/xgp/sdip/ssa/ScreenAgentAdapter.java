/*
 * Serves the Connector's RPC calls on the server. doPost unpacks the multipart request into a
 * temporary work folder, separating the request XML, the subject file and the other uploaded
 * files, then reads the subject and dispatches the call. transmit goes straight to
 * ScreenAgent.transmit with the first uploaded file. Any other method goes through invoke, which
 * finds the ScreenAgent method by name and argument count through reflection, and then through
 * setReturnValue, which writes the result into the RpcResponseSetter and collects any files to
 * return. The work folder is deleted at the end unless a transmit left its file there.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;
import jp.co.velralio.xgp.sdip.accessor.RpcResponseSetter;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;

/**
 * The servlet at CommonConsts.SSA_URL_DIR: turns the RPC-XML calls of the devices' Connector into
 * calls of the server's ScreenAgent (component "ScreenAgent4Server") and answers with a zip of
 * Response.xml and the returned files (protocol: see Connector).
 * <p>
 * A request flagged isSubjectRequired without its subject part is answered 412, so that
 * ConnectionResolver sends it again with the subject.
 */
public class ScreenAgentAdapter extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // A fresh folder for each request; every uploaded part except the request XML is written
        // into it, and a returned subject file is created there too.
        File work = new File(CommonUtils.createSSATempPath());
        // Only transmit sets this, and it does so before agent.transmit runs, so the folder
        // survives even when transmit throws.
        boolean keepWork = false;
        try {
            byte[] requestXml = null;
            File subjectFile = null;
            List files = new ArrayList();
            // All parts are parsed before any is used; the request XML may come in any position
            // among them.
            List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
            for (Iterator it = items.iterator(); it.hasNext();) {
                FileItem item = (FileItem) it.next();
                if (CommonConsts.FILENAME_REQUEST_XML.equals(item.getFieldName())) {
                    requestXml = item.get();
                    continue;
                }
                // Only the last path element of the field name is used, so a field named
                // "a/b/c.dat" is stored as work/c.dat.
                File file = new File(work, new File(item.getFieldName()).getName());
                InputStream in = item.getInputStream();
                try {
                    FileUtils.copyInputStreamToFile(in, file);
                } finally {
                    in.close();
                }
                // The subject part is kept apart from the files; the other files keep their
                // arrival order, and transmit uses only the first.
                if (CommonConsts.FILENAME_REQUEST_SUBJECT.equals(item.getFieldName())) {
                    subjectFile = file;
                } else {
                    files.add(file.getPath());
                }
            }
            // Without the request XML there is no method to call, so the request is answered 400
            // before any agent lookup; the finally block still removes the work folder.
            if (requestXml == null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            RpcRequestGetter rpc = new RpcRequestGetter();
            rpc.init(new ByteArrayInputStream(requestXml));
            Subject subject = null;
            // A request that has no subject part and is not flagged still proceeds; its Subject
            // parameters then receive null.
            if (subjectFile != null) {
                subject = CommonUtils.getSubject(subjectFile.getPath());
            } else if (Boolean.TRUE.equals(rpc.getArgumentValueByBoolean(CommonConsts.PARAMNAME_ISSUBJECTREQUIRED))) {
                response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
                return;
            }

            // Looked up on each request; a null agent is reported inside the response as
            // INTERNAL_SERVER_ERROR, not as an HTTP error, so the Connector raises it as an
            // SSAException.
            ScreenAgent agent = (ScreenAgent) InstanceProvider.getInstance("ScreenAgent4Server");
            String method = rpc.getMethodName();
            RpcResponseSetter result = new RpcResponseSetter();
            result.init();
            result.setMethodName(method);
            List returnedFiles = new ArrayList();
            try {
                if (agent == null) {
                    throw new SSAException(SSAExceptionType.INTERNAL_SERVER_ERROR, "no ScreenAgent4Server");
                }
                // Its arguments come from top-level request parameters rather than the
                // PARAMNAME_PARAMETER map. The file is null when none was uploaded, and the return
                // value is dropped, so the answer carries only an exception, if there is one.
                if (CommonConsts.METHODNAME_TRANSMIT.equals(method)) {
                    // the file stays in the work folder until the upload is executed
                    keepWork = true;
                    agent.transmit(rpc.getArgumentValueByString(CommonConsts.PARAMNAME_ID),
                            rpc.getArgumentValueByString(CommonConsts.PARAMNAME_FILEORDER),
                            files.isEmpty() ? null : (String) files.get(0),
                            rpc.getArgumentValueByMap(CommonConsts.PARAMNAME_FILEPROP));
                } else {
                    setReturnValue(result, method, invoke(agent, method,
                            rpc.getArgumentValueByMap(CommonConsts.PARAMNAME_PARAMETER), subject), work, returnedFiles);
                }
            } catch (SSAException e) {
                // The type is sent by name, and the Connector turns it back with
                // SSAExceptionType.lookup; a null message travels as the text "null".
                result.addValueByString(CommonConsts.RETURNVALUE_EXCEPTION_TYPE_STRING, e.getType().getName());
                result.addValueByString(CommonConsts.RETURNVALUE_EXCEPTION_MESSAGE_STRING, String.valueOf(e.getMessage()));
            } catch (Exception e) {
                // Any other exception, including one unwrapped from the reflective call, is sent
                // as INTERNAL_SERVER_ERROR with its toString as the message.
                e.printStackTrace();
                result.addValueByString(CommonConsts.RETURNVALUE_EXCEPTION_TYPE_STRING,
                        SSAExceptionType.INTERNAL_SERVER_ERROR.getName());
                result.addValueByString(CommonConsts.RETURNVALUE_EXCEPTION_MESSAGE_STRING, String.valueOf(e));
            }

            // The answer is a zip even when the call failed: first the response XML entry, then
            // each returned file under its base name, which is how Connector.responseFile finds
            // it.
            response.setContentType("application/zip");
            ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
            zip.putNextEntry(new ZipEntry(CommonConsts.FILENAME_RESPONSE_XML));
            result.persist(zip);
            zip.closeEntry();
            for (int i = 0; i < returnedFiles.size(); i++) {
                File file = (File) returnedFiles.get(i);
                zip.putNextEntry(new ZipEntry(file.getName()));
                // An icon file is read from the path the agent gave, outside the work folder, so
                // the finally block does not delete it.
                FileUtils.copyFile(file, zip);
                zip.closeEntry();
            }
            zip.finish();
        } catch (IOException e) {
            // An IOException goes out as it is; any other failure, such as upload parsing or
            // reading the subject, is wrapped in ServletException.
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            if (!keepWork) {
                FileUtils.deleteQuietly(work);
            }
        }
    }

    /**
     * Calls the ScreenAgent method of that name and argument count; Subject parameters get the
     * request's subject.
     */
    private static Object invoke(ScreenAgent agent, String method, Map params, Subject subject) throws Exception {
        // Both login forms reach the same name; the arity then chooses the overload. For example,
        // the subject form sends arity 4 and matches login(String, Subject, Map, String), not the
        // three-argument login.
        if (CommonConsts.METHODNAME_LOGIN_WITH_SUBJECT.equals(method)) {
            method = CommonConsts.METHODNAME_LOGIN;
        }
        // A missing parameter map or arity entry ends in a NullPointerException, which doPost
        // reports as INTERNAL_SERVER_ERROR.
        int arity = ((Integer) params.get(Connector.ARITY)).intValue();
        Method[] methods = ScreenAgent.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            // The name is compared ignoring case, and overloads are told apart only by their
            // parameter count; the first method that matches is called.
            if (methods[i].getName().equalsIgnoreCase(method) && types.length == arity) {
                Object[] args = new Object[arity];
                for (int j = 0; j < arity; j++) {
                    // A Subject-typed parameter always gets the request subject; other parameters
                    // take arg0..argN, and a missing key becomes null. Method.invoke unboxes
                    // Integer and Boolean values for int and boolean parameters.
                    args[j] = Subject.class.equals(types[j]) ? subject : params.get(Connector.ARG + j);
                }
                try {
                    return methods[i].invoke(agent, args);
                } catch (InvocationTargetException e) {
                    // The agent's own exception is unwrapped so that an SSAException reaches
                    // doPost's handler with its type; a cause that is not an Exception stays
                    // wrapped and becomes INTERNAL_SERVER_ERROR.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        // No method matched: for example, the name "foo" with two arguments gives the message
        // "unknown method foo/2".
        throw new SSAException(SSAExceptionType.NOT_SUPPORTED_ERROR, "unknown method " + method + "/" + arity);
    }

    private static void setReturnValue(RpcResponseSetter result, String method, Object value, File work,
            List returnedFiles) throws IOException {
        // A null value, which a void method such as logout returns, matches no branch and adds no
        // return entry.
        if (value instanceof SimpleResult) {
            SimpleResult simple = (SimpleResult) value;
            Object object = simple.getResult();
            // The type code is "3" for a Map, "2" for a List and "1" for anything else, including
            // null; the value goes under the same RESULT key. For example, an Integer 5 is sent
            // with type "1" and the text "5".
            result.addValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULTTYPE,
                    object instanceof Map ? "3" : object instanceof List ? "2" : "1");
            if (object instanceof Map) {
                result.addValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT, (Map) object);
            } else if (object instanceof List) {
                result.addValueByList(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT, (List) object);
            } else if (object != null) {
                result.addValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_RESULT, object.toString());
            }
            if (simple.getModifyingAttributes() != null) {
                result.addValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_MODATTRIBUTES, simple.getModifyingAttributes());
            }
            Map data = simple.getParameterData();
            // Only the GET_UI_PARAMS and GET_UI_REQUIRED_PARAMS_LIST entries of the parameter data
            // are forwarded; other entries are not sent.
            if (data != null && data.get(SSAConstants.GET_UI_PARAMS) != null) {
                result.addValueByMap(CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITHOUT_ENCRYPTION,
                        (Map) data.get(SSAConstants.GET_UI_PARAMS));
            }
            if (data != null && data.get(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST) != null) {
                result.addValueByList(CommonConsts.RETURNVALUE_SIMPLERESULT_PARAMETERDATA_REQUIREDPARAMETER,
                        (List) data.get(SSAConstants.GET_UI_REQUIRED_PARAMS_LIST));
            }
            if (simple.getScreenId() != null) {
                result.addValueByString(CommonConsts.RETURNVALUE_SIMPLERESULT_SCREENID, simple.getScreenId());
            }
        } else if (value instanceof Subject) {
            // The Subject goes as a file with a fixed name in the work folder, which the Connector
            // looks up by that name.
            File file = new File(work, CommonConsts.FILENAME_RESPONSE_SUBJECT);
            CommonUtils.writeSubjectToFile((Subject) value, file.getPath());
            returnedFiles.add(file);
        } else if (value instanceof Map) {
            result.addValueByMap(CommonConsts.RETURNVALUE_MAP, (Map) value);
        } else if (value instanceof List) {
            result.addValueByList(CommonConsts.RETURNVALUE_LIST, (List) value);
        } else if (value instanceof Boolean) {
            result.addValueByBoolean(CommonConsts.RETURNVALUE_BOOLEAN, (Boolean) value);
        } else if (value != null && method.startsWith("loadIconFile")) {
            // the icon goes with the answer, under its file name
            File icon = new File(value.toString());
            // For the loadIconFile methods, the string is a server path: the file is added to the
            // zip, and only its base name is sent, so the Connector can find that entry.
            returnedFiles.add(icon);
            result.addValueByString(CommonConsts.RETURNVALUE_STRING, icon.getName());
        } else if (value != null) {
            // Any other non-null value goes as text; for example, getMaintenanceType's Integer,
            // which the Connector parses back.
            result.addValueByString(CommonConsts.RETURNVALUE_STRING, value.toString());
        }
    }
}
