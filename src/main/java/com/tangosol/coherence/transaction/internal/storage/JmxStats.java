/*
 * Counts a member's commits, rollbacks and total transaction milliseconds with atomic counters,
 * and keeps per-table statistics in a concurrent map keyed by table and service. Every counter can
 * be updated safely from many threads.
 */
package com.tangosol.coherence.transaction.internal.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The transaction statistics of a member.
 */
public class JmxStats
    {
    public void incrementCommitCount()
        {
        m_cCommits.incrementAndGet();
        }

    public long getCommitCount()
        {
        return m_cCommits.get();
        }

    public void incrementRollbackCount()
        {
        m_cRollbacks.incrementAndGet();
        }

    public long getRollbackCount()
        {
        return m_cRollbacks.get();
        }

    public void incrementTotalTransactionMillis(long cMillis)
        {
        m_cTransactionMillis.addAndGet(cMillis);
        }

    public long getTotalTransactionMillis()
        {
        return m_cTransactionMillis.get();
        }

    /**
     * Return the statistics of the table of the service, made on first use.
     */
    public JmxTableStats getTableStats(String sTable, String sService)
        {
        // The key is the list of table then service, so the order matters: ("accounts",
        // "accounts-service") and the swapped pair are separate entries.
        return m_mapTableStats.computeIfAbsent(List.of(sTable, sService), k -> new JmxTableStats());
        }

    // ----- data members ----------------------------------------------------------

    private final AtomicLong m_cCommits           = new AtomicLong();
    private final AtomicLong m_cRollbacks         = new AtomicLong();
    /**
     * Stores a running sum of the milliseconds passed in, not an average.
     */
    private final AtomicLong m_cTransactionMillis = new AtomicLong();
    private final Map<List<String>, JmxTableStats> m_mapTableStats = new ConcurrentHashMap<>();
    }
