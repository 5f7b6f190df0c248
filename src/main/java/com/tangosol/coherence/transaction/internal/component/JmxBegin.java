package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.util.Base;

/**
 * JmxBegin is a Component that keeps track of statistics on a per JSR107
 * basis, rather then merely to the table as a whole. Additionally, the
 * JSR107 spec is slightly different on how statics must be maintained
 * resulting in additional requirements such as the elapsed time for
 * all operations.
 */
public class JmxBegin
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        // all statistics for JSR107 must also capture execution time and as a
        // result, begin time is placed at the top
        msg.bind(BEGIN_TIME, Base.makeLong(System.currentTimeMillis()));
        // JmxPutEnd removes this binding and unboxes it. If JmxPutEnd runs without this component
        // before it, the missing binding fails there.
        return msg;
        }

    // ----- constants -------------------------------------------------------------

    /**
     * A binding name for the JMX begin time.
     */
    public static final String BEGIN_TIME = "jmx-begin";
    }
