package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * The plug-in SDK's name for the system log writer. It is the same writer as
 * {@link jp.co.velralio.xgp.sdip.util.SystemLog}: the static writeXxx/isXxxEnabled members are
 * inherited from it, so plug-ins and the core write to one log.
 */
public class SystemLog extends jp.co.velralio.xgp.sdip.util.SystemLog {
}
