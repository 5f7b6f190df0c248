// Stand-in for the host library, with only the members this project calls.
package com.tangosol.net;

/**
 * The context of a backing map: a marker here.
 */
public interface BackingMapContext
    {
    }
