package oracle.mof.model;

/**
 * A synchronization transaction on a provider facility.
 */
public class SynchronizationTransaction {

    private ProviderFacilityInternal m_internal;

    SynchronizationTransaction(ProviderFacilityInternal internal) {
        if (internal == null) {
            throw new IllegalArgumentException("Missing internal");
        }
        m_internal = internal;
    }

    /**
     * Commit the synchronization transaction.  When commit completes
     * the synchronization transaction ends.
     */
    public void commit() {
        // Moves the provider from RECEIVING_COMMIT to PUBLISHING_EVENTS, fires the queued events
        // and then returns it to READY.
        m_internal.commitSynchronizationTransaction();
    }

}
