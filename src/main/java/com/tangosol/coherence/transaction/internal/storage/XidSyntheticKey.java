/*
 * Ties a key to the id of the transaction that wrote it, so Storage can keep one value per key per
 * transaction.
 */
package com.tangosol.coherence.transaction.internal.storage;

/**
 * An XidSyntheticKey is the key of the value one transaction wrote.
 */
public class XidSyntheticKey
        extends SyntheticKey
    {
    public XidSyntheticKey(long lXid, Object oKey)
        {
        super(oKey);
        m_lXid = lXid;
        }

    public long getXid()
        {
        return m_lXid;
        }

    @Override
    public boolean equals(Object o)
        {
        // super.equals has already required the same class, so the cast cannot fail, and ids must
        // match too.
        return super.equals(o) && m_lXid == ((XidSyntheticKey) o).m_lXid;
        }

    @Override
    public int hashCode()
        {
        // The partition comes only from the key, so every transaction's value for a key lands in
        // the same partition.
        return 31 * super.hashCode() + Long.hashCode(m_lXid);
        }

    // ----- data members ----------------------------------------------------------

    private final long m_lXid;
    }
