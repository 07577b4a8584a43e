package oracle.mof.model;

/**
 * This class describes changes in a {@link Transaction}.
 */
public class TransactionEvent
    extends ModelEvent<TransactionEventKind,Transaction,TransactionListener>
{

    /**
     * Create a TransactionEvent instance.
     *
     * @param  kind  one of the TransactionEventKind constants
     * @param  transaction  the transaction associated with the event
     */
    public TransactionEvent(TransactionEventKind kind, Transaction transaction) {
        // The transaction is the event source; the kind selects which listener method is called.
        super(kind, transaction);
    }

}
