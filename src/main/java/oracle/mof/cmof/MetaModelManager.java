package oracle.mof.cmof;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.xmi.DefaultXMIMetaModelProvider;
import oracle.mof.xmi.XMIBeanInterchanger;
import oracle.mof.xmi.XMIDocument;
import oracle.mof.xmi.XMIDocumentBuilder;
import oracle.mof.xmi.XMIDocumentSet;
import oracle.mof.xmi.XMIProperty;
import oracle.mof.xmi.XMIReader;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The MetaModelManager defines a class for managing the loading and caching of CMOF
 * meta models.
 */
public class MetaModelManager {
  /** The URI of the root package */
  private static final String ROOT = "http://xmlns.oracle.com/mof/root";
  /** The URI of the root Object class */
  private static final String OBJECT = "http://xmlns.oracle.com/mof/root#Object";
  /** The URI of the root Object-contained property */
  private static final String OBJECT_CONTAINED = OBJECT + "-contained";
  /** The URI of the root Object-container property */
  private static final String OBJECT_CONTAINER = OBJECT + "-container";
  /** The reader for reading XMI documents */
  private XMIReader m_reader = new XMIReader();
  /** The manager used internally */
  private ManagerInternal m_managerInternal = new ManagerInternal();
  /** The XMI documents that need to be loaded */
  private ArrayList<CMOFXMISet> m_loadSets = new ArrayList<CMOFXMISet>();
  /** The count of the documents that have been loaded */
  private int m_loadedCount;
  /**
   * The elements cached by URI
   */
  private HashMap<String, CMOFElement> m_elementsByURI = new HashMap<String, CMOFElement>();
  /**
   * The meta models cached by URI
   */
  private HashMap<String, CMOFPackage> m_metamodelsByURI = new HashMap<String, CMOFPackage>();
  /**
   * The extensions used by the manager
   */
  private HashMap<Class<?>, ManagerExtension> m_managerExtensions = new HashMap<Class<?>, ManagerExtension>();
  /** The cache of dynamic classes */
  private HashMap<ClassList, DynamicClass> m_dynamicClasses = new HashMap<ClassList, DynamicClass>();
 
  /**
   * Construct a new MetaModelManager.
   */
  public MetaModelManager() {
    // Create the reader
    DefaultXMIMetaModelProvider provider = new DefaultXMIMetaModelProvider();
    provider.addMetaModel(new XMIBeanInterchanger("CMOF", "2.0", "cmof", "http://schema.omg.org/spec/MOF/2.0/cmof.xml", null, "oracle.mof.cmof.CMOF"));
    // Registers the CMOF meta model with the reader. This has to happen before any load set is
    // read, because every document is read through m_reader.
    m_reader.setMetaModelProvider(provider);
    // Load the root package
    createLoadSet().addDocument(getClass().getResource("root.xmi"));
  }

  /**
   * Create an empty load set that can be used to load one or more XMI documents.
   * @return The new load set.
   */
  public CMOFXMISet createLoadSet() {
    // Sets are loaded lazily, in creation order, on the next getElement, getMetaModel or
    // getMetaModels call. A document added to a set after that set has loaded is never read.
    CMOFXMISet set = new CMOFXMISet();
    m_loadSets.add(set);
    return set;
  }

  /**
   * Get the element for the given element URI.
   * @param elementURI The element URI.
   * @return The element.  null is returned is the element is not found.
   */
  public CMOFElement getElement(String elementURI) {
    if (elementURI == null) {
      throw new IllegalArgumentException("Missing elementURI");
    }
    // Loads any pending sets first, so that documents queued since the last lookup become visible.
    load();
    return m_elementsByURI.get(elementURI);
  }

  /**
   * Get the element for the given element constant.
   * @param constant The element constant.
   * @return The element.  null is returned is the element is not found.
   */
  public <E extends CMOFElement> E getElement(ElementConstant<E> constant) {
    if (constant == null) {
      throw new IllegalArgumentException("Missing constant");
    }
    // The cast is unchecked, so a mismatched element type only fails where the caller uses the
    // result.
    return (E)getElement(constant.getElementURI());
  }

  /**
   * Get the meta model for the given meta model URI.
   * @param metamodelURI The meta model URI
   * @return The meta model.  null is returned is the meta model is not found.
   */
  public CMOFPackage getMetaModel(String metamodelURI) {
    if (metamodelURI == null) {
      throw new IllegalArgumentException("Missing metamodelURI");
    }
    load();
    return m_metamodelsByURI.get(metamodelURI);
  }

  /**
   * Get the current list of meta models.
   * @return The meta models.
   */
  public Collection<CMOFPackage> getMetaModels() {
    load();
    // Returns a copy, so later loads do not change the returned collection and callers cannot
    // change the cache.
    return new ArrayList<CMOFPackage>(m_metamodelsByURI.values());
  }

  /**
   * Load all meta models that have currenly been referenced through a load set.
   */
  private void load() {
    // The bound is read once, so sets created while this loop runs are loaded on the next call.
    // m_loadedCount moves past a set before it loads, so a set is never loaded twice, even by a
    // re-entrant call or after a failure.
    for (int loadCount = m_loadSets.size(); m_loadedCount < loadCount;) {
      m_loadSets.get(m_loadedCount++).load();
    }
  }

  /**
   * Set the extension with the given key to the supplied extension value.
   * @param key The key to retrieve the extension.
   * @param extension The extension.
   */
  public <T extends ManagerExtension> void setExtension(Class<T> key, T extension) {
    if (key == null) {
      throw new IllegalArgumentException("Missing key");
    }
    if (extension == null) {
      throw new IllegalArgumentException("Missing exception");
    }
    // Each key can be set only once; an extension is never replaced.
    if (m_managerExtensions.containsKey(key)) {
      throw new IllegalStateException(key.getName() + " already exists");
    }
    m_managerExtensions.put(key, extension);
  }

  /**
   * Get the extension for the given key.
   * @param key The key.
   * @return The extension.  null is return is not extension is found.
   */
  @SuppressWarnings("unchecked")
  public <T extends ManagerExtension> T getExtension(Class<T> key) {
    if (key == null) {
      throw new IllegalArgumentException("Missing key");
    }
    // setExtension only stores a value of the key's type, so this cast matches what was stored.
    return (T)m_managerExtensions.get(key);
  }

  /**
   * Get the dynamic class for the given classes.
   * @param classes The classes
   * @return The dynamic class.
   */
  public DynamicClass getDynamicClass(CMOFClass... classes) {
    // ClassList sorts the classes, so any order of the same classes finds the same cached class.
    // It throws for an empty list or a duplicate class.
    ClassList cl = new ClassList(classes);
    DynamicClass dc = m_dynamicClasses.get(cl);
    if (dc != null) {
      return dc;
    }
    dc = new DynamicClass();
    for (CMOFClass clazz : classes) {
      dc.addSuperClass(clazz);
    }
    dc.setElementURI("oracle.mof.cmof");
    try {
      // init runs only after all superclasses are added. A cycle is swallowed and the class is
      // still cached.
      dc.init(m_managerInternal);
    }
    catch (CMOFElement.CycleFoundException cfe) {
      // Cycles are ignored for dynamic classes.
    }
    m_dynamicClasses.put(cl, dc);
    return dc;
  }

  /**
   * Get the dynamic class for the given classes.
   * @param classes The classes
   * @return The dynamic class.
   */
  public DynamicClass getDynamicClass(ClassConstant... classes) {
    if (classes == null) {
      throw new IllegalArgumentException("Missing classes");
    }
    CMOFClass[] cs = new CMOFClass[classes.length];
    // Each lookup goes through getElement, which loads pending sets. A constant that is not found
    // gives a null entry.
    for (int i = classes.length - 1; i >= 0; i--) {
      cs[i] = getElement(classes[i]);
    }
    return getDynamicClass(cs);
  }
  
  /**
   * The CMOFXMIDocumentBuilder is used for building the XMIDocuments of
   * CMOF instance modesl.
   */
  private static class CMOFXMIDocumentBuilder extends XMIDocumentBuilder {
    /** The packages collected while building the document. */
    private ArrayList<CMOFPackage> m_packages = new ArrayList<CMOFPackage>();

    @Override
    public void addInstance(Locator locator, Object owner, XMIProperty property, Object composite) {
      // Records every composite package, nested or not, so that endDocument can register its URI.
      super.addInstance(locator, owner, property, composite);
      if (composite instanceof CMOFPackage) {
        m_packages.add((CMOFPackage)composite);
      }
    }

    @Override
    public XMIDocument endDocument() {
      // Registers the URI of each collected package with the built document, so that references to
      // those URIs resolve to it. Packages without a URI are skipped.
      XMIDocument document = super.endDocument();
      for (CMOFPackage p : m_packages) {
        String uri = p.getURI();
        if (uri != null) {
          document.addURI(uri);
        }
      }
      // Clearing keeps a reused builder from adding these URIs to the next document.
      m_packages.clear();
      return document;
    }
  }

  /**
   * The CMOFXMISet represents a set of CMOF XMI documents that are needed to be loaded.
   */
  public class CMOFXMISet {
    /** The XMI document that need to be loaded. */
    private ArrayList<CMOFXMI> m_documents = new ArrayList<CMOFXMI>();

    /** Restrict access to constructor */
    private CMOFXMISet() {
    }

    /**
     * Add the given document to this document set.
     * @param resource The resource for the document to be laoded.
     * @return The CMOFXMI for loading the document.
     */
    public CMOFXMI addDocument(URL resource) {
      CMOFXMI document = new CMOFXMI(resource);
      m_documents.add(document);
      return document;
    }

    /**
     * Load and the document in this document set.  The roots of the XMI
     * documents are not initialized so all of the documents in this set get
     * the opportunity to be loaded before the finally call to CMOFElemenet.init().
     */
    private void load() {
      // The passes are ordered: all documents are read, then references are resolved, then element
      // URIs are set on every root, and only then is any root initialized. Any exception stops the
      // set and is logged. Documents after the failure are skipped, and elements already added to
      // the caches stay there.
      try {
        // Load the XMI documents using an XMIDocumentSet
        // so that references are resolved.
        XMIDocumentSet docSet = new XMIDocumentSet();
        for (CMOFXMI document : m_documents) {
          docSet.addDocument(document.load());
        }
        // Resolve the references between the documents
        docSet.resolveReferences();
        // Set the element URIs for the root objects of each document
        for (CMOFXMI document : m_documents) {
          document.setElementURIS();
        }
        // Initialize the root objects of each document
        for (CMOFXMI document : m_documents) {
          document.init();
        }
      }
      catch (Exception e) {
        Logger.getLogger("oracle.mof").log(Level.SEVERE, "Load failed", e);
      }

    }
  }

  /**
   * The CMOFXMI class holds data on a specific XMI document to be loaed.
   */
  public class CMOFXMI {
    /** The resource for the XMI document. */
    private URL m_resource;
    /** The URIs. */
    private ArrayList<String> m_uris = new ArrayList<String>();
    /** The roots for this XMI document.  */
    private Object[] m_roots;

    /**
     * Construct a new CMOFXMI for the given resource.
     * @param resource The resource for the XMI document.
     */
    private CMOFXMI(URL resource) {
      // A null resource is rejected here rather than when the document is read.
      if (resource == null) {
        throw new IllegalArgumentException("Missing resource");
      }
      m_resource = resource;
    }

    /**
     * Add the given URI to this XMI document.  Objects in this XMI document must be resloved
     * to documents to be loaded by this URI.
     * @param uri The URI for this XMI document.
     */
    public void addURI(String uri) {
      if (uri == null) {
        throw new IllegalArgumentException("Missing uri");
      }
      m_uris.add(uri);
    }

    /**
     * Load the XMI associated with this object.
     * @throws SAXException
     * @throws IOException
     */
    private XMIDocument load() throws SAXException, IOException {
      // Load the XMI document
      InputSource is = new InputSource(m_resource.openStream());
      // The system id lets relative references in the document resolve against the resource
      // location.
      is.setSystemId(m_resource.toString());
      // A new builder per document keeps its collected packages apart from those of other
      // documents.
      XMIDocument document = (XMIDocument)MetaModelManager.this.m_reader.read(
        new CMOFXMIDocumentBuilder(), is);
      // Always make sure the resource URI is a URI.
      m_uris.add(m_resource.toString());
      // Add the URIs to the document
      for (String uri : m_uris) {
        // The resource URL was appended after any addURI calls, so m_uris.get(0), used by
        // setElementURIS, is the first added URI, or the resource URL if none was added.
        document.addURI(uri);
      }
      // Save the roots for this XMI document
      m_roots = document.getRootInstances();
      // The roots are kept for setElementURIS and init, which run after all documents in the set
      // are read.
      return document;
    }

    /**
     * Set the element URis for all of the roots of this document.
     */
    private void setElementURIS() {
      // The first URI is used for the meta model if it is a meta model
      String uri = m_uris.get(0);
      // Set the URI for each root object
      for (Object element : m_roots) {
        ((CMOFElement)element).setElementURI(uri);
      }
    }

    /**
     * Initialize all of the roots for this instance document.
     * @throws CMOFElement.CycleFoundException If a cycle is found in the composite ownership hierarchy.
     */
    private void init() throws CMOFElement.CycleFoundException {
      // Initialize all of the roots of this document
      for (Object element : m_roots) {
        ((CMOFElement)element).init(m_managerInternal);
      }
    }
  }

  /**
   * The ManagerInternal class provides access to internals of the MetaModelManager
   * without exposing them in the outer class.
   */
  class ManagerInternal {
    /** The id generator currently used. */
    private int m_id;

    /** Restrict access to constructor */
    private ManagerInternal() {
    }
    
    /**
     * Access outer class.
     * @return The manager.
     */
    public MetaModelManager getManager() {
      return MetaModelManager.this;
    }

    /**
     * Get the root Object class.
     * @return The Object class.
     */
    public CMOFClass getRootObject() {
      // Returns null until root.xmi has been loaded and its Object class added.
      return (CMOFClass)MetaModelManager.this.m_elementsByURI.get(OBJECT);
    }

    /**
     * Get the root Object contained property.
     * @return The contained property.
     */
    public CMOFProperty getRootObjectContained() {
      return (CMOFProperty)MetaModelManager.this.m_elementsByURI.get(OBJECT_CONTAINED);
    }

    /**
     * Get the root Object container property.
     * @return The container property.
     */
    public CMOFProperty getRootObjectContainer() {
      return (CMOFProperty)MetaModelManager.this.m_elementsByURI.get(OBJECT_CONTAINER);
    }

    /**
     * Add the given element to the current cache so that it can be
     * resolved by URI.
     * @param element The element to add to the cache.
     */
    public void addElement(CMOFElement element) {
      if (element == null) {
        throw new IllegalArgumentException("Missing element");
      }
      String uri = element.getElementURI();
      if (uri == null) {
        throw new IllegalArgumentException("Missing uri");
      }
      // A later element with the same URI replaces the earlier one.
      MetaModelManager.this.m_elementsByURI.put(uri, element);
    }

    /**
     * Add the given meta model to the current cache so that it can be
     * resolved by URI.
     * @param metamodel The meta model to add to the cache.
     */
    public void addMetaModel(CMOFPackage metamodel) {
      if (metamodel == null) {
        throw new IllegalArgumentException("Missing metamodel");
      }
      String metamodelURI = metamodel.getURI();
      // A package without a URI is not cached as a meta model.
      if (metamodelURI != null) {
        MetaModelManager.this.m_metamodelsByURI.put(metamodelURI, metamodel);
      }
    }
    
    /**
     * Generate a new id that is unique for this meta model manager.
     * @return The new id.
     */
    public int generateId() {
      // Ids start at 0 and rise by one per call on this manager; past Integer.MAX_VALUE they wrap
      // to negative.
      return m_id++;
    }
  }

  /**
   * The ClassList class represents a list of classes that is
   * used as a key a dynamically created class.  The classes used in
   * the list are sorted to avoid different combinations of the same
   * classes.  All references to the classes provided in this list are hard
   * referenced.
   */
  private static class ClassList {
    /** The classes. */
    private CMOFClass[] m_classes;
    /** The hash value for this class list */
    private int m_hash;

    /**
     * Construct a new ClassList for the supplied classes.
     * @param classes The classes that make up the class list.
     */
    public ClassList(CMOFClass[] classes) {
      // A null or empty list is rejected, so every key holds at least one class.
      if (classes == null || classes.length == 0) {
        throw new IllegalArgumentException("Missing classes");
      }
      m_classes = new CMOFClass[classes.length];
      // Copy these classes to the classes array.
      System.arraycopy(classes, 0, m_classes, 0, classes.length);
      // Sort the classes so that different orders give the same key.
      Arrays.sort(m_classes);
      // Check for duplicates and calculate the hash.
      CMOFClass previous = null;
      for (CMOFClass clazz : m_classes) {
        // After sorting, duplicates are adjacent, and they are found by identity.
        if (clazz == previous) {
          throw new IllegalArgumentException("Duplicate class" + clazz);
        }
        // A sum of hashes does not depend on order. Overflow simply wraps.
        m_hash += clazz.hashCode();
        previous = clazz;
      }
    }

    @Override
    public int hashCode() {
      return m_hash;
    }

    @Override
    public boolean equals(Object o) {
      // Both arrays are sorted, so position-by-position identity means the same set of classes.
      CMOFClass[] otherClasses = ((ClassList)o).m_classes;
      if (otherClasses.length != m_classes.length) {
        return false;
      }
      for (int i = m_classes.length - 1; i >= 0; i--) {
        if (m_classes[i] != otherClasses[i]) {
          return false;
        }
      }
      return true;
    }
  }
}
