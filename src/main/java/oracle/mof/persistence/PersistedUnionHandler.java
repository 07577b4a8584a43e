package oracle.mof.persistence;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.generic.GenericObject;
import oracle.mof.generic.ValueState;

/**
 * A {@link PersistedValueHandler} for a derived union property in a {@link PersistedObject}.
 */
public class PersistedUnionHandler extends PersistedValueHandler
{
  // ---------------------------------------------------------------------
  // constructors/destructor/initializers

  /**
   * Constructs a value handler.
   * @param property the {@link CMOFProperty} that this instance handles values for
   */
  public PersistedUnionHandler(CMOFProperty property)
  {
    super(property);
  }

  // ---------------------------------------------------------------------
  // overridden ValueHandler methods

  /**
   * @see ValueHandler#commitValues(GenericObject, Object)
   */
  public void commitValues(GenericObject o, Object values)
  {
    // no-op
  }

  /**
   * @see ValueHandler#getBaseValues(GenericObject)
   */
  public Object getBaseValues(GenericObject o)
  {
    // Union values are never read from storage; they are always reported as unresolved.
    // commitValues writes nothing for the same reason.
    return ValueState.UNRESOLVED;
  }
  
  /**
   * @see ValueHandler#resolveValue(java.lang.Object)
   */
  public Object resolveValue(Object baseValue)
  {
    // Base and resolved values are the same object in both directions.
    return baseValue;
  }

  /**
   * @see ValueHandler#baseValue(java.lang.Object)
   */
  public Object baseValue(Object value)
  {
    return value;
  }
}
