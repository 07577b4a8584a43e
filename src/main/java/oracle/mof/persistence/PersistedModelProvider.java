package oracle.mof.persistence;

import oracle.mof.model.Facility;
import oracle.mof.model.FacilityModel;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.ModelProvider;
import oracle.mof.storage.StorageContext;

/**
 * A {@link ModelProvider} that creates {@link PersistedModel}s.
 */
public class PersistedModelProvider implements ModelProvider
{
  // ---------------------------------------------------------------------
  // data members

  private PersistenceManager m_persistenceManager;

  /**
   * Every model created by this provider shares this persistence manager and this context.
   */
  private StorageContext m_context;

  // ---------------------------------------------------------------------
  // constructors/destructor/initializers

  /**
   * Constructs a factory.
   * @param persistenceManager the {@link PersistenceManager} for this model
   * @param context the {@link StorageContext} for this model
   */
  public PersistedModelProvider(PersistenceManager persistenceManager, StorageContext context)
  {
    // Validated here, so a missing argument fails when the provider is built rather than on first
    // model creation.
    if (persistenceManager == null)
      throw new IllegalArgumentException("Missing persistence manager");
    if (context == null)
      throw new IllegalArgumentException("Missing context");
    m_persistenceManager = persistenceManager;
    m_context = context;
  }

  // ---------------------------------------------------------------------
  // implementation of ModelProvider

  /**
   * @see ModelProvider#createFacilityModel(Internal)
   */
  public FacilityModel createFacilityModel(Internal<Facility, FacilityObject> internal)
  {
    // Each call creates a new model, which registers its own listener on the shared context.
    return new PersistedModel(internal, internal.getMetaModelManager().getMetaModels(), m_persistenceManager, m_context);
  }
}
