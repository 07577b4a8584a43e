package oracle.mof;

import java.io.File;
import java.net.URL;

import oracle.ide.net.URLPath;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.Internationaliser;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.datatype.DataTypeManager;
import oracle.mof.generic.GenericModelProvider;
import oracle.mof.index.IndexManager;
import oracle.mof.model.FacilityManager;
import oracle.mof.model.ProviderFacility;
import oracle.mof.persistence.PersistedModelProvider;
import oracle.mof.persistence.PersistenceManager;
import oracle.mof.storage.StorageContext;
import oracle.mof.storage.StorageManager;
import oracle.mof.validation.DefaultConstraintProcessorProvider;

/**
 * The caller's start of the README: the example metamodel in a manager with its extensions, and a
 * facility over it.
 */
public class Library
{
  public static final String URI = "http://example.com/mof/library#";

  public final MetaModelManager manager = new MetaModelManager();
  public final ProviderFacility facility;
  public StorageManager storage;

  /**
   * @param documents Further documents loaded in the same set as the example.
   */
  public Library(URL... documents) throws Exception
  {
    this(null, documents);
  }

  /**
   * @param folder The folder that models persist to, or null for an in-memory model.
   * @param documents Further documents loaded in the same set as the example.
   */
  public Library(File folder, URL... documents) throws Exception
  {
    MetaModelManager.CMOFXMISet set = manager.createLoadSet();
    set.addDocument(new File("library.xmi").toURI().toURL());
    for (URL document : documents)
      set.addDocument(document);
    manager.setExtension(DataTypeManager.class, new DataTypeManager());
    manager.setExtension(Internationaliser.class, new Internationaliser());
    facility = new ProviderFacility(new FacilityManager(manager));
    if (folder == null)
      facility.addProvider(new GenericModelProvider());
    else
    {
      storage = new StorageManager(new IndexManager(), manager);
      PersistenceManager pm = new PersistenceManager(storage);
      StorageContext context = storage.createContext(new URLPath(folder.toURI().toURL()));
      facility.addProvider(new PersistedModelProvider(pm, context));
    }
    facility.setConstraintProcessorProvider(new DefaultConstraintProcessorProvider());
  }

  public CMOFClass type(String id)
  {
    return (CMOFClass)manager.getElement(URI + id);
  }

  public CMOFProperty property(String id)
  {
    return (CMOFProperty)manager.getElement(URI + id);
  }
}
