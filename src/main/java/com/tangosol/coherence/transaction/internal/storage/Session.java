package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Session of a transaction: its versions, the data it has seen and the keys it has written.
 */
public class Session
    {
    public Session(String sService)
        {
        m_sService                 = sService;
        // Read once here; later changes to the member's write version do not move this minimum. It
        // is -1 when the member's version was never set.
        m_lMinMonotonicReadVersion = LocalMemberState.getMemberState(sService).getCurrentWriteVersion();
        }

    // ----- versions --------------------------------------------------------------

    /**
     * Return the read version, -1 until it is set.
     */
    public long getReadVersion()
        {
        return m_lReadVersion;
        }

    public void setReadVersion(long lVersion)
        {
        m_lReadVersion = lVersion;
        }

    /**
     * Return the member's current write version when the session was made.
     */
    public long getMinimumMonotonicReadVersion()
        {
        return m_lMinMonotonicReadVersion;
        }

    /**
     * Return the version to commit at: the next write version of the service, taken on first call.
     */
    public synchronized long getCommitVersion()
        {
        // -1 means no version taken yet; every call after the first returns that same version.
        if (m_lCommitVersion == -1)
            {
            long[] alVersions = ServiceContext.getContext(m_sService).getSchema().getVersionManagerTable().get("KEY");
            synchronized (alVersions)
                {
                // Pre-increment under the array's lock: with write version 4 this session commits
                // at 5, and the schema's write version becomes 5. Sessions that take a version
                // here never share one.
                m_lCommitVersion = ++alVersions[1];
                }
            }
        return m_lCommitVersion;
        }

    // ----- data ------------------------------------------------------------------

    /**
     * Return the client data: table -> key -> value.
     */
    public Map<String, Map<?, ?>> getClientData()
        {
        return m_mapClientData;
        }

    /**
     * Return the mutations: table -> keys written.
     */
    public Map<String, Set<Object>> getMutations()
        {
        return m_mapMutations;
        }

    public boolean hasMutations()
        {
        // True once any table has an entry, even one whose set of keys is empty.
        return !m_mapMutations.isEmpty();
        }

    // ----- data members ----------------------------------------------------------

    private final String m_sService;
    private final long   m_lMinMonotonicReadVersion;
    private long m_lReadVersion   = -1;
    private long m_lCommitVersion = -1;
    /**
     * Plain HashMaps handed out as they are by the getters; callers change them in place.
     */
    private final Map<String, Map<?, ?>>   m_mapClientData = new HashMap<>();
    private final Map<String, Set<Object>> m_mapMutations  = new HashMap<>();
    }
