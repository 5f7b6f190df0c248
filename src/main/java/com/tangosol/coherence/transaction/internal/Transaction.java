/*
 * Represents one client transaction of a service, with an xid unique in the process, a creation
 * timestamp, its isolation and auto-commit settings, and its own Session of written keys. commit
 * and rollback each send a Message with this transaction as context through the service's
 * "client.commit" or "client.rollback" endpoint. The status is updated around those dispatches.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.Isolation;
import com.tangosol.coherence.transaction.Status;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.Session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A Transaction of one service, with its Session.
 */
public class Transaction
    {
    public Transaction(String sService, Isolation isolation, boolean fAutoCommit, boolean fEager)
        {
        m_sService    = sService;
        m_isolation   = isolation;
        m_fAutoCommit = fAutoCommit;
        m_fEager      = fEager;
        // Each transaction gets its own Session, whose mutations the commit and rollback
        // components iterate over.
        m_session     = new Session(sService);
        }

    // ----- accessors -------------------------------------------------------------

    public long getXid()
        {
        return m_lXid;
        }

    public Session getSession()
        {
        return m_session;
        }

    public Isolation getIsolation()
        {
        return m_isolation;
        }

    public boolean isAutoCommit()
        {
        return m_fAutoCommit;
        }

    public boolean isEager()
        {
        return m_fEager;
        }

    /**
     * Return the time the transaction was made, in milliseconds.
     */
    public long getTimestamp()
        {
        return m_lTimestamp;
        }

    public Status getStatus()
        {
        return m_status;
        }

    public void setCommitted()
        {
        m_status = Status.COMMITTED;
        }

    public void setRolledback()
        {
        m_status = Status.ROLLEDBACK;
        }

    // ----- commit and rollback ---------------------------------------------------

    /**
     * Commit the transaction's writes through the "client.commit" endpoint.
     */
    public void commit()
        {
        // If the dispatch throws, the status stays COMMITTING rather than moving to COMMITTED.
        m_status = Status.COMMITTING;
        dispatch("client.commit");
        m_status = Status.COMMITTED;
        }

    /**
     * Release the transaction's locks through the "client.rollback" endpoint.
     */
    public void rollback()
        {
        // The status changes only after the rollback flow returns without throwing.
        dispatch("client.rollback");
        m_status = Status.ROLLEDBACK;
        }

    private void dispatch(String sEndpoint)
        {
        Message msg = new Message();
        // The operation carries only the service name; the commit and rollback components take the
        // xid and the keys from the transaction in the context.
        msg.setOperation(new Operation(m_sService));
        msg.setResults(new Results());
        msg.setContext(this);
        ServiceContext.getContext(m_sService).getCompositionManager().getEndpoint(sEndpoint).dispatch(msg);
        }

    // ----- data members ----------------------------------------------------------

    private static final AtomicLong s_lNextXid = new AtomicLong();

    /**
     * Xids start at 1 and are shared across all services in the process, so two transactions never
     * get the same xid.
     */
    private final long      m_lXid       = s_lNextXid.incrementAndGet();
    private final long      m_lTimestamp = System.currentTimeMillis();
    private final String    m_sService;
    private final Isolation m_isolation;
    private final boolean   m_fAutoCommit;
    private final boolean   m_fEager;
    private final Session   m_session;
    /**
     * The field is volatile so that a status change made by one thread is visible to others.
     */
    private volatile Status m_status = Status.ACTIVE;
    }
