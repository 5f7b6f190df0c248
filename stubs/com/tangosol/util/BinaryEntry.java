// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

import com.tangosol.io.Serializer;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;

/**
 * An entry that also offers its key and value in binary form.
 */
public interface BinaryEntry
        extends InvocableMap.Entry
    {
    Binary getBinaryKey();

    Binary getBinaryValue();

    Serializer getSerializer();

    BackingMapManagerContext getContext();

    void updateBinaryValue(Binary binary);

    Object getOriginalValue();

    Binary getOriginalBinaryValue();

    ObservableMap getBackingMap();

    BackingMapContext getBackingMapContext();

    void expire(long cMillis);

    boolean isReadOnly();
    }
