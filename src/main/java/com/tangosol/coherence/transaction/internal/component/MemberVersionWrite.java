package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;

/**
 * MemberVersionWrite is a {@link Component} that is used to update the member's current write version.
 */
public class MemberVersionWrite
       implements Component
    {
    // ----- Component interface ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        // This reads the version bound by CommitVersionFetch. MemberVersionFetch later binds it as
        // "write-version" instead of consulting the table.
        Long version = (Long) msg.getBinding("partition-commit-version");
        LocalMemberState.getMemberState(msg.getOperation().getServiceName())
            .setCurrentWriteVersion(version);
        return msg;
        }
    }
