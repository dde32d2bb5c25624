package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SyncObjectList
 * 
 * 
 */

public
class SyncObjectList
{
    /**
     *Constuctor method
     */
    public SyncObjectList() 
    {
        // Synchronizing in the constructor makes the list's creation visible to other threads that
        // lock this object later.
        synchronized (this)
        {
            runnings = new ArrayList();
        }
    }

    /**
     * Add object to the list
     * 
     * @param obj
     *          The object to be added into list.
     */
    public synchronized
    void add(Object obj) 
    {
        runnings.add(obj);
    }

    /**
     * remove job
     * 
     * @param obj
     *          The object to be remove from list.
     */
    public synchronized
    void remove(Object obj) 
    {
        if (runnings == null) 
        {
            return;
        }

        Iterator itor = runnings.iterator();

        for (; itor.hasNext();) 
        {
            Object tmpObj = itor.next();
            // A null entry stops the search, so objects after a null entry are never removed.
            if (tmpObj == null) 
            {
                break;
            }
            
            if (tmpObj.equals(obj)) 
            {
                itor.remove();
                break;
            }
        }
        return;
    }

    /**
     * Wait until the all object is removed.
     */
    public synchronized 
    void waitAllCleared()
    {
        for(Iterator itor = runnings.iterator(); itor.hasNext();)
        {
            // Locking each entry waits until any thread holding that object's monitor releases it,
            // and only then removes it; this thread keeps the list lock meanwhile, so add and
            // remove block until it finishes.
            synchronized (itor.next())
            {
                itor.remove();
            }
        }
    }

    /**
     * Test is the job list is empty
     * 
     * @return Is the job list is empty
     */
    public synchronized boolean isEmpty() 
    {
        return runnings.isEmpty();
    }

    private List runnings;
}
