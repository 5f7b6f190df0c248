// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

/**
 * Extracts a value from an object.
 */
public interface ValueExtractor
    {
    Object extract(Object oTarget);
    }
