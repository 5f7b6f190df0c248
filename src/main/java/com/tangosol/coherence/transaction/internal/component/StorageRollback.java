/*
 * Undoes a transaction's writes by walking the session mutations of the context transaction. For
 * each key it removes the xid-qualified storage entry's lock and releases the lock manager's lock
 * on the plain synthetic key. With no mutations, the message passes through unchanged.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

import java.util.Map;
import java.util.Set;

/**
 * StorageRollback releases the lock of every key the Transaction of the context wrote.
 */
public class StorageRollback
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Transaction    tx       = (Transaction) msg.getContext();
        String         sService = msg.getOperation().getServiceName();
        // The service context is looked up once and reused for every key in the loop.
        ServiceContext context  = ServiceContext.getContext(sService);

        for (Map.Entry<String, Set<Object>> entry : tx.getSession().getMutations().entrySet())
            {
            TableInfo tableInfo = new TableInfo(sService, entry.getKey());
            for (Object oKey : entry.getValue())
                {
                // Storage is addressed by xid and key, while the lock manager below uses the key
                // alone, so each needs its own release.
                context.getStorage().removeLock(tableInfo, new XidSyntheticKey(tx.getXid(), oKey));
                context.getLockManager().unlock(tableInfo, new SyntheticKey(oKey));
                }
            }
        return msg;
        }
    }
