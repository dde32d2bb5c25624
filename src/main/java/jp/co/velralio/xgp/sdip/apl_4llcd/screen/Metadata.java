/*
 * Wraps a metadata property map, with optional lists of encrypted and required property ids, in
 * one PropertiesData built at construction. The one-argument constructor passes null for both
 * lists.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.List;
import java.util.Map;

public class Metadata {

	/**
	 * ドキュメント名のメタデータID
	 */
	public static final String DOC_NAME = "name";

    private PropertiesData propertiesData;

    public Metadata(Map metadata) {
        this( metadata, null, null );
    }

	public Metadata(Map metadata, List encryptProperties, List requiredProperties) {
        this.propertiesData = new PropertiesData(metadata, encryptProperties, requiredProperties);
    }

    public PropertiesData getPropertyData() {
        return this.propertiesData;
    }

    protected void finalize() {
        this.propertiesData = null;
    }
}
