package com.tangosol.coherence.transaction.internal.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state this member keeps for a partition: a VersionIndex per table.
 */
public class LocalPartitionState
    {
    public VersionIndex ensureVersionIndex(String sTable)
        {
        // One index per table name, made on first use; concurrent first calls get the same index.
        return m_mapIndexes.computeIfAbsent(sTable, s -> new VersionIndex());
        }

    // ----- data members ----------------------------------------------------------

    private final Map<String, VersionIndex> m_mapIndexes = new ConcurrentHashMap<>();
    }
