package oracle.mof.persistence;

import java.util.Arrays;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.generic.GenericObject;
import oracle.mof.generic.ValueHandler;
import oracle.mof.storage.ObjectStorageContext;

/**
 * A {@link ValueHandler} for a property in a {@link PersistedObject}.
 */
public abstract class PersistedValueHandler extends ValueHandler
{
  // ---------------------------------------------------------------------
  // constructors/destructor/initializers

  /**
   * Constructs a value handler.
   * @param property the {@link CMOFProperty} that this instance handles values for
   */
  public PersistedValueHandler(CMOFProperty property)
  {
    super(property);
  }

  // ---------------------------------------------------------------------
  // overridden ValueHandler methods

  /**
   * @param o the GenericObject to be modified.
   * @param value the new value to be associated with the specified property
   * @see ValueHandler#checkValid(GenericObject, Object)
   */
  public void checkValid(GenericObject o, Object value)
  {
    // no-op
  }

  /**
   * @see ValueHandler#checkOppositeValid(GenericObject, Object)
   */
  public void checkOppositeValid(GenericObject o, Object value)
  {
    // no-op
  }
  
  /**
   * @see ValueHandler#getBaseValues(GenericObject)
   */
  public Object getBaseValues(GenericObject o)
  {
    PersistedObject po = (PersistedObject) o;
    ObjectStorageContext osc = po.getContext();
    // An object without a storage context has no stored value.
    if (osc == null)
      return null;
    Object values = osc.get(m_property);
    // String arrays are adapted to the property's multiplicity. For example, {"a","b"} gives "a"
    // when the upper bound is 1, and an empty array gives null. Otherwise the result is a
    // fixed-size list backed by the array.
    if (values instanceof String[])
    {
      String[] svalues = (String[])values;
      if (m_property.getUpper() == 1)
        return svalues.length > 0 ? svalues[0] : null;
      else
        return Arrays.asList(svalues);
    }
    return values;
  }

  /**
   * @see ValueHandler#commitValues(GenericObject, Object)
   */
  public void commitValues(GenericObject o, Object values)
  {
    // Properties owned by an association and derived properties are never written to storage.
    if (m_property.getOwningAssociation() == null && !m_property.isDerived())
    {
      commitPersistedValues((PersistedObject) o, values);
    }
  }
  
  /**
   * Commits the new values of this property to the storage context
   * of the object.
   * @param o the PersistedObject
   * @param values the new values
   */  
  protected void commitPersistedValues(PersistedObject o, Object values)
  {
    ObjectStorageContext osc = o.getContext();
    // Requires that the object already has a storage context.
    osc.set(m_property, values);
  }

  /**
   * @see ValueHandler#addOpposite(GenericObject, Object)
   */
  public void addOpposite(GenericObject o, Object value)
  {
    // no-op
  }
  
  /**
   * @see ValueHandler#removeOpposite(GenericObject, Object)
   */
  public void removeOpposite(GenericObject o, Object oldValue)
  {
    // no-op
  }  
}
