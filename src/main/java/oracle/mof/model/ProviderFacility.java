/*
 * Facility whose models come from pluggable providers. Each addProvider asks a provider for a
 * model bound to this facility's internal object and registers it, rejecting a null provider or a
 * null model.
 */
package oracle.mof.model;

public class ProviderFacility extends Facility {

    private ProviderFacilityInternal m_internal;

    public ProviderFacility(FacilityManager manager) {
        if (null == manager) {
            throw new IllegalArgumentException("Missing facility manager");
        }

        m_internal = new ProviderFacilityInternal(manager, this);
    }

    @Override
    protected ProviderFacilityInternal getInternal() {
        return m_internal;
    }

    public void addProvider(ModelProvider provider) {
        if (null == provider) {
            throw new IllegalArgumentException("Missing provider");
        }

        // The model is built against this facility's own internal object, so it is tied to this
        // facility.
        FacilityModel model = provider.createFacilityModel(getInternal());

        if (null == model) {
            throw new IllegalArgumentException("Missing model");
        }

        m_internal.addModel(model);
    }

    public void setConstraintProcessorProvider(ConstraintProcessorProvider provider) {
        m_internal.setConstraintProcessorProvider(provider);
    }
}
