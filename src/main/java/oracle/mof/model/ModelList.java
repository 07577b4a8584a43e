/*
 * A list-set of values that can name the model object it belongs to.
 */
package oracle.mof.model;

public interface ModelList extends ListSet<Object> {

	ModelObject<? extends Facility, ? extends FacilityObject> getModelObject();
}
