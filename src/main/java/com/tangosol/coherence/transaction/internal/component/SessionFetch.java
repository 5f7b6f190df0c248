package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SessionFetch is a {@link Component} that is used to get any data values that are already a part of the Session.
 */
public class SessionFetch
        implements Component
    {
    // ----- Component interface ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        // examine what information is already available to the session. if there
        // is client data, then that data does not need to be fetched.
        Transaction xaTx         = (Transaction)msg.getContext();
        Operation   op           = msg.getOperation();
        // Client data is keyed by table name, then by key. With no map for the table, nothing is
        // added.
        Map         mapCacheValue = xaTx.getSession().getClientData().get(op.getTableName());

        if (mapCacheValue != null)
            {
            Set setKeys = op.getKeys();

            for (Iterator iter = setKeys.iterator(); iter.hasNext();)
                {
                Object oKey = iter.next();
                // containsKey is used rather than a null check, so a key mapped to null is still
                // reported, with a null value.
                if (mapCacheValue.containsKey(oKey))
                    {
                    Object oValue = mapCacheValue.get(oKey);

                    msg.getResults().addClientData(oKey, oValue);
                    }
                }
            }
        return msg;
        }
    }
