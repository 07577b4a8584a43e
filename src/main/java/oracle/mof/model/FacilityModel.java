package oracle.mof.model;

import java.util.Collection;

/**
 * The top-level container for a model of elements.
 *
 * This is specialised here for use with facility objects.
 */

public interface FacilityModel extends Model<FacilityObject>
{
    /**
     * Gets the root objects in this model.
     *
     * @return collection containing the roots of a model.
     */
    public Collection<FacilityObject> getRoots();
}
