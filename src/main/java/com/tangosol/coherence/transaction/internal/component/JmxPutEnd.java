package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.JmxTableStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

/**
 * JmxPutEnd is a Component that keeps track of statistics on a per JSR107
 * basis, rather then merely to the table as a whole. Additionally, the
 * JSR107 spec is slightly different on how statics must be maintained
 * resulting in additional requirements such as the elapsed time for
 * all operations.
 */
public class JmxPutEnd
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Operation op = msg.getOperation();
        JmxStats stats = LocalMemberState.getMemberState(op.getServiceName()).getJmxStats();
        JmxTableStats tableStats = stats.getTableStats(op.getTableName(), op.getSchema().getService());

        // The begin time is removed so it is counted only once. If it is absent, unboxing null
        // throws NullPointerException. For example, begin 1000 and now 1250 adds 250 ms.
        long          lBegin     = (Long) msg.removeBinding(JmxBegin.BEGIN_TIME);
        tableStats.incrementTotalPuts();
        tableStats.incrementTotalPutMillis(System.currentTimeMillis() - lBegin);
        return msg;
        }
    }
