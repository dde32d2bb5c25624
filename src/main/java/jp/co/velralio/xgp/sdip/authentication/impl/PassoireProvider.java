package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.Collections;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Internal provider only support Passoire setting.
 * 
 */
public class PassoireProvider extends ProviderBase {
    
    /**
     * Constructor.
     */
    public PassoireProvider() {
        // Wraps the common Passoire provider, so configuration, login module and profile setup all
        // come from that delegate.
        super(new jp.co.velralio.xgp.common.authentication.impl.PassoireProvider());
    }


    /**
     * {@inheritDoc}
     */
    public String getDisplayName(String locale) {
        // The display name is the same for every locale.
        return "Passoire";
    }


    /**
     * {@inheritDoc}
     */
    public boolean isCreatable() {
        // Returns false, so no new profile of this type can be created from the settings UI.
        return false;
    }


    /**
     * {@inheritDoc}
     */
    public Document getUI(String uiType, String locale) {
        // Builds the UI with no provider content, because Passoire has no settings to show.
        return AuthSettingUIHelper.createUI(null, uiType, null);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public Element[] getLoginUI(Profile profile, String locale) {
        // Both arguments are checked even though neither is used, so null input fails here the
        // same way as in other providers.
        if (null == profile || null == locale) {
            throw new NullPointerException("Some parameters are null.");
        }
        
        //No login UI for PassoireProvider.
        return new Element[0];
    }


    /**
     * {@inheritDoc}
     */
    protected ProfileManipulator doGetManipulator(Profile profile,
            String uiType, String locale) {
        // Every UI type gets the same manipulator, which neither reads nor writes any profile
        // property.
        return new NullPropertiesManipulator(profile, locale);
    }

    
    /**
     * Manipulator for null property.
     */
    private static final class NullPropertiesManipulator extends Manipulator {
        
        private NullPropertiesManipulator(Profile profile, String locale) {
            super(profile, locale);
        }

        
        /**
         * {@inheritDoc}
         * This method returns a empty map because Passoire has no properties.
         */
        public final Map getProperties() {
            // The shared empty map is immutable, so callers must not try to add entries to the
            // result.
            return Collections.EMPTY_MAP;
        }


        /**
         * {@inheritDoc}
         * This method do nothing.
         */
        public final void setProperties(Map properties) {
            // no properties.
        }
    }
}
