/*
 * Holds a service name and a table name as given, with no checks; LockManager and Storage key
 * their entries by the table name alone.
 */
package com.tangosol.coherence.transaction.internal.storage;

/**
 * TableInfo names a table of a service.
 */
public class TableInfo
    {
    public TableInfo(String sService, String sTable)
        {
        m_sService = sService;
        m_sTable   = sTable;
        }

    public String getServiceName()
        {
        return m_sService;
        }

    public String getTableName()
        {
        return m_sTable;
        }

    // ----- data members ----------------------------------------------------------

    private final String m_sService;
    private final String m_sTable;
    }
