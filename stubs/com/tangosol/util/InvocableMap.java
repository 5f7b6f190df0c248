// Stand-in for the host library, with only the members this project calls.
package com.tangosol.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose entries an EntryProcessor works on.
 */
public interface InvocableMap
    {
    /**
     * An entry that an EntryProcessor reads and changes.
     */
    interface Entry
            extends Map.Entry
        {
        void setValue(Object oValue, boolean fSynthetic);

        void update(ValueUpdater updater, Object oValue);

        boolean isPresent();

        void remove(boolean fSynthetic);

        Object extract(ValueExtractor extractor);
        }

    /**
     * Processes entries.
     */
    interface EntryProcessor
        {
        Object process(Entry entry);

        /**
         * Process each entry, mapping its key to the result.
         */
        default Map processAll(Set setEntries)
            {
            Map mapResults = new HashMap();
            for (Object o : setEntries)
                {
                Entry entry = (Entry) o;
                mapResults.put(entry.getKey(), process(entry));
                }
            return mapResults;
            }
        }
    }
