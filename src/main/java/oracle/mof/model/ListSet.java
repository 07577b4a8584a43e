package oracle.mof.model;

import java.util.List;
import java.util.Set;

/**
 * A list that also follows the Set contract. Implementations must satisfy both.
 */
public interface ListSet<E> extends List<E>, Set<E> {
}// ListSet
