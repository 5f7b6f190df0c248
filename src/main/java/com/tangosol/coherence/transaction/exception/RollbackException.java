package com.tangosol.coherence.transaction.exception;

/**
 * Thrown when a transaction has been rolled back because of its cause.
 */
public class RollbackException
        extends RuntimeException
    {
    public RollbackException(Throwable cause)
        {
        // The cause appears both in the message text and as the chained cause.
        super("Transaction rolled back: " + cause, cause);
        }
    }
