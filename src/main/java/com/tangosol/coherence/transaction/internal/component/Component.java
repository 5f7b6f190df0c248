package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;

/**
 * A Component takes a Message, does its part and returns the Message to hand on.
 */
public interface Component
    {
    /**
     * Must return a Message: Endpoint hands the returned one to the next Component, and a null
     * would reach it too.
     */
    Message invoke(Message msg);
    }
