package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.operation.UpdateOperation;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

import java.util.Map;
import java.util.Set;

/**
 * StorageWrite writes the value of an UpdateOperation to the key of the single context entry, under
 * a lock held for the operation's transaction.
 */
public class StorageWrite
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        UpdateOperation op        = (UpdateOperation) msg.getOperation();
        // The context must be a Set of Map.Entry, and only its first key is written. An empty set
        // throws NoSuchElementException.
        Object          oKey      = ((Map.Entry) ((Set) msg.getContext()).iterator().next()).getKey();
        ServiceContext  context   = ServiceContext.getContext(op.getServiceName());
        TableInfo       tableInfo = new TableInfo(op.getServiceName(), op.getTableName());

        // If locking throws, no mutation is recorded and nothing is written.
        context.getLockManager().lock(tableInfo, new SyntheticKey(oKey), op.getXid());
        // recorded once locked, so that a rollback releases the lock even if the write fails
        msg.getResults().addMutation(op.getTableName(), oKey);
        // The value is stored under the xid and key, apart from committed values, until
        // StorageCommit commits that key.
        context.getStorage().write(tableInfo, new XidSyntheticKey(op.getXid(), oKey), op.getValue());
        return msg;
        }
    }
