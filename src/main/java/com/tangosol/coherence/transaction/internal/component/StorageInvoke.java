package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * StorageInvoke is the storage side of an "invoke" Operation: it runs the EntryProcessor on the
 * session's or the committed values of the keys.
 */
public class StorageInvoke
        extends AbstractStorageInvoke
    {
    /**
     * Run the invoke, handing an error back in the Results. A single-key auto-commit operation
     * without error is committed here.
     */
    @Override
    public Message invoke(Message msg)
        {
        // Taken before the call, so an exception is recorded in the incoming Results even if super
        // returns another message.
        Results results = msg.getResults();
        try
            {
            msg = super.invoke(msg);
            }
        catch (RuntimeException e)
            {
            // A RuntimeException is kept in the Results instead of thrown. An Error still
            // propagates.
            results.setException(e);
            }

        Operation op = msg.getOperation();
        // A multi-key auto-commit or a failed one is not committed here.
        if (op.isAutoCommit() && op.isSingleKey() && !results.hasError())
            {
            // The keys go into the session first, because StorageCommit commits only the session's
            // mutations.
            results.applyToSession((Transaction) msg.getContext());
            // Goes through "storage.commit", not "client.commit", so the commit count is not
            // incremented.
            msg = ServiceContext.getContext(op.getServiceName()).getCompositionManager()
                    .getEndpoint("storage.commit").dispatch(msg);
            }
        return msg;
        }

    /**
     * Return an EntryProxy for each key: its value is the session's client data for the key, else
     * the value committed at the "version" binding (the latest when unbound).
     */
    @Override
    protected Set obtainEntrySet(Message msg)
        {
        Operation           op         = msg.getOperation();
        Storage             storage    = ServiceContext.getContext(op.getServiceName()).getStorage();
        TableInfo           tableInfo  = new TableInfo(op.getServiceName(), op.getTableName());
        LocalMemberState    ms         = LocalMemberState.getMemberState(op.getServiceName());
        Map<Object, Object> mapClient  = msg.getResults().getClientData();
        Long                lVersion   = (Long) msg.getBinding("version");
        Set<EntryProxy>     setEntries = new LinkedHashSet<>();

        for (Object oKey : op.getKeys())
            {
            Object oValue = null;
            // containsKey rather than a null check, so client data wins over storage even when its
            // value is null.
            if (mapClient.containsKey(oKey))
                {
                oValue = mapClient.get(oKey);
                }
            else
                {
                SyntheticKey synKey = new SyntheticKey(oKey);
                Long lXid = ms.getLocalPartitionState(synKey.getPartition())
                        .ensureVersionIndex(op.getTableName())
                        .getXid(synKey, lVersion == null ? Long.MAX_VALUE : lVersion);
                // No xid means no committed value at that version, so the entry is absent.
                if (lXid != null)
                    {
                    oValue = storage.read(tableInfo, new XidSyntheticKey(lXid, oKey));
                    }
                }

            // NIL and null both give an absent entry with a null value.
            boolean fPresent = oValue != null && oValue != Storage.NIL;
            setEntries.add(createEntryProxy(new AbstractMap.SimpleEntry<>(oKey, null), null,
                    fPresent ? oValue : null, storage, storage, fPresent, msg));
            }
        return setEntries;
        }
    }
