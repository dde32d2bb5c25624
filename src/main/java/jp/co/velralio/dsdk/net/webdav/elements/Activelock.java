/*
 * A read-only view of one active lock: its scope, type, depth, owner, timeout and token, each
 * given as its own element object.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:activelock element.
 */
public interface Activelock
{
    Name NAME = new Name("DAV:", "activelock");

    Lockscope getLockscope();

    Locktype getLocktype();

    Depth getDepth();

    Owner getOwner();

    Timeout getTimeout();

    Locktoken getLocktoken();
}
