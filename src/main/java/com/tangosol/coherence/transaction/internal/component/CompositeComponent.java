package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A CompositeComponent is used to combine several sequential components into a single component.
 *
 * <p>
 * A "CompositeComponent" invokes each of its composed Components
 * until either an error condition is detected, or the entire sequence is completed. If an error condition is detected,
 * then flow is transfered to the "error" Component.
 */
public class CompositeComponent
        implements Component
    {

    /**
     * Create a new CompositeComponent instance using the specified set of Components
     *
     * @param components - the set of components that constitute the underlying processing behavior
     */
    public CompositeComponent(Component... components)
        {
        // Arrays.asList keeps the argument order, and that is the order of invocation. The list is
        // fixed-size.
        m_listComponents = Arrays.asList(components);
        }

    // ----- Component interface ---------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Message invoke(Message msg)
        {
        // The context must be a Set. Each element runs through the whole chain alone, with a
        // singleton context. An empty set invokes nothing and returns msg unchanged.
        Set setEntries = (Set) msg.getContext();

        // process each entry individually, restoring the original context afterwards
        for (Object oEntry : setEntries)
            {
            Set setSingleEntry = Collections.singleton(oEntry);
            msg.setContext(setSingleEntry);

            try
                {
                // Invoke the composite components in the order they were defined
                for (Component component : m_listComponents)
                    {
                    // A component may return a different Message. Later components and the finally
                    // block use the returned one.
                    msg = component.invoke(msg);

                    // if we have an error, then don't continue processing the list, simply stop and jump to
                    // the error handler.
                    if (msg.getResults().hasError())
                        {
                        // The first error stops processing of the remaining entries as well. The
                        // error component runs before the finally block, so it sees the singleton
                        // context. setErrorComponent must have been called, or this throws
                        // NullPointerException.
                        return m_errorComponent.invoke(msg);
                        }
                    }
                }
            catch (RuntimeException e)
                {
                // install the exception into the current results object and hand over to the error handler
                msg.getResults().setException(e);
                return m_errorComponent.invoke(msg);
                }
            finally
                {
                // This restores the full set on every exit, including error returns, so the caller
                // sees the original context.
                msg.setContext(setEntries);
                }
            }

        return msg;
        }

    // ----- Inner methods ---------------------------------------------------------

    /**
     * Set the Component that will be used if any errors occur during invocation of the assembly
     *
     * @param errorHandler the Component that is to handle errors that occur during the invocation of this CompositeComponent
     */
    public void setErrorComponent(Component errorHandler)
        {
        m_errorComponent = errorHandler;
        }

    // ----- Data Members ----------------------------------------------------------

    /**
     * The set of Components that comprise the composite Component processing.
     */
    private List<Component> m_listComponents;

    /**
     * The Component to dispatch should an error occur.
     */
    private Component m_errorComponent;
    }
