/*
 * Types a collection as both an ordered List and a duplicate-free Set.
 */
package oracle.mof.model;

import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

public interface ListSet<E> extends List<E>, Set<E> {
    /**
     * Both parents define spliterator, so one override is needed; it reports ORDERED and DISTINCT.
     */
    @Override
    default Spliterator<E> spliterator() {
        return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.DISTINCT);
    }
}// ListSet
