/*
 * Indexes one stored resource for the index manager. It looks up the resource's storage through
 * the StorageManager without creating one. It skips the work when the storage is not dirty and the
 * resource's last-modified time equals the indexed one. Otherwise it records each object's UUID
 * and, for every property accepted by needsIndexing, one entry per referenced UUID. StorageManager
 * calls needsIndexing too, to decide which changed URLs must be reprocessed at commit. Any
 * exception is printed and swallowed.
 */
package oracle.mof.storage;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.index.IndexContext;
import oracle.mof.index.IndexedObject;
import oracle.mof.index.IndexedResource;
import oracle.mof.index.IndexedValue;
import oracle.mof.index.Resource;
import oracle.mof.index.ResourceIndexer;
import oracle.mof.metamodel.MOFObject;

/**
 * An {@link ResourceIndexer} that reads a {@link ResourceStorage}
 * and indexes its objects and their references.
 */
public class StorageIndexer implements ResourceIndexer
{
  /**
   * Supplies storages and their dirty state; the constructor rejects null.
   */
  private StorageManager m_manager;

  StorageIndexer(StorageManager manager)
  {
    if (manager == null) {
      throw new IllegalArgumentException("Missing manager");
    }

    m_manager = manager;
  }

  public void index(IndexContext context)
  {
    try {
      Resource resource = context.getResource();
      IndexedResource indexedResource = context.getIndexedResource();
      // Passing false means no transaction is needed; null comes back when nothing is managed and
      // no file exists at the URL, or loading failed.
      ResourceStorage rs = m_manager.findOrCreate(context.getResource().getURL(), false);
      if (rs == null) {
        indexedResource.markDirty();
        return;
      }

      boolean dirty = m_manager.isDirty(rs);
      // A storage that is not dirty and has an unchanged timestamp was already indexed from this
      // same content.
      if (!dirty && resource.getLastModified() == indexedResource.getLastModified()) {
        return;
      }

      indexedResource.markDirty();

      ObjectStorage[] objects = rs.getObjects();
      for (ObjectStorage object : objects) {
        // Add the object's UUID as an index object

        String uuid = (String)object.get(MOFObject.UUID);
        context.add(new IndexedObject(uuid));

        CMOFClass type = object.getType();
        for (CMOFProperty property : type.getAllAttributes()) {
          if (needsIndexing(property)) {
            String propertyURI = property.getElementURI();
            Object value = object.get(property);
            // A multivalued property holds a String array of UUIDs and adds one entry per element;
            // a single-valued one holds a String or null.
            if (property.getUpper() > 1) {
              for (String ref : (String[])value) {
                context.add(new IndexedValue(uuid, propertyURI, ref));
              }
            } else {
              if (value != null) {
                context.add(new IndexedValue(uuid, propertyURI, (String)value));
              }
            }
          }
        }
      }


      // The timestamp is recorded only for a storage with no unsaved changes, so the in-memory
      // content of a dirty storage is indexed again on the next pass.
      if (!dirty) {
        indexedResource.setLastModified(resource.getLastModified());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Accepts a stored, non-derived end of an association whose opposite end is answered from the
   * index.
   */
  static boolean needsIndexing(CMOFProperty property)
  {
    return !property.isDerived() &&
           property.getAssociation() != null &&
           useIndex(property.getOpposite());
  }

  /**
   * True when the property is derived and has an opposite, or when an association owns it.
   */
  static boolean useIndex(CMOFProperty property)
  {
    return (property.isDerived() && property.getOpposite() != null) ||
           property.getOwningAssociation() != null;
  }
}
