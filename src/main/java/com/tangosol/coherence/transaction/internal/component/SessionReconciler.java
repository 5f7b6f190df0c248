package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.Status;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * SessionReconciler is the {@link Component} that is used to update the session with any data items that were involved
 * in an operation (either passed in, or specified in the results).
 */
public class SessionReconciler
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Operation op              = msg.getOperation();
        String    sService  = op.getServiceName();
        Results      results         = msg.getResults();

        // get the XA transaction and associated data
        Transaction     xaTx            = (Transaction) msg.getContext();
        Session         session         = xaTx.getSession();
        // Captured before the results are applied, so it can be checked below whether this
        // operation gave the session its first mutations.
        boolean         fHasMutations   = session.hasMutations();

        // make updates to the session based on any changes to client data and
        // any changes due to the order that write-behind operations were queued
        results.applyToSession(xaTx);
        reconcileInvokeData(op.getTableName(), results, session);

        // generally we delay registering the session. However it should be registered now if
        // this is the first time the session is known to have received updates.
        if (!xaTx.isAutoCommit() && !fHasMutations && session.hasMutations())
            {
            registerSession(xaTx, sService);
            }

        return msg;
        }


    /**
     * Reconcile invocable data, if any, retrieved as a result of an invoke
     * operation, with the session data specified by the given session
     *
     * @param  sTable     the table whose data needs to be reconciled
     * @param  results  the invoke results
     * @param  session  the session to update
     */
    private void reconcileInvokeData(String sTable, Results results, Session session)
        {
        Map mapInvokeData = results.getInvokeData();

        // The per-table map is created only when there is invoke data to store.
        if (!mapInvokeData.isEmpty())
            {
            // fetch the client data associated with the session
            Map<String, Map<?, ?>> mapSession   = session.getClientData();
            // retrieve a reference to the cache values within that client data
            Map<?, ?>              mapCacheValue = mapSession.get(sTable);

            if (mapCacheValue == null)
                {
                // create the mapping if it does not already exist
                mapCacheValue = new HashMap<Object, Object>();
                mapSession.put(sTable, mapCacheValue);
                }

            // putAll overwrites existing entries, so the invoke value wins for any key already in
            // client data.
            mapCacheValue.putAll(mapInvokeData);
            }
        }

    /**
     * Register the transaction.
     *
     * @param  xaTx      the transaction
     * @param  sService  the service name
     */
    private void registerSession(Transaction xaTx, String sService)
        {
        Status status = xaTx.getStatus();
        // don't register if a commit operation is in progress.
        if (status != Status.COMMITTING)
            {
            ServiceContext context = ServiceContext.getContext(sService);
            context.getSessionManager().register(xaTx);
            }
        }
    }
