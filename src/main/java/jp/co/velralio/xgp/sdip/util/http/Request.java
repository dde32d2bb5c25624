package jp.co.velralio.xgp.sdip.util.http;

import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Body and SOAPAction header of a POST sent by {@link HttpServer}.
 */
public class Request {

    private final RequestEntity entity;

    private final String soapAction;

    /**
     * @param entity body to send, or null for none
     * @param soapAction SOAPAction header value, or null for none
     */
    public Request(RequestEntity entity, String soapAction) {
        // The entity reference is kept as passed, not copied, and null values are stored without
        // any check.
        this.entity = entity;
        this.soapAction = soapAction;
    }

    public RequestEntity getEntity() {
        return entity;
    }

    public String getSoapAction() {
        return soapAction;
    }
}
