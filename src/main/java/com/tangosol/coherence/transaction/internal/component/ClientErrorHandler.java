package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.exception.RollbackException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.Transaction;

/**
 * ClientErrorHandler is the {@link Component} that is used to process errors
 * in a transaction on the client side.  This will result in the rollback
 * of the transaction.
 */
public class ClientErrorHandler
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Results      results = msg.getResults();

        // get the XA transaction and associated data
        Transaction xaTx     = (Transaction)msg.getContext();

        // Eager transactions and auto-commit operations skip this. ClientAutoCommit wraps errors
        // for auto-commit operations.
        if (!xaTx.isEager() && !msg.getOperation().isAutoCommit())
            {
            Exception e      = results.getException();
            // if there is an exception, then roll back the session
            // to make sure that any work already done is cleaned up.
            if (e != null)
                {
                // The rollback runs before the throw. If the rollback itself throws, that
                // exception replaces the original.
                xaTx.rollback();
                // re-throw the exception wrapped in a RollbackException
                throw new RollbackException(e);
                }
            }
        return msg;
        }
    }
