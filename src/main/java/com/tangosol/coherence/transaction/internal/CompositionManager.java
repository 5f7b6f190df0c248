package com.tangosol.coherence.transaction.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The CompositionManager builds the Endpoints from the Components and names them.
 */
public class CompositionManager
    {
    public Endpoint getEndpoint(String sName)
        {
        return m_mapEndpoints.get(sName);
        }

    // ----- data members ----------------------------------------------------------

    private final Map<String, Endpoint> m_mapEndpoints = new HashMap<>();
    }
