/*
 * Keeps one shared context per service name in a static concurrent map, created on first request.
 * Each context owns the schema, storage, lock manager, session manager and composition manager
 * that Components of that service look up through getContext. Contexts are never removed from the
 * map in this class.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ServiceContext holds what one service's Components share.
 */
public class ServiceContext
    {
    /**
     * Only the schema depends on the service name; the other members are created in their field
     * initializers.
     */
    private ServiceContext(String sService)
        {
        m_schema = new Schema(sService);
        }

    /**
     * Return the context of the service, made on first use.
     */
    public static ServiceContext getContext(String sService)
        {
        // computeIfAbsent on a ConcurrentHashMap creates at most one context per name, even when
        // threads race.
        return s_mapContexts.computeIfAbsent(sService, ServiceContext::new);
        }

    // ----- accessors -------------------------------------------------------------

    public Schema getSchema()
        {
        return m_schema;
        }

    public Storage getStorage()
        {
        return m_storage;
        }

    public LockManager getLockManager()
        {
        return m_lockManager;
        }

    public SessionManager getSessionManager()
        {
        return m_sessionManager;
        }

    public CompositionManager getCompositionManager()
        {
        return m_compositionManager;
        }

    // ----- data members ----------------------------------------------------------

    private static final Map<String, ServiceContext> s_mapContexts = new ConcurrentHashMap<>();

    private final Schema             m_schema;
    private final Storage            m_storage            = new Storage();
    private final LockManager        m_lockManager        = new LockManager();
    private final SessionManager     m_sessionManager     = new SessionManager();
    /**
     * Each service gets its own CompositionManager, and therefore its own instances of every
     * endpoint's Components.
     */
    private final CompositionManager m_compositionManager = new CompositionManager();
    }
