/*
 * Element names under which PresetXmlGetter finds each section of a preset document.
 */
package jp.co.velralio.xgp.sdip.accessor;

/**
 * Names of the five top-level sections: plugins, metadata, confirmation, common plugin settings
 * and general settings.
 */
public class PresetXmlConsts {
	
	 public static final String PLUGINS          = "plugins";          //$NON-NLS-1$
	 public static final String METADATA         = "metadata";         //$NON-NLS-1$
	 public static final String CONFIRMATION     = "confirmation";     //$NON-NLS-1$
	 public static final String PLUGINCOMMON     = "pluginCommonSettings"; //$NON-NLS-1$
	 public static final String GENERAL          = "general";          //$NON-NLS-1$

}
