package oracle.mof.model;

/**
 * A listener for transaction events.
 */
public interface TransactionListener {

    /**
     * A transaction has started on the facility.
     *
     * @param  event  the event associated with the transaction's start
     */
    void start(TransactionEvent event);

    /**
     * The current transaction has been rolled back and any changes
     * made during the transaction have been undone.
     *
     * @param  event  the event associated with the rollback
     */
    void rollback(TransactionEvent event);

    /**
     * The current transaction is going to be validated.
     *
     * @param  event  the event associated with the validation
     * @throws  ValidationException  if the transaction
     *   cannot be successfully validated
     */
    void validate(TransactionEvent event) throws ValidationException;

    /**
     * The changes made during the current transaction are being committed.
     *
     * @param  event  the event associated with the commit
     */
    void committing(TransactionEvent event);

    /**
     * The changes made during the current transaction have been committed.
     *
     * @param  event  the event associated with the commit
     */
    void committed(TransactionEvent event);

}
