package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.storage.Session;

/**
 * A {@link Component} that is used to get the version to use for a commit in a TXN.
 */
public class CommitVersionFetch
        implements Component
    {
    // ----- Component interface ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Transaction tx      = (Transaction) msg.getContext();
        Session     session = tx.getSession();

        // TODO: change this to be done at the partition level
        msg.bind("partition-commit-version", session.getCommitVersion());
        return msg;
        }
    }
