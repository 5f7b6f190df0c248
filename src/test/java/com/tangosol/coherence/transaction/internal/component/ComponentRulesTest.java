/*
 * Exercises the read-version and member-version fetch components and CompositeComponent on
 * hand-built messages. The schema's version array is written directly to steer them: entry [0] is
 * the consistent-read version and [1] the write version. Each test has its own service name.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.Isolation;
import com.tangosol.coherence.transaction.exception.ReadTimedOutException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules that the components of the transaction flow rest on.
 */
class ComponentRulesTest
    {
    private static Message message(String sService, Object oContext)
        {
        Message msg = new Message();
        msg.setOperation(new Operation(sService));
        msg.setResults(new Results());
        msg.setContext(oContext);
        return msg;
        }

    private static long[] versions(String sService)
        {
        // Returns the service's live array, so assignments to it change what the components read.
        return ServiceContext.getContext(sService).getSchema().getVersionManagerTable().get("KEY");
        }

    private static Object readVersion(ReadVersionFetch fetch, Transaction tx)
        {
        return fetch.invoke(message("rules-read", tx)).getBinding("version");
        }

    @Test
    void readVersionFollowsIsolation()
        {
        ReadVersionFetch fetch = new ReadVersionFetch();
        // With a consistent-read version of 4, the transactions below differ only in isolation and
        // auto-commit.
        versions("rules-read")[0] = 4;
        Transaction txRc   = new Transaction("rules-read", Isolation.READ_COMMITTED, false, false);
        Transaction txTx   = new Transaction("rules-read", Isolation.TX_CONSISTENT_READ, false, false);
        Transaction txAuto = new Transaction("rules-read", Isolation.TX_CONSISTENT_READ, true, false);
        Transaction txStmt = new Transaction("rules-read", Isolation.STMT_CONSISTENT_READ, false, false);
        // READ_COMMITTED gets no "version" binding.
        assertNull(readVersion(fetch, txRc));
        assertEquals(4L, readVersion(fetch, txTx));

        versions("rules-read")[0] = 6;
        // After the version rises to 6, txTx still reads at 4, because its first fetch pinned the
        // version.
        assertEquals(4L, readVersion(fetch, txTx));
        assertEquals(6L, readVersion(fetch, txAuto));
        // The auto-commit transaction reads at the current 6 but records nothing: its session read
        // version stays -1.
        assertEquals(-1, txAuto.getSession().getReadVersion());
        assertEquals(6L, readVersion(fetch, txStmt));
        }

    @Test
    void monotonicReadWaitsForSessionMinimum() throws Exception
        {
        // A Session takes the member's write version, here 3, as its minimum monotonic read
        // version, while the consistent-read version is still 0.
        LocalMemberState.getMemberState("rules-mono").setCurrentWriteVersion(3);
        Transaction tx = new Transaction("rules-mono", Isolation.STMT_MONOTONIC_CONSISTENT_READ, false, false);
        long[] alVersions = versions("rules-mono");
        Thread thread = new Thread(() ->
            {
            try
                {
                Thread.sleep(50);
                }
            catch (InterruptedException e)
                {
                return;
                }
            // The raise to 3 happens under the array's lock, which the schema requires for
            // changes.
            synchronized (alVersions)
                {
                alVersions[0] = 3;
                }
            });
        thread.start();
        // The fetch can bind 3 only after the thread's 50 ms sleep, once the consistent-read
        // version has reached the minimum.
        assertEquals(3L, new ReadVersionFetch().invoke(message("rules-mono", tx)).getBinding("version"));
        thread.join();
        }

    @Test
    void monotonicReadTimesOut()
        {
        // With a minimum of 2 and nothing raising the consistent-read version from 0, the wait can
        // only time out.
        LocalMemberState.getMemberState("rules-timeout").setCurrentWriteVersion(2);
        Transaction tx = new Transaction("rules-timeout", Isolation.TX_MONOTONIC_CONSISTENT_READ, false, false);
        ReadVersionFetch fetch = new ReadVersionFetch()
            {
            @Override
            long getReadTimeout()
                {
                return 20;
                }
            };
        ReadTimedOutException e = assertThrows(ReadTimedOutException.class,
                                               () -> fetch.invoke(message("rules-timeout", tx)));
        assertTrue(e.getMessage().contains("required version 2, actual version 0"), e.getMessage());
        // A timed-out fetch leaves the read version unset.
        assertEquals(-1, tx.getSession().getReadVersion());
        }

    @Test
    void memberVersionSeedsFromSchema()
        {
        versions("rules-member")[1] = 7;
        Message msg = new MemberVersionFetch().invoke(message("rules-member", null));
        // The first fetch binds the schema's write version 7 and stores it as the member's current
        // write version.
        assertEquals(7L, msg.getBinding("write-version"));
        assertEquals(7, LocalMemberState.getMemberState("rules-member").getCurrentWriteVersion());

        versions("rules-member")[1] = 9;
        // Once 7 is stored, a later schema value of 9 is not picked up.
        assertEquals(7L, new MemberVersionFetch().invoke(message("rules-member", null)).getBinding("write-version"));
        }

    @Test
    void compositeHandsErrorsToErrorComponent()
        {
        List<Object> listSeen = new ArrayList<>();
        // Reports failure by setting an exception in the results instead of throwing.
        Component failInResults = msg ->
            {
            listSeen.add(msg.getContext());
            msg.getResults().setException(new IllegalStateException("in results"));
            return msg;
            };
        Component never = msg ->
            {
            throw new AssertionError("ran after an error");
            };
        CompositeComponent composite = new CompositeComponent(failInResults, never);
        composite.setErrorComponent(msg ->
            {
            listSeen.add("error:" + msg.getResults().getException().getMessage());
            return msg;
            });
        Set<String> setContext = Set.of("a", "b");
        // The composite sees the exception, skips never and hands the message to the error
        // component; the context comes back as the same object.
        Message msg = composite.invoke(message("rules-composite", setContext));
        assertEquals(2, listSeen.size());
        assertEquals("error:in results", listSeen.get(1));
        assertSame(setContext, msg.getContext());

        // A thrown exception is caught and stored in the results, and the identity error component
        // returns the message.
        CompositeComponent throwing = new CompositeComponent(m ->
            {
            throw new IllegalArgumentException("thrown");
            });
        throwing.setErrorComponent(m -> m);
        msg = throwing.invoke(message("rules-composite", setContext));
        assertEquals("thrown", msg.getResults().getException().getMessage());
        assertSame(setContext, msg.getContext());
        }
    }
