package oracle.mof.model;

/**
 * A set-valued attribute value in a transaction facility.
 */
public class TransactionSet extends TransactionList implements ListSet<Object> {

    /**
     * Adds only the ListSet marker to a transaction list, so instanceof ListSet tells set-valued
     * values apart from lists.
     */
    TransactionSet(ModelList list) {
        super(list);
    }

}
