package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.io.Serializer;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Storage of a service: per table, the value each transaction wrote, kept in binary form,
 * and a record of the locks those writes hold. Objects and their binary form convert by Java
 * serialization.
 */
public class Storage
        implements BackingMapManagerContext, Serializer
    {
    // ----- BackingMapManagerContext interface ------------------------------------

    @Override
    public Converter getKeyToInternalConverter()
        {
        // Keys and values both use Java serialization, so a key's internal form is its serialized
        // bytes.
        return Storage::toBinary;
        }

    @Override
    public Converter getValueToInternalConverter()
        {
        return Storage::toBinary;
        }

    @Override
    public Converter getValueFromInternalConverter()
        {
        // A null internal value converts to null.
        return Storage::fromBinary;
        }

    // ----- Storage methods -------------------------------------------------------

    /**
     * Store the value the transaction wrote to the key, and record the lock the write holds.
     */
    public void write(TableInfo tableInfo, XidSyntheticKey xidKey, Object oValue)
        {
        // The cast holds because toBinary gives a Binary for any non-null value. A null value
        // gives null, which ConcurrentHashMap.put rejects with a NullPointerException, so a
        // removal writes NIL instead.
        getTable(tableInfo).put(xidKey, (Binary) toBinary(oValue));
        // Recorded after the value is stored. The entry pairs table name and key, so one xid key
        // in two tables gives two entries.
        m_setLocks.add(List.of(tableInfo.getTableName(), xidKey));
        }

    /**
     * Return the value the transaction wrote to the key, or null.
     */
    public Object read(TableInfo tableInfo, XidSyntheticKey xidKey)
        {
        // A key never written gives null from the table, and fromBinary passes null through.
        return fromBinary(getTable(tableInfo).get(xidKey));
        }

    public void removeLock(TableInfo tableInfo, XidSyntheticKey xidKey)
        {
        m_setLocks.remove(List.of(tableInfo.getTableName(), xidKey));
        }

    private Map<XidSyntheticKey, Binary> getTable(TableInfo tableInfo)
        {
        // Reads make a missing table too, so an empty table is always there after the first call.
        return m_mapTables.computeIfAbsent(tableInfo.getTableName(), s -> new ConcurrentHashMap<>());
        }

    private static Object toBinary(Object o)
        {
        if (o == null)
            {
            return null;
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, which flushes its buffered bytes into out.
        try (ObjectOutputStream stream = new ObjectOutputStream(out))
            {
            stream.writeObject(o);
            }
        catch (IOException e)
            {
            // A value that is not Serializable fails here, since NotSerializableException is an
            // IOException.
            throw new UncheckedIOException(e);
            }
        return new Binary(out.toByteArray());
        }

    private static Object fromBinary(Object o)
        {
        if (o == null)
            {
            return null;
            }
        // Each call builds a new object, so a caller changing the result leaves the stored bytes
        // as they were.
        try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(((Binary) o).toByteArray())))
            {
            return stream.readObject();
            }
        catch (IOException | ClassNotFoundException e)
            {
            // Corrupt bytes, or a class not present on this side, become an IllegalStateException.
            throw new IllegalStateException(e);
            }
        }

    // ----- constants and data members --------------------------------------------

    /**
     * What a removal writes: a marker that no real value equals.
     */
    public static final Object NIL = Nil.NIL;

    /**
     * An enum constant keeps its identity through Java serialization, so NIL read back by
     * fromBinary is the same object and compares with ==.
     */
    private enum Nil
        {
        NIL
        }

    private final Map<String, Map<XidSyntheticKey, Binary>> m_mapTables = new ConcurrentHashMap<>();
    private final Set<List<Object>> m_setLocks = ConcurrentHashMap.newKeySet();
    }
