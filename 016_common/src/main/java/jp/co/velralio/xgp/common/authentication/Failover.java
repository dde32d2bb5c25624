package jp.co.velralio.xgp.common.authentication;

public abstract interface Failover
{
  public abstract boolean initialize(String paramString);

  public abstract long getSocketTimeout(long paramLong);

  public abstract void updateTimeout(Long paramLong1, Long paramLong2);
}
