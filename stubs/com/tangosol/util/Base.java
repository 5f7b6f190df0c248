// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

/**
 * Helpers.
 */
public class Base
    {
    public static Long makeLong(long l)
        {
        return Long.valueOf(l);
        }
    }
