/*
 * Stores NT failover data in a Profile and sizes the timeouts from it. initialize builds one
 * domain's controller list, with the primary DC first and then the secondaries, and stores it as a
 * directory property. updateTimeout later reads those lists for every NT domain to set the
 * per-domain connection timeout and the overall socket timeout, so a domain gets failover timing
 * only after initialize has stored a list of two or more for it. getSocketTimeout returns the
 * larger of the caller's value and the stored socket timeout.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * NT専用のフェイルオーバー機能です。
 *
 */
class NTFailover implements Failover {

    private static final String AUTH_TYPE = "NT";
    
    private final Profile profile;

    public NTFailover(Profile profile) {
        // A null profile is rejected first, then a profile whose auth types lack "NT" gets an
        // IllegalArgumentException naming the types and the profile id.
        if (profile == null) throw new NullPointerException("profile is null");
        List list = Arrays.asList(profile.getAuthTypes());
        if (!list.contains(AUTH_TYPE)) {
            throw new IllegalArgumentException(AUTH_TYPE
                    + "is not found in [" + list + "]:" + profile.getId());
        }
        this.profile = profile;
    }

    public long getSocketTimeout(long timeout) {
        long result = timeout;
        Long val = (Long) profile.getAuthenticationProperty(NTConfiguration.KeyProperty.SOCKET_TIMEOUT.getName());
        // The stored value wins only when it is larger: caller 5000 with stored 20000 gives 20000,
        // and with nothing stored the caller's 5000 is returned.
        if (val != null && timeout < val) result = val;
        return result;
    }

    public boolean initialize(String domain) {
        String dc = (String) profile.getDirectoryProperty(AUTH_TYPE, domain, "dc");
        String dcs = (String) profile.getDirectoryProperty(AUTH_TYPE, domain, "secondary_dcs");
        // The primary is put at index 0 so it is tried first: dc "a" with secondaries "b,c" gives
        // [a, b, c].
        List list = new ArrayList(Arrays.asList(ProfileUtil.split(dcs, ",")));
        list.add(0, dc);
        // A size of one means the split gave no secondaries, so nothing is stored and the caller
        // learns there is nothing to fail over to.
        if (list.size() <= 1) return false;
        AuthenticationLog.debug("init ServerList : " + list);
        profile.setDirectoryProperty(domain, NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName(), (String[]) list.toArray(new String[list.size()]));
        return true;
    }
    
    public void updateTimeout(Long socketTimeout, Long timeout) {
        String[] domainList = profile.getDomainNames(AUTH_TYPE);
        int size = 0;
        for (int i = 0; i < domainList.length; i++) {
            String dcs[] = (String[]) profile.getDirectoryProperty(domainList[i], NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY.getName());
            // Skips any domain that has no DC list; it gets no connection timeout and does not
            // count toward the maximum.
            if (dcs == null) continue;
            if (dcs.length > 1) {
                AuthenticationLog.debug(domainList[i] + ":" + NTConfiguration.KeyProperty.CONNECTION_TIMEOUT.getName() + " = " + timeout.longValue() );
                profile.setDirectoryProperty(domainList[i], NTConfiguration.KeyProperty.CONNECTION_TIMEOUT.getName(), timeout);
            }
            // Lists of length one still count toward the maximum, but only lists longer than one
            // get a connection timeout above.
            if (size < dcs.length) size = dcs.length;
        }
        // 複数のDCがある場合は最大DC数分の接続タイムアウトをソケットタイムアウトとする
        Long ntSocketTimeout = socketTimeout;
        // Example: domains with 3 and 2 DCs and a timeout of 10000 give 30000; if no list is
        // longer than one, the caller's socketTimeout is stored unchanged.
        if (size > 1) {
            ntSocketTimeout = new Long(size * timeout.longValue());
        }
        AuthenticationLog.debug(NTConfiguration.KeyProperty.SOCKET_TIMEOUT.getName() + " = " + ntSocketTimeout.longValue());
        profile.setAuthenticationProperty(NTConfiguration.KeyProperty.SOCKET_TIMEOUT.getName(), ntSocketTimeout);
    }
}
