/*
 * A generic model for the plain facility level whose getRoots always returns an empty set, using
 * the metamodels supplied by its creator.
 */
package oracle.mof.generic;

import java.util.Collection;
import java.util.Collections;

import oracle.mof.cmof.CMOFPackage;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityModel;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;

public class GenericFacilityModel extends GenericModel<Facility, FacilityObject> implements FacilityModel
{

  public GenericFacilityModel(Internal<Facility, FacilityObject> internal,
                              Collection<CMOFPackage> metamodels)
  {
    super(internal, metamodels);
  }

  public Collection<FacilityObject> getRoots()
  {
    return Collections.emptySet();
  }

}
