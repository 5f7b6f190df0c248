package com.tangosol.coherence.transaction.internal.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The LockManager grants each key of a table to one transaction at a time.
 */
public class LockManager
    {
    /**
     * Take the key for the transaction, which may hold it already.
     *
     * @throws IllegalStateException if another transaction holds the key
     */
    public void lock(TableInfo tableInfo, SyntheticKey key, long lXid)
        {
        // Locks are keyed by the pair of table name and key, so the same key in two tables is two
        // locks. putIfAbsent gives the current holder, or null when this call took the key.
        Long lHolder = m_mapLocks.putIfAbsent(List.of(tableInfo.getTableName(), key), lXid);
        // The holder is unboxed, so xids compare by value; taking a key again with the same xid
        // does nothing.
        if (lHolder != null && lHolder != lXid)
            {
            throw new IllegalStateException("Key " + key.getKey() + " of table " + tableInfo.getTableName()
                                            + " is locked by transaction " + lHolder);
            }
        }

    public void unlock(TableInfo tableInfo, SyntheticKey key)
        {
        // Drops the key's lock whichever transaction holds it; a key not locked is left as it is.
        m_mapLocks.remove(List.of(tableInfo.getTableName(), key));
        }

    // ----- data members ----------------------------------------------------------

    private final Map<List<Object>, Long> m_mapLocks = new ConcurrentHashMap<>();
    }
