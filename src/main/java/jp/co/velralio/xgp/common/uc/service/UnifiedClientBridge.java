/*
 * Dispatches a parsed RPC request to UnifiedClientImpl according to its method name and writes the
 * result back as an RPC response. The servlet builds an RpcRequestGetter from the request body and
 * passes it, together with the servlet response and request, to the shared instance's doPost. Each
 * branch reads its arguments from the getter, calls the matching UnifiedClientImpl method, and
 * persists a freshly initialized RpcResponseSetter to the response output stream. A
 * UnifiedClientException from any branch, including the one thrown for an unknown method name, is
 * turned into an HTTP 500 reply. That reply carries the exception's message, type and codes as
 * fault attributes. The class keeps no per-request state, so concurrent calls share nothing
 * through it.
 */
package jp.co.velralio.xgp.common.uc.service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.uc.UCExceptionType;
import jp.co.velralio.xgp.common.uc.UCMethodConsts;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uc.UnifiedClientImpl;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;
import jp.co.velralio.xgp.sdip.accessor.RpcResponseSetter;

/**
 * SDK-IPの機能をUC側に渡すためのクラスです。
 */
public class UnifiedClientBridge {
    // インスタンス
    private static UnifiedClientBridge instance =
        new UnifiedClientBridge();

    /**
     * コンストラクタ
     */
    private UnifiedClientBridge() {
    }

    /**
     * インスタンスを取得します。
     *
     * @return  インスタンス
     */
    public static UnifiedClientBridge getInstance() {
        // The instance is created eagerly in the static initializer and has no fields, so every
        // caller gets the same stateless object.
        return instance;
    }

    /**
     * リクエストのメソッド名に応じた処理を呼び出し、結果をレスポンスに出力します。
     *
     * @param reqGetter
     * @param subject
     * @param res
     * @param req
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public void doPost(
        RpcRequestGetter reqGetter, Subject subject, HttpServletResponse res, HttpServletRequest req)
        throws IOException {

        // The stream is obtained before the try, so an IOException here propagates to the caller
        // instead of being turned into a fault response.
        ServletOutputStream os = res.getOutputStream();

        // Methodチェック
        String methodName = reqGetter.getMethodName();

        // Only UnifiedClientException is caught. An IOException from persist, and any runtime
        // exception, reaches the servlet container. For example, a null method name makes equals
        // throw NullPointerException.
        try {
            // getApplicationIdList
            if (methodName
                .equals(UCMethodConsts.MethodName.GET_APPLICATION_ID_LIST)) {

                // This call reads no arguments from the request.
                List<String> ids =
                    UnifiedClientImpl.getInstance().getApplicationIdList();

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_APPLICATION_ID_LIST);
                // The returned list is stored under the ID_LIST return key. The response is
                // written only after the call has succeeded.
                rpcResSetter.addValueByList(
                    UCMethodConsts.ReturnValueName.ID_LIST,
                    ids);
                // persist is the last step of every success branch, so nothing reaches the stream
                // unless the UnifiedClientImpl call returned normally.
                rpcResSetter.persist(os);

            // getPropertyNameList
            } else if (methodName
                .equals(UCMethodConsts.MethodName.GET_PROPERTY_NAME_LIST)) {

                // The argument is passed on unchecked, so how a missing application ID behaves
                // depends on the getter and on UnifiedClientImpl.
                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);

                List<String> propNames =
                    UnifiedClientImpl.getInstance()
                        .getPropertyNameList(applicationId);

                RpcResponseSetter rpcResSetter = createResponseSetter();

                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_PROPERTY_NAME_LIST);
                rpcResSetter.addValueByList(UCMethodConsts.ReturnValueName.NAME_LIST,
                    propNames);
                rpcResSetter.persist(os);

            // getPropertyValue
            } else if (methodName
                .equals(UCMethodConsts.MethodName.GET_PROPERTY_VALUE)) {

                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);
                String name =
                    reqGetter.getArgumentValueByString(UCMethodConsts.ParameterName.NAME);

                // Both the application ID and the property name must be read before this call,
                // because it takes them together.
                String value =
                    UnifiedClientImpl.getInstance().getPropertyValue(
                        applicationId,
                        name);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_PROPERTY_VALUE);
                rpcResSetter.addValueByString(UCMethodConsts.ReturnValueName.VALUE,
                    value);
                rpcResSetter.persist(os);

                // getProperties
            } else if (methodName.equals(UCMethodConsts.MethodName.GET_PROPERTIES)) {
                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);

                // The map is written with addValueByMap under the PROPERTIES return key.
                // getDeviceProperties uses the same key.
                Map<String, String> props =
                    UnifiedClientImpl.getInstance().getProperties(applicationId);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter.setMethodName(UCMethodConsts.MethodName.GET_PROPERTIES);
                rpcResSetter.addValueByMap(UCMethodConsts.ReturnValueName.PROPERTIES,
                    props);
                rpcResSetter.persist(os);

                // setProperty
            } else if (methodName.equals(UCMethodConsts.MethodName.SET_PROPERTY)) {

                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);
                String name =
                    reqGetter.getArgumentValueByString(UCMethodConsts.ParameterName.NAME);
                String value =
                    reqGetter.getArgumentValueByString(UCMethodConsts.ParameterName.VALUE);

                // Setters return nothing. A response carrying only the method name tells the
                // caller that the update succeeded.
                UnifiedClientImpl.getInstance().setProperty(applicationId,
                    name,
                    value);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter.setMethodName(UCMethodConsts.MethodName.SET_PROPERTY);
                rpcResSetter.persist(os);

                // setProperties
            } else if (methodName
                .equals(UCMethodConsts.MethodName.SET_PROPERTIES)) {

                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);
                // The properties arrive as a map argument rather than as separate name/value
                // strings.
                Map<String, String> props =
                    reqGetter.getArgumentValueByMap(UCMethodConsts.ParameterName.PROPERTIES);

                UnifiedClientImpl.getInstance()
                    .setProperties(applicationId, props);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.SET_PROPERTIES);
                rpcResSetter.persist(os);

                // clearProperties
            } else if (methodName
                .equals(UCMethodConsts.MethodName.CLEAR_PROPERTIES)) {

                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);

                // Clearing takes only the application ID, and the reply again carries just the
                // method name.
                UnifiedClientImpl.getInstance().clearProperties(applicationId);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.CLEAR_PROPERTIES);
                rpcResSetter.persist(os);

                // getDeviceProperties
            } else if (methodName
                .equals(UCMethodConsts.MethodName.GET_DEVICE_PROPERTIES)) {
                // This is the one data query that reads no application ID. It is driven by the
                // list of requested names.
                List<String> names =
                    reqGetter.getArgumentValueByList(UCMethodConsts.ParameterName.NAMES);

                Map<String, String> properties =
                    UnifiedClientImpl.getInstance().getDeviceProperties(names);


                RpcResponseSetter rpcResSetter = createResponseSetter();

                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_DEVICE_PROPERTIES);
                rpcResSetter.addValueByMap(UCMethodConsts.ReturnValueName.PROPERTIES,
                    properties);
                rpcResSetter.persist(os);

                // getCapabilities
            } else if (methodName
                .equals(UCMethodConsts.MethodName.GET_CAPABILITIES)) {

                String applicationId =
                    reqGetter.getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);

                List<String> categories =
                    reqGetter.getArgumentValueByList(UCMethodConsts.ParameterName.CATEGORIES);

                // The capability values are typed Object, unlike the String-valued property maps,
                // and are passed to addValueByMap as they are.
                Map<String, Object> capabilities =
                    UnifiedClientImpl.getInstance().getCapabilities(
                        applicationId,
                        categories);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_CAPABILITIES);
                rpcResSetter.addValueByMap(
                    UCMethodConsts.ReturnValueName.CAPABILITIES,
                    capabilities);
                rpcResSetter.persist(os);

                // sendMessage
            } else if (methodName
                .equals(UCMethodConsts.MethodName.SEND_MESSAGE)) {

                String applicationId =
                    reqGetter
                        .getArgumentValueByString(UCMethodConsts.ParameterName.APPLICATION_ID);
                // The argument named MESSAGE is read into messageId and becomes the second
                // argument of sendMessage.
                String messageId =
                    reqGetter.getArgumentValueByString(UCMethodConsts.ParameterName.MESSAGE);

                UnifiedClientImpl.getInstance().sendMessage(applicationId,
                    messageId);

                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter.setMethodName(UCMethodConsts.MethodName.SEND_MESSAGE);
                rpcResSetter.persist(os);

                // getRequesterAddress
            } else if (methodName.equals(UCMethodConsts.MethodName.GET_REQUESTER_ADDRESS)) {

                // This branch does not call UnifiedClientImpl. It is the only one that uses the
                // servlet request, answering with the client's IP address as reported by
                // getRemoteAddr.
                RpcResponseSetter rpcResSetter = createResponseSetter();
                rpcResSetter
                    .setMethodName(UCMethodConsts.MethodName.GET_REQUESTER_ADDRESS);
                // The value's key comes from ParameterName.REQUESTER_ADDRESS rather than from
                // ReturnValueName, so readers of the response must use that key.
                rpcResSetter.addValueByString(UCMethodConsts.ParameterName.REQUESTER_ADDRESS, req.getRemoteAddr());
                rpcResSetter.persist(os);

                // 上記以外の場合
            } else {
                // 例外
                throw new UnifiedClientException(
                    UCExceptionType.SPECIFIED_METHOD_NOT_SUPPORTED,
                    methodName + "is not supported.");
            }

        } catch (UnifiedClientException e) {

            // Setting the status still takes effect because every success branch writes its output
            // only as its final step. An exception from UnifiedClientImpl therefore arrives before
            // anything has been written.
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            // The fault is built directly and not through createResponseSetter. It gets no method
            // name, and its details are stored as attributes rather than as values.
            RpcResponseSetter rpcFaultSetter = new RpcResponseSetter();
            rpcFaultSetter.init();
            // For an unsupported method "foo", the message is "foois not supported.", because the
            // concatenation adds no space.
            rpcFaultSetter.setAttribute("message", e.getMessage());
            // The exception type's numeric code and the error and action codes are converted with
            // String.valueOf, because attributes take strings.
            rpcFaultSetter.setAttribute("type", String.valueOf(e.getType().getType()));
            rpcFaultSetter.setAttribute("componentId", e.getComponentID());
            rpcFaultSetter.setAttribute("errorCode", String.valueOf(e.getErrorCode()));
            rpcFaultSetter.setAttribute("actionCode", String.valueOf(e.getActionCode()));
            // The fault is written to a stream fetched again from the response, not to the local
            // os variable.
            rpcFaultSetter.persist(res.getOutputStream());

        }
    }

    /**
     * ResponseSetterを生成します。
     *
     * @return 初期化済みのResponseSetter
     */
    private static RpcResponseSetter createResponseSetter() {
        // init must run before setMethodName, add* or persist are called. Each call returns a new
        // setter, so branches never share response state.
        RpcResponseSetter rpcResSetter = new RpcResponseSetter();
        rpcResSetter.init();

        return rpcResSetter;
    }
}
