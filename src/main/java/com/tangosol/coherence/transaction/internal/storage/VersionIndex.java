package com.tangosol.coherence.transaction.internal.storage;

import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The VersionIndex records, per key, which transaction's value stands at which version.
 */
public class VersionIndex
    {
    public void addVersion(SyntheticKey key, long lXid, long lVersion)
        {
        // The skip list keeps versions sorted for floorEntry. Adding the same version again
        // replaces its xid.
        m_mapVersions.computeIfAbsent(key, k -> new ConcurrentSkipListMap<>()).put(lVersion, lXid);
        }

    /**
     * Return the xid of the newest version of the key at or below the version, or null.
     */
    public Long getXid(SyntheticKey key, long lVersion)
        {
        NavigableMap<Long, Long> mapXids = m_mapVersions.get(key);
        // With versions 3 and 7 recorded, version 5 gives the xid at 3 and version 2 gives null,
        // as does a key never added.
        Map.Entry<Long, Long>    entry   = mapXids == null ? null : mapXids.floorEntry(lVersion);
        return entry == null ? null : entry.getValue();
        }

    // ----- data members ----------------------------------------------------------

    private final Map<SyntheticKey, NavigableMap<Long, Long>> m_mapVersions = new ConcurrentHashMap<>();
    }
