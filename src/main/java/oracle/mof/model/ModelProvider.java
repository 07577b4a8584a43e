/*
 * Factory that ProviderFacility calls on each addProvider to get the model it registers.
 */
package oracle.mof.model;

public interface ModelProvider {

	FacilityModel createFacilityModel(Internal<Facility, FacilityObject> internal);
}
