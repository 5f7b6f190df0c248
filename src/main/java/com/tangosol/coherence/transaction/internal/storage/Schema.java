package com.tangosol.coherence.transaction.internal.storage;

import java.util.Map;

/**
 * The Schema of a service. Its version manager table's "KEY" entry holds the service's versions:
 * [0] the consistent-read version, the newest whose commit has completed, and [1] the write
 * version, the newest handed to a commit. Change them only while holding the array's lock.
 */
public class Schema
    {
    public Schema(String sService)
        {
        m_sService = sService;
        }

    public String getService()
        {
        return m_sService;
        }

    public Map<String, long[]> getVersionManagerTable()
        {
        return m_mapVersions;
        }

    // ----- data members ----------------------------------------------------------

    private final String m_sService;
    /**
     * Map.of is immutable, so the "KEY" entry cannot be replaced; the shared array inside it can
     * change and starts as [0, 0].
     */
    private final Map<String, long[]> m_mapVersions = Map.of("KEY", new long[2]);
    }
