/*
 * Holds the state that a chain of Components passes along: the Operation, the Results that collect
 * outcomes, an untyped context, and a map of named bindings. The bindings let an earlier Component
 * hand values such as versions to a later one.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.operation.Operation;

import java.util.HashMap;
import java.util.Map;

/**
 * A Message carries an Operation, its Results, a context and named bindings through the Components.
 */
public class Message
    {
    // ----- accessors -------------------------------------------------------------

    public Operation getOperation()
        {
        return m_operation;
        }

    public void setOperation(Operation operation)
        {
        m_operation = operation;
        }

    public Results getResults()
        {
        return m_results;
        }

    public void setResults(Results results)
        {
        m_results = results;
        }

    public Object getContext()
        {
        return m_oContext;
        }

    public void setContext(Object oContext)
        {
        m_oContext = oContext;
        }

    // ----- bindings --------------------------------------------------------------

    public void bind(String sName, Object oValue)
        {
        // A second bind under the same name replaces the earlier value.
        m_mapBindings.put(sName, oValue);
        }

    public Object getBinding(String sName)
        {
        // Returns null both for an unbound name and for a name bound to null.
        return m_mapBindings.get(sName);
        }

    public Object removeBinding(String sName)
        {
        return m_mapBindings.remove(sName);
        }

    public Map<String, Object> getBindings()
        {
        // The live map is returned, not a copy, so changes made through it affect this message.
        return m_mapBindings;
        }

    public void addBindings(Map<String, Object> mapBindings)
        {
        // Incoming entries overwrite bindings that have the same name.
        m_mapBindings.putAll(mapBindings);
        }

    // ----- data members ----------------------------------------------------------

    private Operation m_operation;
    private Results   m_results;
    /**
     * The context type depends on the flow: invoke, commit and rollback flows carry the
     * Transaction, while StorageWrite reads it as a Set of entries.
     */
    private Object    m_oContext;
    private final Map<String, Object> m_mapBindings = new HashMap<>();
    }
