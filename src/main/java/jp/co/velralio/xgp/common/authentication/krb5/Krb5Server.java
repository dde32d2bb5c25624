package jp.co.velralio.xgp.common.authentication.krb5;

import java.util.Map;

public interface Krb5Server {

    // domainName -> array of kdc
    Map getTrustedDomainInfo();

}
