/*
 * Commits every key in the context transaction's session mutations, table by table, at the version
 * bound as "partition-commit-version". Each key is committed under its xid-qualified synthetic
 * key. The schema's shared version entry is then raised to that version under a lock on the array.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

import java.util.Map;
import java.util.Set;

/**
 * StorageCommit commits every key the Transaction of the context wrote at the
 * "partition-commit-version", then makes that version the consistent-read version.
 */
public class StorageCommit
        extends AbstractStorageCommit
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Transaction tx       = (Transaction) msg.getContext();
        String      sService = msg.getOperation().getServiceName();
        // An unbound version is a null Long, and unboxing it throws NullPointerException.
        long        lVersion = (Long) msg.getBinding("partition-commit-version");

        for (Map.Entry<String, Set<Object>> entry : tx.getSession().getMutations().entrySet())
            {
            TableInfo tableInfo = new TableInfo(sService, entry.getKey());
            for (Object oKey : entry.getValue())
                {
                commit(tableInfo, new XidSyntheticKey(tx.getXid(), oKey), lVersion);
                }
            }

        // The first element of the "KEY" entry of the version manager table holds the version that
        // is shared for the service.
        long[] alVersions = msg.getOperation().getSchema().getVersionManagerTable().get("KEY");
        synchronized (alVersions)
            {
            // Taking the maximum means the version never moves backwards: with 7 stored, a commit
            // at 5 leaves 7, while a commit at 9 sets 9.
            alVersions[0] = Math.max(alVersions[0], lVersion);
            }
        return msg;
        }
    }
