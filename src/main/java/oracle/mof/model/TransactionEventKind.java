package oracle.mof.model;

import oracle.mof.util.EventKind;

/**
 * Each constant dispatches to the matching TransactionListener method. Only VALIDATE may throw
 * ValidationException, so a listener can reject a transaction during validation.
 */
public enum TransactionEventKind implements EventKind<TransactionListener,TransactionEvent> {

    /**
     * A transaction has started on the facility.
     */
    START {
        @Override
        public void fire(TransactionListener listener, TransactionEvent event) {
            listener.start(event);
        }
    },
    
    /**
     * The current transaction has been rolled back and any changes
     * made during the transaction have been undone.
     */
    ROLLBACK {
        @Override
        public void fire(TransactionListener listener, TransactionEvent event) {
            listener.rollback(event);
        }
    },

    /**
     * The current transaction is going to be validated.
     */
    VALIDATE {
        @Override
        public void fire(TransactionListener listener, TransactionEvent event)
            throws ValidationException
        {
            listener.validate(event);
        }
    },

    /**
     * The changes made during the current transaction are being committed.
     */
    COMMITTING {
        @Override
        public void fire(TransactionListener listener, TransactionEvent event) {
            listener.committing(event);
        }
    },

    /**
     * The changes made during the current transaction have been committed.
     */
    COMMITTED {
        @Override
        public void fire(TransactionListener listener, TransactionEvent event) {
            listener.committed(event);
        }
    }
}
