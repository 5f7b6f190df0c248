package com.tangosol.coherence.transaction;

/**
 * The isolation levels a transaction reads at.
 */
public enum Isolation
    {
    /**
     * Transaction keeps the level it was built with; it never changes.
     */
    READ_COMMITTED,
    STMT_CONSISTENT_READ,
    STMT_MONOTONIC_CONSISTENT_READ,
    TX_CONSISTENT_READ,
    TX_MONOTONIC_CONSISTENT_READ
    }
