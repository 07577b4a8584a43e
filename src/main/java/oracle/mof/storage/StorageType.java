/*
 * Presents one CMOF class as an XMI type. New instances are empty ObjectStorage objects of that
 * class. An instance's id is its UUID value. The property list is built on first request, kept and
 * sorted.
 */
package oracle.mof.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.xmi.DefaultXMIType;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIProperty;

import org.xml.sax.Locator;

/**
 * An implementation of {@link XMIType} represented by {@link CMOFClass}.
 */
public class StorageType extends DefaultXMIType
{
  private CMOFClass m_class;
  private ArrayList<XMIProperty> m_properties;

  protected StorageType(StorageMetaModel metamodel, CMOFClass cmofClass)
  {
    // The namespace's qualified name uses dots instead of double colons, so A::B becomes A.B.
    super(metamodel, cmofClass.getName(), cmofClass.getNamespace().getQualifiedName().replace("::", "."));
    m_class = cmofClass;
  }

  public Object createInstance(Locator locator)
  {
    return new ObjectStorage(m_class);
  }

  public String getId(Object context, Object instance)
  {
    return (String)((ObjectStorage)instance).get(MOFObject.UUID);
  }

  public Collection<? extends XMIProperty> getProperties() throws XMIException
  {
    // Built once; later calls return the same list.
    if (m_properties == null) {
      m_properties = new ArrayList<XMIProperty>();
      for (CMOFProperty property : m_class.getAllAttributes()) {
        // Derived values and the metaclass property are not written.
        if (property.isDerived() ||
            MOFObject.META_CLASS.isElement(property)) {
          continue;
        }

        CMOFProperty opposite = property.getOpposite();
        // Ignore the composite side of the relationship
        if (opposite != null && opposite.isComposite()) {
          continue;
        }

        m_properties.add(new StorageProperty(this, property));
      }
      // The output order follows XMIProperty.COMPARATOR, not the class's attribute order.
      Collections.sort(m_properties, XMIProperty.COMPARATOR);
    }

    return m_properties;
  }

  @Override
  public StorageMetaModel getMetaModel() {
    // The constructor only accepts a StorageMetaModel, so this cast holds.
    return (StorageMetaModel)super.getMetaModel();
  }
}
