package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;

/**
 * Handler for the XmlTranscoder setting UI event, loaded by reflection.
 */
public interface XmlTranscoderNotEmbeddedIF {

    /**
     * execute uiEvent operation.
     * 
     * @param result
     *            The UIEventResult variable
     * @param target
     *            The target.
     * @param value
     *            The value.
     * @param params
     *            The event parameters.
     * @return The UIEventResult variable.
     */
    public UIEventResult doUiEvent(UIEventResult result, String target, String value, Map params);
}
