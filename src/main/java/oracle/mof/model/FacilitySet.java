/*
 * A read-only facility list marked as a ListSet, with all behaviour inherited from FacilityList.
 */
package oracle.mof.model;

/**
 * A generic set.
 */

public class FacilitySet extends FacilityList implements ListSet<Object>
{
    FacilitySet(ModelList list)
    {
        super(list);
    }
}
