package com.tangosol.coherence.transaction.internal.operation;

/**
 * An Operation that writes a value to its key.
 */
public class UpdateOperation
        extends Operation
    {
    public UpdateOperation(String sService)
        {
        super(sService);
        }

    public Object getValue()
        {
        // null until setValue is called.
        return m_oValue;
        }

    public void setValue(Object oValue)
        {
        m_oValue = oValue;
        }

    // ----- data members ----------------------------------------------------------

    private Object m_oValue;
    }
