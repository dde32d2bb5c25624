/*
 * Holds one plugin entry as an attribute map plus a PropertiesXmlGetter, and toXml writes it back
 * as a PLUGIN element with one child per property schema.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;

public class PluginSchema {

    private Map attributes;
    private PropertiesXmlGetter propertyRepository;

    /**
     * コンストラクタ
     * @param element
     */
    public PluginSchema(Element element){
      this.attributes = KDomUtil.getAllAttrubtes(element);
      propertyRepository = new PropertiesXmlGetter(element);
    }

    public PluginSchema(KPullParserWrapper parser){
        // Attributes are read first, while the parser is still on the start tag, which
        // getAttributes requires.
        this.attributes = parser.getAttributes();
        this.propertyRepository = new PropertiesXmlGetter(parser);
    }

    /**
     * 属性を取得します。
     * @return
     */
    public Map getAttributes(){
      return this.attributes;
    }
    /**
     * 属性を更新する。
     * @param attr 属性用Map
     */
    public void updateAttributes(Map attr){
      // Keys in attr overwrite existing values and other keys stay; getAttributes hands out this
      // same map.
      this.attributes.putAll(attr);
    }

    /**
     * property要素のリストを取得します。
     * @return
     */
    public PropertiesXmlGetter getPropertyRepository(){
      return this.propertyRepository;
    }

    /**
     * plugin要素を生成します。
     * @return
     */
    public Element toXml(){

      // Attributes whose value is null are left off the element by createElement.
      Element element  = KDomUtil.createElement(PluginSettingsXmlConsts.PLUGIN,attributes);
      List l = propertyRepository.getProperyShemas();

      for(int i = 0; i < l.size();i++){
        PropertySchema prop = (PropertySchema)l.get(i);
        KDomUtil.addElement(element,prop.toXml());
      }
      return element;
    }
}
