/*
 * Declares per-domain failover hooks: initialize for a domain, choose a socket timeout given a
 * default, and take default and current timeouts.
 */
package jp.co.velralio.xgp.common.authentication;

public abstract interface Failover
{
  public abstract boolean initialize(String domain);

  public abstract long getSocketTimeout(long defaultTimeout);

  public abstract void updateTimeout(Long defaultTimeout, Long currentTimeout);
}
