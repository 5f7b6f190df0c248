package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Endpoint;
import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Results;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.operation.InvokeOperation;
import com.tangosol.coherence.transaction.internal.operation.InvokeUpdateOperation;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.operation.UpdateOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.io.Serializer;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.ValueUpdater;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Component} implementation that processes an "invoke" Operation.
 */
public abstract class AbstractStorageInvoke
        implements Component
    {
    // ----- AbstractStorageInvoke interface ---------------------------------------

    /**
    * {@inheritDoc}
    */
    public Message invoke(Message msg)
        {
        // The message must carry an InvokeOperation, or this cast throws ClassCastException.
        InvokeOperation op = (InvokeOperation) msg.getOperation();
        Results         results = msg.getResults();

        // Every entry supplied by the subclass must be an EntryProxy, because the write loop below
        // casts each one.
        Set setEntries = obtainEntrySet(msg);

        // Establish the write version to use for writes originating from the EntryProcessor
        Long                  version  = (Long) msg.getBinding("write-version");
        // The write version from "write-version" is put on the member state before the processor
        // runs, so it is in place for any writes the processor dispatches through setValue.
        LocalMemberState      memberState = LocalMemberState.getMemberState(op.getServiceName());
        memberState.setCurrentWriteVersion(version);

        // first invoke the entry processor
        InvocableMap.EntryProcessor processor = op.getEntryProcessor();
        // A single entry goes through process() rather than processAll(). An empty set runs no
        // processor at all and leaves the results unchanged.
        if (setEntries.size() == 1)
            {
            InvocableMap.Entry entry = (InvocableMap.Entry) setEntries.iterator().next();

            results.put(entry.getKey(), processor.process(entry));
            }
        else if (setEntries.size() > 1)
            {
            results.putAll(processor.processAll(setEntries));
            }

        // now store any data that was written
        for (Object oEntry : setEntries)
            {
            // Only entries written through the proxy with a changed value are recorded as invoke
            // data. Entries that were only read add nothing.
            EntryProxy entry = (EntryProxy) oEntry;
            if (entry.isUpdated())
                {
                results.addInvokeData(entry.getKey(), entry.getValue());
                }
            }

        return msg;
        }

    /**
     * Obtain a {@link Set} of entries for the specified message;
     *
     * @param msg the message whose Operation is to be processed
     *
     * @return the set of entries to be processed
     */
    protected abstract Set obtainEntrySet(Message msg);
    /**
     * Factory method to create new EntryProxy instances.
     *
     * @see AbstractStorageInvoke.EntryProxy
     */
    protected EntryProxy createEntryProxy(Map.Entry entry,
                                         InvocableMap.Entry valueEntry,
                                         Object oValue,
                                         Serializer serializer,
                                         BackingMapManagerContext context,
                                         boolean fPresent,
                                         Message msg)
        {
        // Subclasses may override this to supply their own EntryProxy subclass.
        return new EntryProxy(entry, valueEntry, oValue, serializer, context, fPresent, msg);
        }

    // ----- inner class: EntryProxy -------------------------------------------------

    /**
     * EntryProxy implements a {@link com.tangosol.util.BinaryEntry} to allow {@link com.tangosol.util.InvocableMap.EntryProcessor} to be
     * used within the Coherence*TX system.
     */
    protected class EntryProxy
            implements BinaryEntry
        {
        /**
         * Decorate the Map.Entry entry with tx specific information. In particular, a specific TransactionValueContainer.
         *
         * @param entry the map entry being decorated
         * @param oValue the initial transaction value (if the transaction already touched the key)
         * @param fPresent the initial present state of the map. This value may adjusted over time,
         *                 depending on the activity of the {@link com.tangosol.util.InvocableMap.EntryProcessor}
         * @param msg the message whose Operation is being processed
         */
        EntryProxy(Map.Entry entry, InvocableMap.Entry valueEntry, Object oValue,  Serializer serializer, BackingMapManagerContext context, boolean fPresent, Message msg)
            {
            m_oValue     = oValue;
            m_entry      = entry;
            m_valueEntry = valueEntry;
            m_fPresent   = fPresent;
            m_msg        = msg;
            m_serializer = serializer;
            m_context    = context;
            // The binary key is converted once, here, so the context must not be null.
            m_binaryKey  = (Binary)m_context.getKeyToInternalConverter().convert(m_entry.getKey());
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Object getKey()
            {
            return m_entry.getKey();
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Object getValue()
            {
            return m_oValue;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Object setValue(Object oValue)
            {
            // Returns the proxy's previous value. When a value entry is present, that value is not
            // changed by the write.
            Object oldValue = m_oValue;
            setValue(oValue, false);
            return oldValue;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public void setValue(final Object  oValue, boolean fSynthetic)
            {
            // With a value entry, the write is fully delegated to it. This proxy's value, present
            // flag and updated flag stay as they are.
            if (m_valueEntry != null)
                {
                m_valueEntry.setValue(oValue, fSynthetic);
                }
            else
                {
                // The write is dispatched to "storage.write" before local state changes, so if
                // dispatch throws, the proxy keeps its old value.
                dispatchWrite(oValue);

                // oValue must not be null on this path, since equals is called on it; remove
                // passes Storage.NIL instead, after which the entry is absent with a null value.
                // Once set, the updated flag stays true, and writing an equal value does not set it.
                m_fUpdated = m_fUpdated || !oValue.equals(m_oValue);
                m_fPresent = oValue != Storage.NIL;
                m_oValue   = m_fPresent ? oValue : null;
                }
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public void update(ValueUpdater updater, Object oValue)
            {
            Object oTarget = m_oValue;

            // The updater mutates the current value object in place, and the same object is
            // written back. The equals check in setValue therefore cannot see the change, so the
            // flag is forced below.
            updater.update(oTarget, oValue);

            // call set value to make sure that m_oValue is updated.
            setValue(oTarget, false);
            m_fUpdated = true;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public boolean isPresent()
            {
            return m_fPresent;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public void remove(boolean fSynthetic)
            {
            // Removal is a write of the Storage.NIL marker through the same dispatch path as any
            // other write.
            setValue(Storage.NIL, fSynthetic);
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Object extract(ValueExtractor valueExtractor)
            {
            // Extraction sees the proxy's current value, including writes made earlier by this
            // processor.
            return valueExtractor.extract(m_oValue);
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Binary getBinaryKey()
            {
            return m_binaryKey;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Binary getBinaryValue()
            {
            // The binary form is converted again from the current value on every call and is not
            // cached.
            return (Binary) getContext().getValueToInternalConverter().convert(m_oValue);
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public Serializer getSerializer()
            {
            return m_serializer;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public BackingMapManagerContext getContext()
            {
            return m_context;
            }

        /**
        * {@inheritDoc}
        */
        @Override
        public void updateBinaryValue(Binary binary)
            {
            // A null binary means removal. Otherwise the value is converted back to object form
            // and written through setValue.
            if (binary == null)
                {
                remove(false);
                }
            else
                {
                setValue(getContext().getValueFromInternalConverter().convert(binary));
                }
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public Object getOriginalValue()
            {
            throw new UnsupportedOperationException();
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public Binary getOriginalBinaryValue()
            {
            throw new UnsupportedOperationException();
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public ObservableMap getBackingMap()
            {
            throw new UnsupportedOperationException();
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public BackingMapContext getBackingMapContext()
            {
            // Callers get null here rather than an exception.
            return null;
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public void expire(long cMillis)
            {
            throw new UnsupportedOperationException();
            }

        /**
        * This is not supported in coherence*tx
        */
        @Override
        public boolean isReadOnly()
            {
            return false;
            }

        /**
         * Return true if and only if the entry has been updated.
         *
         * @return true iff the entry has been updated.
         */
        public boolean isUpdated()
            {
            return m_fUpdated;
            }

        /**
         * Dispatch a new write operation using the EndPoint named storage.write.
         *
         * @param oValue  the value to store on write.
         *
         * @return  the message after dispatching.
         */
        private Message dispatchWrite(Object oValue)
            {
            // Builds a single-key update for the same service, table and xid. The results object
            // is shared with the invoke message, so write results and errors land in the same
            // Results. The bindings are copied so the write also sees "write-version".
            Operation op        = m_msg.getOperation();
            String    sService  = op.getServiceName();
            UpdateOperation updateOp = new InvokeUpdateOperation(sService);
            updateOp.setTableName(op.getTableName());
            updateOp.addKey(m_entry.getKey());
            updateOp.setValue(oValue);
            updateOp.setXid(op.getXid());

            Message msg = new Message();
            msg.setOperation(updateOp);
            msg.setContext(Collections.singleton(m_entry));
            msg.setResults(m_msg.getResults());
            msg.addBindings(m_msg.getBindings());
            ServiceContext context = ServiceContext.getContext(sService);
            Endpoint ep = context.getCompositionManager().getEndpoint("storage.write");
            return ep.dispatch(msg);
            }

        // ----- data members --------------------------------------------------------

        private boolean m_fUpdated = false;
        private final Map.Entry m_entry;
        private final InvocableMap.Entry m_valueEntry;
        /**
         * This is the transactional view of the value. It starts from the value passed in, not
         * from m_entry.
         */
        private Object  m_oValue;
        private boolean m_fPresent;
        private Message m_msg;
        private final  Serializer                  m_serializer;
        private final  BackingMapManagerContext m_context;

        private final  Binary                m_binaryKey;
        }
    }
