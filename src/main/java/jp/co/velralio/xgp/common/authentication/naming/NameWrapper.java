/*
 * Wraps a javax.naming.Name behind the package's Name interface. get exposes the inner name, and
 * methods taking a Name unwrap the argument with get, so arguments must themselves wrap a
 * javax.naming.Name.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class NameWrapper implements Name {
  private final javax.naming.Name name;
  NameWrapper(javax.naming.Name name) {
    if (name == null) {
      throw new NullPointerException("name is null.");
    }
    this.name = name;
  }
  /**
   * javax.naming.Name.addAll changes the inner name and returns it, so the returned wrapper and
   * this one share the same extended name.
   */
  public final Name addAll(Name comps)
      throws NamingException {
    try {
      return new NameWrapper(name.addAll((javax.naming.Name)comps.get()));
    } catch (javax.naming.InvalidNameException e) {
      throw new JavaxNamingException(e);
    }
  }
  public final Object clone() {
    return new NameWrapper((javax.naming.Name)name.clone());
  }
  public final String get(int pos) {
    return name.get(pos);
  }
  public final Name getSuffix(int posn) {
    return new NameWrapper(name.getSuffix(posn));
  }
  public final int size() {
    return name.size();
  }
  public final boolean startsWith(Name n) {
    return name.startsWith((javax.naming.Name)n.get());
  }
  public final Object get() {
    return name;
  }
  public final String toString() {
    return name.toString();
  }
}
