package com.tangosol.coherence.transaction.internal;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SessionManager keeps the transactions of a service that have written.
 */
public class SessionManager
    {
    public void register(Transaction tx)
        {
        // Transaction keeps identity equality, so registering the same transaction twice keeps one
        // entry.
        m_setTransactions.add(tx);
        }

    public Set<Transaction> getTransactions()
        {
        // This is the live concurrent set; this class never removes from it.
        return m_setTransactions;
        }

    // ----- data members ----------------------------------------------------------

    private final Set<Transaction> m_setTransactions = ConcurrentHashMap.newKeySet();
    }
