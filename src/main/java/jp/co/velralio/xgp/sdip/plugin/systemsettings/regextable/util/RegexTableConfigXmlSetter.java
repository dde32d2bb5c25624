/*
 * Defines the XML document for regex table configuration: createDocumentStructure, overriding
 * AbstractXmlAccessor, sets the default encoding and makes regex-conf the root element.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;

public class RegexTableConfigXmlSetter extends AbstractXmlAccessor
{
    /** ROOT 要素名 */
    public static final String REGEX_CONF = "regex-conf";
    
    /**
     * ドキュメント構造を作成する。
     */
    @Override
    protected void createDocumentStructure()
    {
      // エンコーディング指定
      setDocumentEncoding(DEFAULT_ENCODING);
      // ルートエレメント作成
      setRootElement(REGEX_CONF);
    }

}
