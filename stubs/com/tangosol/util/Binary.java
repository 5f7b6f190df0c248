// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable sequence of bytes.
 */
public final class Binary
        implements Serializable
    {
    public Binary(byte[] ab)
        {
        m_ab = ab.clone();
        }

    public byte[] toByteArray()
        {
        return m_ab.clone();
        }

    @Override
    public boolean equals(Object o)
        {
        return o instanceof Binary && Arrays.equals(m_ab, ((Binary) o).m_ab);
        }

    @Override
    public int hashCode()
        {
        return Arrays.hashCode(m_ab);
        }

    private final byte[] m_ab;
    }
