/*
 * An Operation that also carries the EntryProcessor to run on its keys.
 */
package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.InvocableMap;

/**
 * An Operation that runs an EntryProcessor on its keys.
 */
public class InvokeOperation
        extends Operation
    {
    public InvokeOperation(String sService, InvocableMap.EntryProcessor processor)
        {
        super(sService);
        // The processor is fixed when the operation is made and is not changed afterwards.
        m_processor = processor;
        }

    public InvocableMap.EntryProcessor getEntryProcessor()
        {
        return m_processor;
        }

    // ----- data members ----------------------------------------------------------

    private final InvocableMap.EntryProcessor m_processor;
    }
