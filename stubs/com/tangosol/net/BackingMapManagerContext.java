// Stand-in for the host library, with only the members this project calls.
package com.tangosol.net;

import com.tangosol.util.Converter;

/**
 * Converts keys and values between their object and internal (binary) forms.
 */
public interface BackingMapManagerContext
    {
    Converter getKeyToInternalConverter();

    Converter getValueToInternalConverter();

    Converter getValueFromInternalConverter();
    }
