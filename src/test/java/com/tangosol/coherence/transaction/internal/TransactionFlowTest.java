/*
 * Drives whole transactions through each service's "client.invoke" endpoint on the table
 * "accounts", checking visibility, locking, rollback, auto-commit and entry operations by results,
 * statuses and member statistics. Member state is kept per service name in a static map, so each
 * test uses its own service name to keep counts apart.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.Isolation;
import com.tangosol.coherence.transaction.Status;
import com.tangosol.coherence.transaction.exception.RollbackException;
import com.tangosol.coherence.transaction.internal.operation.InvokeOperation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs of the transaction flow, through the endpoints as the CompositionManager joins them.
 */
class TransactionFlowTest
    {
    /**
     * Carries the transaction's xid and auto-commit flag, adds the keys in the order given, and
     * passes the transaction as the message context; the Results map each key to its processor
     * result and hold any reported failure.
     */
    private static Results invoke(Transaction tx, String sService, InvocableMap.EntryProcessor processor,
                                  Object... aoKeys)
        {
        InvokeOperation op = new InvokeOperation(sService, processor);
        op.setTableName("accounts");
        op.setXid(tx.getXid());
        op.setAutoCommit(tx.isAutoCommit());
        for (Object oKey : aoKeys)
            {
            op.addKey(oKey);
            }
        Message msg = new Message();
        msg.setOperation(op);
        msg.setResults(new Results());
        msg.setContext(tx);
        return ServiceContext.getContext(sService).getCompositionManager()
                .getEndpoint("client.invoke").dispatch(msg).getResults();
        }

    private static InvocableMap.EntryProcessor put(Map<String, Object> mapValues)
        {
        // The result for a key is what setValue returns, the earlier value; a second put of 2
        // after a put of 1 returns 1.
        return entry -> entry.setValue(mapValues.get(entry.getKey()));
        }

    private static Transaction begin(String sService, boolean fAutoCommit)
        {
        return new Transaction(sService, Isolation.TX_CONSISTENT_READ, fAutoCommit, false);
        }

    private static Map<Object, Object> read(String sService, Object... aoKeys)
        {
        // Reads through a fresh transaction that is left open, so the values are those visible at
        // the read version it gets.
        return invoke(begin(sService, false), sService, InvocableMap.Entry::getValue, aoKeys);
        }

    private static JmxStats stats(String sService)
        {
        return LocalMemberState.getMemberState(sService).getJmxStats();
        }

    @Test
    void commitMakesWritesVisible()
        {
        Transaction txBefore = begin("flow-commit", false);
        // This first read fixes txBefore's read version while "a" is still unwritten.
        assertNull(invoke(txBefore, "flow-commit", InvocableMap.Entry::getValue, "a").get("a"));

        Transaction tx = begin("flow-commit", false);
        assertNull(invoke(tx, "flow-commit", put(Map.of("a", 1, "b", 2)), "a", "b").getException());
        tx.commit();

        assertEquals(Status.COMMITTED, tx.getStatus());
        assertEquals(Map.of("a", 1, "b", 2), read("flow-commit", "a", "b"));
        // txBefore still sees null after the commit, since TX_CONSISTENT_READ keeps the version
        // from its first read.
        assertNull(invoke(txBefore, "flow-commit", InvocableMap.Entry::getValue, "a").get("a"));
        assertEquals(1, stats("flow-commit").getCommitCount());
        assertEquals(2, stats("flow-commit").getTableStats("accounts", "flow-commit").getTotalPuts());
        }

    @Test
    void secondInvokeSeesOwnWrite()
        {
        Transaction tx = begin("flow-own", false);
        invoke(tx, "flow-own", put(Map.of("a", 1)), "a");
        assertTrue(ServiceContext.getContext("flow-own").getSessionManager().getTransactions().contains(tx));
        // The result is 1, this transaction's own uncommitted write, so pending writes are visible
        // to their transaction.
        assertEquals(1, invoke(tx, "flow-own", put(Map.of("a", 2)), "a").get("a"));
        }

    @Test
    void rollbackKeepsOldValues()
        {
        Transaction tx = begin("flow-rollback", false);
        invoke(tx, "flow-rollback", put(Map.of("a", 1)), "a");
        tx.commit();

        Transaction txUndone = begin("flow-rollback", false);
        invoke(txUndone, "flow-rollback", put(Map.of("a", 5)), "a");
        txUndone.rollback();

        assertEquals(Status.ROLLEDBACK, txUndone.getStatus());
        // The rolled-back 5 is not visible; the committed 1 stands.
        assertEquals(1, read("flow-rollback", "a").get("a"));
        // A new transaction writes "a" at once, so the rollback released txUndone's lock.
        assertNull(invoke(begin("flow-rollback", false), "flow-rollback", put(Map.of("a", 7)), "a").getException());
        assertEquals(1, stats("flow-rollback").getRollbackCount());
        }

    @Test
    void conflictingWriteRollsBack()
        {
        Transaction txHolder = begin("flow-conflict", false);
        // The open transaction holds the lock on "b" until its commit at the end.
        invoke(txHolder, "flow-conflict", put(Map.of("b", "holder")), "b");

        Transaction tx = begin("flow-conflict", false);
        RollbackException e = assertThrows(RollbackException.class,
                () -> invoke(tx, "flow-conflict", put(Map.of("a", "x", "b", "x")), "a", "b"));
        // The cause carries the lock manager's message naming the holder of "b".
        assertTrue(e.getCause().getMessage().contains("locked by transaction " + txHolder.getXid()));
        assertEquals(Status.ROLLEDBACK, tx.getStatus());

        // Writing "a" succeeds, so the failed invoke left no lock on "a".
        assertNull(invoke(begin("flow-conflict", false), "flow-conflict", put(Map.of("a", "y")), "a").getException());
        txHolder.commit();
        assertEquals("holder", read("flow-conflict", "b").get("b"));
        }

    @Test
    void autoCommitOnTwoKeys()
        {
        Transaction tx = begin("flow-auto", true);
        assertNull(invoke(tx, "flow-auto", put(Map.of("a", 1, "b", 2)), "a", "b").getException());
        // With auto-commit the single invoke commits; commit is never called.
        assertEquals(Status.COMMITTED, tx.getStatus());
        assertEquals(Map.of("a", 1, "b", 2), read("flow-auto", "a", "b"));

        // This open transaction keeps the lock on "b" and is never finished, so the next write to
        // "b" conflicts.
        invoke(begin("flow-auto", false), "flow-auto", put(Map.of("b", 3)), "b");
        Transaction txFailed = begin("flow-auto", true);
        Results results = invoke(txFailed, "flow-auto", put(Map.of("a", 4, "b", 4)), "a", "b");
        // Unlike the explicit transaction in conflictingWriteRollsBack, the auto-commit failure
        // comes back in the Results instead of being thrown.
        assertInstanceOf(RollbackException.class, results.getException());
        assertEquals(Status.ROLLEDBACK, txFailed.getStatus());
        // The write of 4 to "a" was undone along with the failed write to "b".
        assertEquals(1, read("flow-auto", "a").get("a"));
        assertNull(invoke(begin("flow-auto", false), "flow-auto", put(Map.of("a", 5)), "a").getException());
        }

    @Test
    void autoCommitOnOneKey()
        {
        Transaction tx = begin("flow-single", true);
        assertNull(invoke(tx, "flow-single", put(Map.of("a", 1)), "a").getException());
        assertEquals(Status.COMMITTED, tx.getStatus());
        assertEquals(1, read("flow-single", "a").get("a"));
        assertEquals(1, stats("flow-single").getCommitCount());
        }

    @Test
    void entryOperations()
        {
        Transaction txSeed = begin("flow-entry", false);
        // "b" holds a mutable ArrayList so that the updater below can append to it.
        invoke(txSeed, "flow-entry", put(Map.of("a", "gone", "b", new ArrayList<>(List.of("x")), "c", "four",
                                                "d", "old")), "a", "b", "c", "d");
        txSeed.commit();

        Transaction tx = begin("flow-entry", false);
        Results results = invoke(tx, "flow-entry", entry ->
            {
            BinaryEntry binEntry = (BinaryEntry) entry;
            switch ((String) entry.getKey())
                {
                case "a":
                    // After remove(false) the entry is absent and its value is null, so this case
                    // returns false.
                    entry.remove(false);
                    return entry.isPresent() || entry.getValue() != null;
                case "b":
                    // The updater appends "y", and after the commit "b" reads as ["x", "y"].
                    entry.update((oTarget, oValue) -> ((List) oTarget).add(oValue), "y");
                    return null;
                case "c":
                    return entry.extract(o -> ((String) o).length());
                default:
                    Binary binKey = binEntry.getBinaryKey();
                    // The binary key must equal the context's key converter output for "d".
                    assertEquals(binKey, binEntry.getContext().getKeyToInternalConverter().convert("d"));
                    // The old binary value decodes to "old", which is returned, and "new" is
                    // encoded before it is written.
                    Object oOld = binEntry.getContext().getValueFromInternalConverter().convert(binEntry.getBinaryValue());
                    binEntry.updateBinaryValue((Binary) binEntry.getContext().getValueToInternalConverter().convert("new"));
                    return oOld;
                }
            }, "a", "b", "c", "d");
        assertNull(results.getException());
        assertEquals(false, results.get("a"));
        assertEquals(4, results.get("c"));
        assertEquals("old", results.get("d"));
        tx.commit();

        Map<Object, Object> mapRead = read("flow-entry", "a", "b", "c", "d");
        // The removed key reads as null after the commit.
        assertNull(mapRead.get("a"));
        assertEquals(List.of("x", "y"), mapRead.get("b"));
        assertEquals("new", mapRead.get("d"));
        }
    }
