/*
 * Records a transaction rollback in the member's JMX statistics, raising the rollback count and
 * adding the transaction's elapsed time.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

/**
 * JmxIncrementRollbackCount is a {@link Component} that is used to increase the rollback count.
 */
public class JmxIncrementRollbackCount
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Operation op      = msg.getOperation();
        // The message context must be a Transaction; any other type makes this cast throw.
        Transaction xaTx    = (Transaction) msg.getContext();
        JmxStats    jmxStats = LocalMemberState.getMemberState(op.getServiceName()).getJmxStats();
        jmxStats.incrementRollbackCount();
        // Elapsed time is now minus the transaction's timestamp: stamped at 1000 ms and rolled
        // back at 1250 ms adds 250 ms.
        jmxStats.incrementTotalTransactionMillis(System.currentTimeMillis() - xaTx.getTimestamp());
        return msg;
        }
    }
