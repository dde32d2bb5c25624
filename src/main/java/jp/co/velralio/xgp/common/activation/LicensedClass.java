package jp.co.velralio.xgp.common.activation;

/**
 * Licence check for optional features. Callers ask it before they use a feature and treat a
 * ClassNotFoundException as "not licensed".
 * <p>
 * No licence can be had for this build, so every feature is refused.
 */
public final class LicensedClass {

    /**
     * No instances; the class only holds the static check.
     */
    private LicensedClass() {
    }

    /**
     * Checks that the feature is licensed in the given version.
     *
     * @param featureName feature name
     * @param version feature version
     * @throws ClassNotFoundException always: no feature is licensed
     */
    public static void check(String featureName, String version) throws ClassNotFoundException {
        // The message holds both name and version, so a log shows which request was refused.
        throw new ClassNotFoundException("Feature is not licensed: " + featureName + " " + version);
    }
}
