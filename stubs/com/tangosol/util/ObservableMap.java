// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

/**
 * An observable map: a marker here.
 */
public interface ObservableMap
    {
    }
