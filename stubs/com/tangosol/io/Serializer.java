// Stand-in for the host library, with only the members this project calls.
package com.tangosol.io;

/**
 * A serializer: a marker here.
 */
public interface Serializer
    {
    }
