package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

/**
 * AbstractStorageCommit is a leaf Component that is used to commit an XidSyntheticKey by adding it to the VersionIndex.
 */
public abstract class AbstractStorageCommit
        implements Component
    {
    /**
     * Create a new AbstractStorageCommit instance.
     */
    public AbstractStorageCommit()
        {
        }

    /**
     * Commit the lock represented by the specified Xid and key.
     *
     * @param tableInfo  the TableInfo that describes the Table
     * @param   xidKey  the xid synthetic key to commit
     * @param   lVersion    the version to commit the value under
     */
    protected void commit(
            TableInfo        tableInfo,
            XidSyntheticKey  xidKey,
            long             lVersion)
        {
        // The lock is held under the xid key, but the version index and the lock manager use the
        // plain SyntheticKey built from the same underlying key. Its partition selects the
        // LocalPartitionState.
        SyntheticKey         synKey = new SyntheticKey(xidKey.getKey());
        LocalMemberState     ms  = LocalMemberState.getMemberState(tableInfo.getServiceName());
        LocalPartitionState lps = ms.getLocalPartitionState(synKey.getPartition());

        // acquire the VersionIndex for the key, and increase the committed
        // version information so that it points at the "xid" TVC
        lps.ensureVersionIndex(tableInfo.getTableName()).addVersion(synKey, xidKey.getXid(), lVersion);

        // release the lock
        ServiceContext context  = ServiceContext.getContext(tableInfo.getServiceName());
        // The version is added to the index before the lock is released. Both the stored lock
        // record and the lock manager entry are cleared here.
        context.getStorage().removeLock(tableInfo, xidKey);
        context.getLockManager().unlock(tableInfo, synKey);
        }
    }
