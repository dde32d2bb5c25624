/*
 * Exposes Mac's protected constructor so a Mac can wrap any MacSpi, such as HmacMd5Spi.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

public class MacImpl extends Mac {

    public MacImpl(MacSpi macSpi, Provider provider, String algorithm) {
        super(macSpi, provider, algorithm);
    }

}
