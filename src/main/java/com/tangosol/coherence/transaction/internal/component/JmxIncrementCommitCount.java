package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

/**
 * JmxIncrementCommitCount is a {@link Component} that is used to increase the commit count.
 */
public class JmxIncrementCommitCount
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Operation op      = msg.getOperation();

        // get the transaction associated with the operation.
        Transaction xaTx    = (Transaction) msg.getContext();
        // The context must be the Transaction. The time from its timestamp to now is added
        // alongside the commit count.
        JmxStats    jmxStats = LocalMemberState.getMemberState(op.getServiceName()).getJmxStats();
        jmxStats.incrementCommitCount();
        jmxStats.incrementTotalTransactionMillis(System.currentTimeMillis() - xaTx.getTimestamp());
        return msg;
        }
    }
