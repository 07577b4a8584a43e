/*
 * Stand-in for the host IDE's oracle.javatools.util.Maps, which no registry serves.
 * Only the members this library calls; commons-collections4's ReferenceMap does the work.
 */
package oracle.javatools.util;

import org.apache.commons.collections4.map.ReferenceMap;

/**
 * Map implementations.
 */
public final class Maps
{
  private Maps()
  {
  }

  /**
   * A map with strong keys and softly held values: an entry goes once the collector clears its
   * value.
   */
  public static class SoftHashMap<K, V> extends ReferenceMap<K, V>
  {
    public SoftHashMap()
    {
      super(ReferenceStrength.HARD, ReferenceStrength.SOFT);
    }
  }
}
