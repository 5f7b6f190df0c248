/*
 * Runs a deposit scenario against one transactional service and prints the outcome. A two-key
 * deposit is committed explicitly. A one-key auto-commit deposit follows. One transaction then
 * holds an uncommitted write on bob while a second tries to write alice and bob, and any
 * RollbackException from that attempt is printed. Every invoke builds an InvokeOperation, wraps it
 * in a Message with fresh Results and the transaction as context, and dispatches it through the
 * service's "client.invoke" endpoint. The member's JmxStats are read at the end.
 */
import com.tangosol.coherence.transaction.Isolation;
import com.tangosol.coherence.transaction.exception.RollbackException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.InvokeOperation;
import com.tangosol.coherence.transaction.internal.storage.JmxStats;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.util.InvocableMap;

/**
 * Deposits to two accounts in transactions: a commit, an auto-commit and a write conflict, then
 * the balances and the statistics.
 */
public class Accounts
    {
    private static final String SERVICE = "accounts-service";
    private static final String TABLE   = "accounts";

    public static void main(String[] asArg)
        {
        // Both keys go in one operation, so neither qualifies for the single-key auto-commit path
        // and the writes wait for commit().
        Transaction tx = begin(false);
        invoke(tx, deposit(100), "alice", "bob");
        tx.commit();

        // This uses auto-commit with exactly one key, so StorageInvoke commits the write itself
        // through "storage.commit", and no commit() call follows.
        invoke(begin(true), deposit(25), "alice");

        Transaction txHolder = begin(false);
        // bob now carries a write from txHolder that is not committed until txHolder.commit()
        // below.
        invoke(txHolder, deposit(10), "bob");
        try
            {
            // This transaction touches bob while txHolder's write on bob is still open; a
            // RollbackException from it is caught so that txHolder can still commit.
            invoke(begin(false), deposit(5), "alice", "bob");
            }
        catch (RollbackException e)
            {
            System.out.println("Conflict: " + e.getMessage());
            }
        txHolder.commit();

        // The processor only returns each entry's value, so Results maps "alice" and "bob" to
        // their balances.
        Results balances = invoke(begin(false), InvocableMap.Entry::getValue, "alice", "bob");
        JmxStats stats = LocalMemberState.getMemberState(SERVICE).getJmxStats();
        System.out.println("alice = " + balances.get("alice") + ", bob = " + balances.get("bob"));
        System.out.println("commits = " + stats.getCommitCount() + ", rollbacks = " + stats.getRollbackCount()
                           + ", puts = " + stats.getTableStats(TABLE, SERVICE).getTotalPuts());
        }

    /**
     * Return a processor that adds the amount to each balance and returns the new balance.
     */
    private static InvocableMap.EntryProcessor deposit(int nAmount)
        {
        return entry ->
            {
            // An absent entry counts as a zero balance: a first deposit of 100 to an absent
            // "alice" stores 100, and a later deposit of 25 stores 125.
            int nBalance = (entry.isPresent() ? (Integer) entry.getValue() : 0) + nAmount;
            entry.setValue(nBalance);
            return nBalance;
            };
        }

    private static Transaction begin(boolean fAutoCommit)
        {
        // Every transaction here reads at TX_CONSISTENT_READ, and the last argument, the eager
        // flag, is false.
        return new Transaction(SERVICE, Isolation.TX_CONSISTENT_READ, fAutoCommit, false);
        }

    private static Results invoke(Transaction tx, InvocableMap.EntryProcessor processor, String... asKeys)
        {
        InvokeOperation op = new InvokeOperation(SERVICE, processor);
        op.setTableName(TABLE);
        op.setXid(tx.getXid());
        // StorageInvoke checks the operation's flag, not the transaction's, so the flag must be
        // copied here.
        op.setAutoCommit(tx.isAutoCommit());
        for (String sKey : asKeys)
            {
            op.addKey(sKey);
            }
        Message msg = new Message();
        msg.setOperation(op);
        msg.setResults(new Results());
        // Components cast the context back to Transaction to reach its session and xid.
        msg.setContext(tx);
        // Returns the Results of the message that the last component of the endpoint handed back.
        return ServiceContext.getContext(SERVICE).getCompositionManager()
                .getEndpoint("client.invoke").dispatch(msg).getResults();
        }
    }
