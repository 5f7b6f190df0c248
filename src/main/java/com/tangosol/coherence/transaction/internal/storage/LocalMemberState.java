package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.ServiceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state this member keeps for a service: its versions, partitions and statistics.
 */
public class LocalMemberState
    {
    private LocalMemberState(String sService)
        {
        m_sService = sService;
        }

    /**
     * Return the state of the service, made on first use.
     */
    public static LocalMemberState getMemberState(String sService)
        {
        // One state per service name for the whole JVM; computeIfAbsent on a ConcurrentHashMap
        // makes concurrent first calls share a single instance.
        return s_mapStates.computeIfAbsent(sService, LocalMemberState::new);
        }

    /**
     * Return the current write version, -1 until it is set.
     */
    public long getCurrentWriteVersion()
        {
        return m_lCurrentWriteVersion;
        }

    public void setCurrentWriteVersion(long lVersion)
        {
        m_lCurrentWriteVersion = lVersion;
        }

    /**
     * Return the newest version whose commit has completed.
     */
    public long getConsistentReadVersion()
        {
        // The versions array of the service's schema: index 0 is the consistent-read version.
        long[] alVersions = ServiceContext.getContext(m_sService).getSchema().getVersionManagerTable().get("KEY");
        // Read under the array's lock, as Schema requires, so a value set under that lock by
        // another thread is seen here.
        synchronized (alVersions)
            {
            return alVersions[0];
            }
        }

    public LocalPartitionState getLocalPartitionState(int nPartition)
        {
        // One state per partition number, made on first use and kept for the life of this member
        // state.
        return m_mapPartitions.computeIfAbsent(nPartition, n -> new LocalPartitionState());
        }

    public JmxStats getJmxStats()
        {
        return m_jmxStats;
        }

    // ----- data members ----------------------------------------------------------

    private static final Map<String, LocalMemberState> s_mapStates = new ConcurrentHashMap<>();

    private final String   m_sService;
    private final JmxStats m_jmxStats = new JmxStats();
    private final Map<Integer, LocalPartitionState> m_mapPartitions = new ConcurrentHashMap<>();
    /**
     * Volatile, so a version set by one thread is seen by readers on others.
     */
    private volatile long  m_lCurrentWriteVersion = -1;
    }
