/*
 * Stand-in for the host IDE's oracle.javatools.util.ArraySortedSet, which no registry serves.
 * Only the members this library calls; java.util.TreeSet does the work.
 */
package oracle.javatools.util;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * A sorted set: elements that compare equal are kept once, iteration is ascending.
 */
public class ArraySortedSet<E> extends TreeSet<E>
{
  public ArraySortedSet()
  {
  }

  /**
   * The capacity is only a hint; a tree needs none.
   */
  public ArraySortedSet(int capacity)
  {
  }

  public ArraySortedSet(Comparator<? super E> comparator)
  {
    super(comparator);
  }
}
