package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.component.Component;

/**
 * An Endpoint is a named flow: a sequence of Components that a Message is dispatched through.
 */
public class Endpoint
    {
    /**
     * The varargs array is kept as passed, and its order is the order of dispatch.
     */
    public Endpoint(Component... components)
        {
        m_aComponents = components;
        }

    /**
     * Invoke each Component in order on the message the one before returned.
     *
     * @return the message the last Component returned
     */
    public Message dispatch(Message msg)
        {
        for (Component component : m_aComponents)
            {
            // A Component may return a different Message, and the next Component gets that one.
            // With no Components the input is returned.
            msg = component.invoke(msg);
            }
        return msg;
        }

    // ----- data members ----------------------------------------------------------

    private final Component[] m_aComponents;
    }
