package jp.co.velralio.xgp.common.sdh.xml;

public class DocumentXmlConsts {

    static final String DOCUMENT   = "document";
    static final String PROPERTIES = "properties";
    static final String CONTENT    = "content";
    static final String SECTION    = "section";
    static final String NUMBER     = "number";
    static final String RENDITION  = "rendition";
    static final String TYPE       = "type";
    static final String PATH       = "path";
    static final String INSIDE     = "inside";
    static final String PROPERTY   = "property";
    static final String ID         = "id";
    static final String VALUE      = "value";
}
