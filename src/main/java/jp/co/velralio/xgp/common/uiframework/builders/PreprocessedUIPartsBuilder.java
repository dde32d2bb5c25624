package jp.co.velralio.xgp.common.uiframework.builders;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;

import org.kxml2.kdom.Element;

/**
 * is a helper class for building {@link UIParts}
 */
public abstract class PreprocessedUIPartsBuilder implements UIPartsBuilder {

    /**
     * @param element XML element
     * @return UIParts Creates UIParts from context
     * @throws UIFrameworkException fail to create
     * @see jp.co.velralio.xgp.common.uiframework.builders.UIPartsBuilder#build(jp.co.velralio.xgp.common.uiframework.builders.ScreenContext, org.kxml2.kdom.Element)
     */
    public UIParts build(ScreenContext context, Element element)
            throws UIFrameworkException {
        // The context handler always sees the element before doBuild, for every subclass.
        UIPartsBuilderHandler handler = context.getContextHandler();
        handler.handleContext(context, element);
        return doBuild(context, element);
    }

    /**
     * Creates UIParts from XML element
     * @param element Defined the information for creating a UIParts
     * @return created UIParts
     * @throws UIFrameworkException fail to create
     */
    protected abstract UIParts doBuild(ScreenContext context, Element element)
            throws UIFrameworkException;
}
