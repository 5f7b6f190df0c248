package com.tangosol.coherence.transaction.internal;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Results of an Operation: each key mapped to what the EntryProcessor returned, with the data
 * the operation read and wrote, and the exception it met, if any.
 */
public class Results
        extends HashMap<Object, Object>
    {
    // ----- invoke and client data ------------------------------------------------

    public void addInvokeData(Object oKey, Object oValue)
        {
        // Invoke data is kept apart from the key-to-result entries of the map itself.
        m_mapInvokeData.put(oKey, oValue);
        }

    public Map<Object, Object> getInvokeData()
        {
        return m_mapInvokeData;
        }

    public void addClientData(Object oKey, Object oValue)
        {
        m_mapClientData.put(oKey, oValue);
        }

    public Map<Object, Object> getClientData()
        {
        return m_mapClientData;
        }

    // ----- mutations -------------------------------------------------------------

    /**
     * Record that the key of the table was written.
     */
    public void addMutation(String sTable, Object oKey)
        {
        // Set.of rejects null, so a null key throws NullPointerException.
        addKeys(m_mapMutations, sTable, Set.of(oKey));
        }

    /**
     * Add the keys written to the mutations of the transaction's session.
     */
    public void applyToSession(Transaction tx)
        {
        // Keys merge into what earlier invokes recorded; a key written twice appears once.
        Map<String, Set<Object>> mapSession = tx.getSession().getMutations();
        m_mapMutations.forEach((sTable, setKeys) -> addKeys(mapSession, sTable, setKeys));
        }

    private static void addKeys(Map<String, Set<Object>> map, String sTable, Set<Object> setKeys)
        {
        // A LinkedHashSet keeps first-write order, so commit and rollback visit a table's keys in
        // the order they were written.
        map.computeIfAbsent(sTable, s -> new LinkedHashSet<>()).addAll(setKeys);
        }

    // ----- error -----------------------------------------------------------------

    public Exception getException()
        {
        return m_exception;
        }

    public void setException(Exception exception)
        {
        // Only one exception is kept: a later one replaces an earlier one, and null clears it.
        m_exception = exception;
        }

    public boolean hasError()
        {
        return m_exception != null;
        }

    // ----- data members ----------------------------------------------------------

    private final Map<Object, Object>      m_mapInvokeData = new HashMap<>();
    private final Map<Object, Object>      m_mapClientData = new HashMap<>();
    private final Map<String, Set<Object>> m_mapMutations  = new HashMap<>();
    private Exception m_exception;
    }
