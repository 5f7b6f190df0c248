package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.exception.RollbackException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

/**
 * ClientAutoCommit is a {@link Component} that is used to auto-commit a Transaction on the client side. Specifically,
 * the ClientAutoCommit invoke method is called on the client side if the connected Operation indicates that an
 * auto-commit should be done.
 */
public class ClientAutoCommit
        implements Component
    {
    /**
    * {@inheritDoc}
    */
    public Message invoke(Message msg)
        {
        Operation op = msg.getOperation();
        // Non-auto-commit operations pass through untouched.
        if (op.isAutoCommit())
            {
            Results      r  = msg.getResults();
            Exception    e  = r.getException();
            Transaction  tx = (Transaction) msg.getContext();

            // Multi-key auto-commit performs a full commit or rollback on the transaction. On
            // rollback, the exception is replaced by a RollbackException that wraps it.
            if (!op.isSingleKey())
                {
                if (e == null)
                    {
                    tx.commit();
                    }
                else
                    {
                    tx.rollback();
                    r.setException(new RollbackException(e));
                    }
                }
            else
                {
                // this is an optimized single key auto-commit case
                JmxStats jmxStats = LocalMemberState.getMemberState(op.getServiceName()).getJmxStats();
                // Elapsed time since the transaction's timestamp is counted for both outcomes. On
                // this path, only the client-side state and the counters change.
                jmxStats.incrementTotalTransactionMillis(System.currentTimeMillis() - tx.getTimestamp());
                if (e == null)
                    {
                    // update the client side session to reflect the commit
                    tx.setCommitted();
                    jmxStats.incrementCommitCount();
                    }
                else
                    {
                    tx.setRolledback();
                    jmxStats.incrementRollbackCount();
                    r.setException(new RollbackException(e));
                    }
                }
            }
        return msg;
        }
    }
