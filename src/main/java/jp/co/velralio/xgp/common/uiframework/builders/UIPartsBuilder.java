package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;

import org.kxml2.kdom.Element;

/**
 * UIPartsBuilder
 *
 */
public interface UIPartsBuilder {
    
    /**
     * 根据传入的节点，建造出相应的UIParts，返回其引用
     * 
     * @param context 画面上下文
     * @param root 节点,node in DOM
     * @return UIParts的引用,reference of UIParts
     * @throws UIFrameworkException 框架异常,exception of framework
     */
    UIParts build(ScreenContext context, Element root) throws UIFrameworkException;
}
