/*
 * Wraps a client key so that equality and hashing follow the wrapped key, null included, and
 * places it in one of 257 partitions by that hash.
 */
package com.tangosol.coherence.transaction.internal.storage;

import java.util.Objects;

/**
 * A SyntheticKey wraps a key and knows its partition.
 */
public class SyntheticKey
    {
    public SyntheticKey(Object oKey)
        {
        m_oKey = oKey;
        }

    public Object getKey()
        {
        return m_oKey;
        }

    public int getPartition()
        {
        // floorMod keeps the result in 0..256 even when the hash is negative; for example, a hash
        // of -1 gives 256.
        return Math.floorMod(Objects.hashCode(m_oKey), PARTITION_COUNT);
        }

    @Override
    public boolean equals(Object o)
        {
        // The exact class test means a plain key never equals an XidSyntheticKey for the same key.
        return o != null && o.getClass() == getClass() && Objects.equals(m_oKey, ((SyntheticKey) o).m_oKey);
        }

    @Override
    public int hashCode()
        {
        return Objects.hashCode(m_oKey);
        }

    // ----- constants and data members --------------------------------------------

    /**
     * The number of partitions.
     */
    public static final int PARTITION_COUNT = 257;

    private final Object m_oKey;
    }
