package oracle.mof.generic;

import oracle.mof.model.FacilityObject;

public class ContainedValueAccessor extends MultiValueUnionAccessor
{
  public ContainedValueAccessor(ValueHandler handler)
  {
    super(handler);
  }

  /**
   * Ensure deletion of all contained objects.
   *
   * @param o trigger object
   */
  public void delete(GenericObject o)
  {
    // Iterates over a snapshot so that deletions which change the list do not disturb the loop.
    for( Object child : getInternalList(o).toArray() )
      getGenericClass().getInternal().getInternalObject((FacilityObject)child).delete();
  }

  /**
   * Called when the owned end has been added to the subset on the subsetting property, and marks the owned end as not a root
   * object.
   *
   * @param o trigger object in metamodel facility
   * @param value added value
   */
  public void addedToSubset(GenericObject o, Object value)
  {
    // The superclass runs first. The value is then contained, so it is no longer a root.
    super.addedToSubset(o, value);
    getGenericClass().getInternal().removeRoot((FacilityObject)value);
  }

  /**
   * A value taken off its container end becomes a root again.
   */
  public void removeEnd(GenericObject o, Object value)
  {
    super.removeEnd(o, value);
    getGenericClass().getInternal().addRoot((FacilityObject)value);
  }
}
