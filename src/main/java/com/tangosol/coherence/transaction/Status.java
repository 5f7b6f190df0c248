package com.tangosol.coherence.transaction;

/**
 * The states of a transaction.
 */
public enum Status
    {
    /**
     * A Transaction starts ACTIVE. commit() passes through COMMITTING to COMMITTED. rollback()
     * goes straight to ROLLEDBACK.
     */
    ACTIVE,
    COMMITTING,
    COMMITTED,
    ROLLEDBACK
    }
