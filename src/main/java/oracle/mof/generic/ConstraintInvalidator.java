/*
 * Base for objects that mark constraints invalid when a watched property changes. init must run
 * first to store the accessor. invalidate then passes the constraint, constrained object, trigger
 * object and trigger property to the constraint processor reached through that accessor's class.
 */
package oracle.mof.generic;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.model.FacilityObject;

public abstract class ConstraintInvalidator
{
  private PropertyAccessor m_accessor;

  public ConstraintInvalidator()
  {
  }

  protected void initTag(CMOFTag tag)
  {
  }

  /**
   * A null accessor is rejected here because invalidate dereferences it.
   */
  protected boolean init(PropertyAccessor accessor)
  {
    if( accessor == null )
      throw new IllegalArgumentException("Missing accessor");
    m_accessor = accessor;
    return true;
  }
  
  protected PropertyAccessor getAccessor()
  {
    return m_accessor;
  }

  protected void invalidate(Object  constraint, FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
  {
    m_accessor.getGenericClass().getInternal().getConstraintProcessor().invalidate(constraint, constrainedObject, triggerObject, triggerProperty);
  }

  /**
   * Mark the constrained object of the given constraint as invalid.
   *
   * @param object trigger object in metamodel facility
   */
  protected abstract void invalidate(GenericObject object);
}
