package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.Isolation;
import com.tangosol.coherence.transaction.exception.ReadTimedOutException;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.net.CacheFactory;

/**
 * ReadVersionFetch is a {@link Component} that is used to get the version to use for a read in a TXN based on the
 * specified isolation level.
 */
public class ReadVersionFetch
        implements Component
    {
    /**
     * Maximum wait for a monotonic read version, in milliseconds (15 s). getReadTimeout is
     * package-private and can be overridden.
     */
    private static final long MONOTONIC_READ_TIMEOUT = 15000;

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Transaction tx          = (Transaction) msg.getContext();
        Operation   op          = msg.getOperation();
        String      sService    = op.getServiceName();
        Isolation   isolation   = tx.getIsolation();
        long        lVersion;

        // READ_COMMITTED returns without binding "version". Every other level binds it. An unknown
        // level is logged and rejected.
        switch (isolation)
            {
            case READ_COMMITTED:
                // don't fetch the read version, simply use the TVC value that is
                // appropriate.
                return msg;

            case TX_CONSISTENT_READ:

                // make sure that we don't fetch an unnecessary read version
                if (tx.isAutoCommit())
                    {
                    // Auto-commit uses the current consistent-read version without caching it on
                    // the session.
                    lVersion = getCRVersion(sService);
                    }
                else
                    {
                    // The first read fixes the version, and later reads in the transaction reuse
                    // it.
                    lVersion = getTxConsistentReadVersion(tx, sService);
                    }
                break;

            case STMT_CONSISTENT_READ:
                lVersion = getCRVersion(sService);
                break;

            case TX_MONOTONIC_CONSISTENT_READ:
                // make sure that we don't fetch an unnecessary read version
                if (tx.isAutoCommit())
                    {
                    // Auto-commit under TX_MONOTONIC is handled like the statement level, so the
                    // version is not cached.
                    lVersion = getStmtMonotonicConsistentReadVersion(tx, sService);
                    }
                else
                    {
                    lVersion = getTxMonotonicConsistentReadVersion(tx, sService);
                    }
                break;

            case STMT_MONOTONIC_CONSISTENT_READ:
                lVersion = getStmtMonotonicConsistentReadVersion(tx, sService);
                break;

            default:
                String sMsg = "Invalid isolation level: " + isolation;
                CacheFactory.log(sMsg, 2);
                throw new IllegalArgumentException(sMsg);
            }

        // bind the read version directly to the message
        msg.bind("version", lVersion);

        return msg;
        }

    /**
     * Configure the read version for TX-Consistent Reads.
     *
     * @param  tx       the transaction
     * @param  sService  the service name
     *
     * @return  the read version
     */
    private long getTxConsistentReadVersion(Transaction tx, String sService)
        {
        // -1 means no read version has been fixed yet. The first read caches the current
        // consistent-read version, so every later read in the transaction sees the same one.
        long lVersion = tx.getSession().getReadVersion();
        if (lVersion == -1)
            {
            lVersion = getCRVersion(sService);
            tx.getSession().setReadVersion(lVersion);
            }
        return lVersion;
        }


    /**
     * Configure or block on the MonotonicConsistentRead version for doing a statement level read.
     *
     * @param  tx       the transaction
     * @param  sService  the service name
     *
     * @return  the read version
     */
    private long getStmtMonotonicConsistentReadVersion(Transaction tx, String sService)
        {
        // This waits until the consistent-read version reaches the session's minimum monotonic
        // version. The result is not cached.
        long lReqVersion = tx.getSession().getMinimumMonotonicReadVersion();
        return blockUntilVersionIsMonotonic(sService, lReqVersion);
        }


    /**
     * Configure or block on the MonotonicConsistentRead version for doing a transaction level read.
     *
     * @param  tx       the transaction
     * @param  sService  the service name
     *
     * @return  the read version
     */
    private long getTxMonotonicConsistentReadVersion(Transaction tx, String sService)
        {
        // Like the TX consistent case, but the first version must also reach the minimum monotonic
        // version before it is cached.
        long lReqVersion = tx.getSession().getReadVersion();
        if (lReqVersion == -1)
            {
            lReqVersion = blockUntilVersionIsMonotonic(sService, tx.getSession().getMinimumMonotonicReadVersion());
            tx.getSession().setReadVersion(lReqVersion);
            }
        return lReqVersion;
        }


    /**
     * Return the current CR version without causing any blocking.
     *
     * @param  sService  the service name
     *
     * @return  the read version
     */
    long getCRVersion(String sService)
        {
        return LocalMemberState.getMemberState(sService).getConsistentReadVersion();
        }

    /**
     * Block until the CR version for the service is at least the specified value.
     *
     * @param  sService    the service name
     * @param  lMinVersion  the minimum version that should be used.
     *
     * @return  the read version
     */
    private long blockUntilVersionIsMonotonic(String sService, long lMinVersion)
        {
        // Polls every 5 ms and returns the first version observed at or above lMinVersion, which
        // may exceed it. An interrupt does not end the wait: the flag is restored and polling
        // continues.
        long lReqVersion = getCRVersion(sService);
        long lStartMillis = System.currentTimeMillis();
        while (lReqVersion < lMinVersion)
            {
            // The timeout is checked before each sleep. With 15000 ms and 5 ms sleeps, that is
            // about 3000 polls at most.
            checkForReadTimeout(lStartMillis, lMinVersion, lReqVersion);
            try
                {
                Thread.sleep(5);
                }
            catch (InterruptedException ie)
                {
                // restore the interrupt status
                Thread.currentThread().interrupt();
                }
            lReqVersion = getCRVersion(sService);
            }
        return lReqVersion;
        }


    /**
     * Verifies that the read timeout has not expired
     *
     * @param  lStartMillis       the start time (in millis)
     * @param  lRequiredVersion  the version required
     * @param  lActualVersion     the actual version
     */
    private void checkForReadTimeout(long lStartMillis, long lRequiredVersion, long lActualVersion)
        {
        long lBlocked = System.currentTimeMillis() - lStartMillis;
        // The comparison is strict, so a wait of exactly 15000 ms does not throw, but 15001 ms
        // does.
        if (lBlocked > getReadTimeout() && lActualVersion < lRequiredVersion)
            {
            throw new ReadTimedOutException(lBlocked, lRequiredVersion, lActualVersion);
            }
        }

    /**
     * Get the timeout for doing reads.  This is used for TX_MONOTONIC_CR and MONOTONIC_CR isolation levels.
     *
     * @return the read timeout.
     */
    long getReadTimeout()
        {
        return MONOTONIC_READ_TIMEOUT;
        }

    }
