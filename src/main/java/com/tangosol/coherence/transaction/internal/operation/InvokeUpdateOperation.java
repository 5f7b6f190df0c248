package com.tangosol.coherence.transaction.internal.operation;

/**
 * An UpdateOperation for a write that an EntryProcessor made.
 */
public class InvokeUpdateOperation
        extends UpdateOperation
    {
    /**
     * Adds nothing to UpdateOperation; the type alone tells an invoke's write apart.
     */
    public InvokeUpdateOperation(String sService)
        {
        super(sService);
        }
    }
