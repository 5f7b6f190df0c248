/*
 * Builds the fixed set of named flows that a service's Messages are dispatched through. Each
 * Endpoint runs its Components in order, and each Component gets the message the previous one
 * returned. The set covers client invoke, storage-side write and commit, and client commit and
 * rollback. Names are bound once in the constructor, and the map is not changed after that.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.component.ClientAutoCommit;
import com.tangosol.coherence.transaction.internal.component.ClientErrorHandler;
import com.tangosol.coherence.transaction.internal.component.CommitVersionFetch;
import com.tangosol.coherence.transaction.internal.component.CompositeComponent;
import com.tangosol.coherence.transaction.internal.component.JmxBegin;
import com.tangosol.coherence.transaction.internal.component.JmxIncrementCommitCount;
import com.tangosol.coherence.transaction.internal.component.JmxIncrementRollbackCount;
import com.tangosol.coherence.transaction.internal.component.JmxPutEnd;
import com.tangosol.coherence.transaction.internal.component.MemberVersionFetch;
import com.tangosol.coherence.transaction.internal.component.MemberVersionWrite;
import com.tangosol.coherence.transaction.internal.component.ReadVersionFetch;
import com.tangosol.coherence.transaction.internal.component.SessionFetch;
import com.tangosol.coherence.transaction.internal.component.SessionReconciler;
import com.tangosol.coherence.transaction.internal.component.StorageCommit;
import com.tangosol.coherence.transaction.internal.component.StorageInvoke;
import com.tangosol.coherence.transaction.internal.component.StorageRollback;
import com.tangosol.coherence.transaction.internal.component.StorageWrite;

import java.util.HashMap;
import java.util.Map;

/**
 * The CompositionManager builds the Endpoints from the Components and names them.
 */
public class CompositionManager
    {
    public CompositionManager()
        {
        // a failed write leaves its error in the Results that the invoke shares
        CompositeComponent write = new CompositeComponent(new JmxBegin(), new StorageWrite(), new JmxPutEnd());
        // The error component given to the composite hands the message back unchanged.
        write.setErrorComponent(msg -> msg);

        // StorageInvoke catches its own RuntimeException into the Results, so the components after
        // it in this chain still run after a failed invoke.
        m_mapEndpoints.put("client.invoke", new Endpoint(new ReadVersionFetch(), new SessionFetch(),
                new MemberVersionFetch(), new StorageInvoke(), new SessionReconciler(),
                new ClientErrorHandler(), new ClientAutoCommit()));
        m_mapEndpoints.put("storage.write", new Endpoint(write));
        // StorageCommit unboxes the "partition-commit-version" binding, so that binding must be
        // set before it runs or the unboxing throws NullPointerException.
        m_mapEndpoints.put("storage.commit", new Endpoint(new CommitVersionFetch(), new StorageCommit(),
                new MemberVersionWrite()));
        // This endpoint matches "storage.commit" plus the commit counter, so commits that
        // StorageInvoke dispatches through "storage.commit" do not increment the count here.
        m_mapEndpoints.put("client.commit", new Endpoint(new CommitVersionFetch(), new StorageCommit(),
                new MemberVersionWrite(), new JmxIncrementCommitCount()));
        m_mapEndpoints.put("client.rollback", new Endpoint(new StorageRollback(), new JmxIncrementRollbackCount()));
        }

    public Endpoint getEndpoint(String sName)
        {
        // Returns null for a name not registered above, and calling dispatch on that result throws
        // NullPointerException.
        return m_mapEndpoints.get(sName);
        }

    // ----- data members ----------------------------------------------------------

    private final Map<String, Endpoint> m_mapEndpoints = new HashMap<>();
    }
