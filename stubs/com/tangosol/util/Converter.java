// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

/**
 * Converts a value from one form to another.
 */
public interface Converter
    {
    Object convert(Object o);
    }
