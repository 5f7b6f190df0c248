/*
 * Counts the puts on a table and the total milliseconds they took, using atomic counters that
 * threads can update concurrently.
 */
package com.tangosol.coherence.transaction.internal.storage;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The put statistics of a table.
 */
public class JmxTableStats
    {
    public void incrementTotalPuts()
        {
        m_cPuts.incrementAndGet();
        }

    public long getTotalPuts()
        {
        return m_cPuts.get();
        }

    public void incrementTotalPutMillis(long cMillis)
        {
        // Adds to a running total; an average time per put would be this total divided by
        // getTotalPuts.
        m_cPutMillis.addAndGet(cMillis);
        }

    public long getTotalPutMillis()
        {
        return m_cPutMillis.get();
        }

    // ----- data members ----------------------------------------------------------

    private final AtomicLong m_cPuts      = new AtomicLong();
    private final AtomicLong m_cPutMillis = new AtomicLong();
    }
