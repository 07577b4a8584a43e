/*
 * Generic object for derived values: it reports itself as derived and refuses writes, with both
 * set overloads, by property and by property constant, throwing ReadOnlyException, while reading
 * is left to the inherited code.
 */
package oracle.mof.generic;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ReadOnlyException;

public class DerivedObject<F extends Facility, O extends FacilityObject> extends GenericObject<F, O>
{
  public DerivedObject(GenericClass type)
  {
    super(type);
  }

  public void set(CMOFProperty attribute, Object value)
  {
    throw new ReadOnlyException();
  }

  public void set(PropertyConstant attribute, Object value)
  {
    throw new ReadOnlyException();
  }
  
  public boolean isDerived()
  {
    return true;
  }
}
