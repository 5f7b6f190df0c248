package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.storage.Schema;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An Operation names the service, table, transaction and keys that a Message works on.
 */
public class Operation
    {
    public Operation(String sService)
        {
        m_sService = sService;
        }

    // ----- accessors -------------------------------------------------------------

    public String getServiceName()
        {
        return m_sService;
        }

    public String getTableName()
        {
        return m_sTable;
        }

    public void setTableName(String sTable)
        {
        m_sTable = sTable;
        }

    public long getXid()
        {
        // 0 until set. Transaction xids start at 1, so 0 means none was set.
        return m_lXid;
        }

    public void setXid(long lXid)
        {
        m_lXid = lXid;
        }

    /**
     * Return the keys, in the order they were added.
     */
    public Set<Object> getKeys()
        {
        return m_setKeys;
        }

    public void addKey(Object oKey)
        {
        // A repeated key is ignored: adding "alice" twice leaves one key, and isSingleKey is then
        // true.
        m_setKeys.add(oKey);
        }

    public boolean isAutoCommit()
        {
        return m_fAutoCommit;
        }

    public void setAutoCommit(boolean fAutoCommit)
        {
        m_fAutoCommit = fAutoCommit;
        }

    /**
     * Return true iff the operation has exactly one key.
     */
    public boolean isSingleKey()
        {
        // No keys is not single, so an empty auto-commit operation is not committed in
        // StorageInvoke.
        return m_setKeys.size() == 1;
        }

    /**
     * Return the Schema of the service.
     */
    public Schema getSchema()
        {
        // Looks the context up on every call and makes one if the service has none yet.
        return ServiceContext.getContext(m_sService).getSchema();
        }

    // ----- data members ----------------------------------------------------------

    private final String      m_sService;
    private final Set<Object> m_setKeys = new LinkedHashSet<>();
    private String  m_sTable;
    private long    m_lXid;
    /**
     * Auto-commit is false until set.
     */
    private boolean m_fAutoCommit;
    }
