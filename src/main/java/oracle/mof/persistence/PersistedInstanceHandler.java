/*
 * Stores a reference to another facility object as that object's UUID string, and resolves it back
 * by looking up the UUID through the class's internal accessor.
 */
package oracle.mof.persistence;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.FacilityObject;

public class PersistedInstanceHandler extends PersistedValueHandler
{
  public PersistedInstanceHandler(CMOFProperty property)
  {
    super(property);
  }

  public Object resolveValue(Object baseValue)
  {
    return m_class.getInternal().findObject((String) baseValue, true);
  }

  public Object baseValue(Object value)
  {
    return m_class.getInternal().getInternalObject(
      (FacilityObject) value).get(MOFObject.UUID).toString();
  }
}
