package com.tangosol.coherence.transaction.exception;

/**
 * Thrown when a monotonic read waited too long for the version it requires.
 */
public class ReadTimedOutException
        extends RuntimeException
    {
    /**
     * cMillis is the wait. The message quotes both versions, e.g. "required version 7, actual
     * version 5".
     */
    public ReadTimedOutException(long cMillis, long lRequiredVersion, long lActualVersion)
        {
        super("Read timed out after " + cMillis + " ms: required version " + lRequiredVersion
              + ", actual version " + lActualVersion);
        }
    }
