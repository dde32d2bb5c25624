/*
 * Pairs a lock scope with a lock type to describe one kind of lock.
 */
package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:lockentry element.
 */
public interface Lockentry
{
    Name NAME = new Name("DAV:", "lockentry");

    Lockscope getLockscope();

    Locktype getLocktype();
}
