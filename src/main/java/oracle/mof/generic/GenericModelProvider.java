/*
 * Creates each facility model as a GenericFacilityModel over all metamodels that the given
 * Internal's metamodel manager reports.
 */
package oracle.mof.generic;

import oracle.mof.model.Facility;
import oracle.mof.model.FacilityModel;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.ModelProvider;

public class GenericModelProvider implements ModelProvider
{

  public FacilityModel createFacilityModel(Internal<Facility, FacilityObject> internal)
  {
    return new GenericFacilityModel(internal, internal.getMetaModelManager().getMetaModels());
  }

}
