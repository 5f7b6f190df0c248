// Stand-in for the host library, with only the members this project calls.
package com.tangosol.net;

/**
 * Logging.
 */
public class CacheFactory
    {
    /**
     * Write the message and its level to stderr.
     */
    public static void log(String sMessage, int nLevel)
        {
        // Prints every level; Coherence's own log drops messages above its configured level.
        System.err.println("[" + nLevel + "] " + sMessage);
        }
    }
