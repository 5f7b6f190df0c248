package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.util.Base;

/**
 * MemberVersionFetch is a {@link Component} that is used to get the member's latest read version.
 */
public class MemberVersionFetch
        implements Component
    {
    // ----- Component interface ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        Operation op = msg.getOperation();
        LocalMemberState ms = LocalMemberState.getMemberState(op.getServiceName());
        // if state isn't initialized with responsibility then initialize it
        // with the current version found in the version manager table.

        long lVersion = ms.getCurrentWriteVersion();
        // -1 means the member has no write version yet. It is seeded from element 1 of the "KEY"
        // entry and cached, so later calls skip the table. A missing entry seeds 0.
        if (lVersion == -1)
            {
            Schema    schema  = op.getSchema();
            long      alVersions[] = (long[]) schema.getVersionManagerTable().get("KEY");

            // this could be null during a sub-tree deletion or a service shutdown
            lVersion = (alVersions == null ? 0 : alVersions[1]);
            ms.setCurrentWriteVersion(lVersion);
            }
        msg.bind("write-version", Base.makeLong(lVersion));
        return msg;
        }
    }
