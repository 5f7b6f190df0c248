// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

/**
 * Updates an object in place with a value.
 */
public interface ValueUpdater
    {
    void update(Object oTarget, Object oValue);
    }
