package oracle.mof.model;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import oracle.mof.cmof.MetaModelManager;
import oracle.mof.util.ListenerList;

/**
 * Manages facility listeners and the transaction state of facilities.
 */

public class FacilityManager
{
    /**
     * Lock guarding the listeners and the transaction state.
     */
    private Lock m_lock = new ReentrantLock();

    /**
     * Flag set when a transaction is opened and cleared when it is closed.
     */
    private boolean m_transactionOpen;

    /**
     * The meta-model manager.
     */
    private MetaModelManager m_manager;

    /**
     * Listeners for facility events.
     */
    private ListenerList<FacilityListener> m_facilityListeners = new ListenerList<FacilityListener>();

    /**
     * m_lock guards both the listener list and the transaction flag.
     */
    public FacilityManager(MetaModelManager manager)
    {
        if (manager == null)
            throw new IllegalArgumentException("Missing manager");

        m_manager = manager;
    }


    protected void lock()
    {
        // The lock is a ReentrantLock, so a listener fired under it can add or remove listeners on
        // the same thread.
        m_lock.lock();
    }

    protected void unlock()
    {
        m_lock.unlock();
    }

    protected MetaModelManager getManager()
    {
        return m_manager;
    }


    //
    // Events.
    //

    public void addFacilityListener(FacilityListener listener)
    {
        lock();

        try
        {
            m_facilityListeners.addListener(listener);
        }

        finally
        {
            unlock();
        }
    }

    public void removeFacilityListener(FacilityListener listener)
    {
        lock();

        try
        {
            m_facilityListeners.removeListener(listener);
        }

        finally
        {
            unlock();
        }
    }

    protected void fireFacilityEvent(FacilityEvent event)
    {
        // Fire event to listeners.
        lock();

        try
        {
            // Listeners run with the lock held, so no other thread can change the listeners or the
            // transaction state until they finish.
            m_facilityListeners.fireQuiet(event);
        }

        finally
        {
            unlock();
        }
    }


    //
    // Transactions.
    //

    /**
     * Set the transaction state, failing if it is already in that state.
     */
    void setTransactionState(boolean open)
    {
        lock();

        try
        {
            // At most one transaction is open at a time. Opening twice, or closing when none is
            // open, throws IllegalStateException and leaves the flag unchanged.
            if (m_transactionOpen)
            {
                if (open)
                    throw new IllegalStateException("Transaction already open");
                else
                    m_transactionOpen = false;
            }
            else
            {
                if (!open)
                    throw new IllegalStateException("Transaction not open");
                else
                    m_transactionOpen = true;
            }
        }

        finally
        {
            unlock();
        }
    }
}
