/*
 * Maps each XMI type name to the bean class named by the class name prefix plus that name, and
 * builds each type's properties from its annotated one-argument methods. getTypeByName loads and
 * caches a BeanType per name, and getTypeForInstance reverses the mapping by stripping the prefix
 * from an object's class name. A BeanType creates beans through their no-argument constructor and
 * lists an ID property plus one BeanProperty per XMI name, and each BeanProperty writes a value by
 * invoking its method, converting text first.
 */
package oracle.mof.xmi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xml.sax.Locator;

/**
 * A meta model whose types are bean classes: the type "Name" is the class classNamePrefix + "Name",
 * and its properties are the methods marked with {@link XMIBean} in the class and its
 * superclasses.
 */
public class XMIBeanInterchanger implements XMIMetaModel
{
  private String m_name;
  private String m_version;
  private String m_nsPrefix;
  private String m_nsURI;
  private String[] m_additionalNamespaces;
  private String m_classNamePrefix;
  private HashMap<String, BeanType> m_typesByName = new HashMap<String, BeanType>();

  public XMIBeanInterchanger(String name, String version, String nsPrefix, String nsURI,
                             String[] additionalNamespaces, String classNamePrefix)
  {
    m_name = name;
    m_version = version;
    m_nsPrefix = nsPrefix;
    m_nsURI = nsURI;
    // Null becomes an empty array, so getAdditionalNamespaces never returns null.
    m_additionalNamespaces = additionalNamespaces == null ? new String[0] : additionalNamespaces;
    m_classNamePrefix = classNamePrefix;
  }

  public String getName()
  {
    return m_name;
  }

  public String getVersion()
  {
    return m_version;
  }

  public String getNSPrefix()
  {
    return m_nsPrefix;
  }

  public String getNSURI()
  {
    return m_nsURI;
  }

  public String[] getAdditionalNamespaces()
  {
    return m_additionalNamespaces;
  }

  /**
   * @throws XMIException When no concrete bean class has the name.
   */
  public synchronized XMIType getTypeByName(String name) throws XMIException
  {
    // Types are cached per name under this object's lock, and a failed lookup is not cached; with
    // prefix "p." the name "Site" loads class "p.Site".
    BeanType type = m_typesByName.get(name);
    if (type == null)
    {
      Class<?> beanClass;
      try
      {
        beanClass = Class.forName(m_classNamePrefix + name);
      }
      catch (ClassNotFoundException e)
      {
        throw new XMIException("Unknown type " + name, e, 1);
      }
      // Abstract classes are rejected because createInstance needs a concrete class to construct.
      if (Modifier.isAbstract(beanClass.getModifiers()))
        throw new XMIException("Abstract type " + name, null, 1);
      type = new BeanType(name, beanClass);
      m_typesByName.put(name, type);
    }
    return type;
  }

  /**
   * @return The type of a bean of this meta model, or null for any other object.
   */
  public XMIType getTypeForInstance(Object instance) throws XMIException
  {
    // A null instance gets an empty class name, which no non-empty prefix matches, so it yields
    // null.
    String className = instance == null ? "" : instance.getClass().getName();
    if (!className.startsWith(m_classNamePrefix))
      return null;
    return getTypeByName(className.substring(m_classNamePrefix.length()));
  }

  /**
   * The type of one bean class.
   */
  private class BeanType extends DefaultXMIType
  {
    private Class<?> m_beanClass;
    private Collection<BeanProperty> m_properties;

    BeanType(String name, Class<?> beanClass)
    {
      super(XMIBeanInterchanger.this, name, beanClass.getPackage().getName());
      m_beanClass = beanClass;
    }

    public Object createInstance(Locator locator)
    {
      try
      {
        // Only a no-argument constructor is found; setAccessible lets a non-public one be used,
        // and any reflective failure becomes an IllegalStateException.
        Constructor<?> constructor = m_beanClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException("Cannot create " + m_beanClass.getName(), e);
      }
    }

    public String getId(Object context, Object instance)
    {
      return ((XMIClass)instance).getId();
    }

    /**
     * The ID property, then the marked methods; a subclass's method hides a superclass's of the
     * same XMI name.
     */
    public synchronized Collection<? extends XMIProperty> getProperties()
    {
      // Built on the first call and cached; the lock keeps two threads from building it at once.
      if (m_properties == null)
      {
        LinkedHashMap<String, BeanProperty> properties = new LinkedHashMap<String, BeanProperty>();
        // The ID property has a null name and no method, and the LinkedHashMap keeps it first.
        properties.put(null, new BeanProperty(this, null, XMIPropertyType.ID, false, null));
        // Walking from the bean class up to Object lets a subclass's method claim a name before
        // any superclass method; the order within one class follows getDeclaredMethods, which is
        // unspecified.
        for (Class<?> c = m_beanClass; c != null; c = c.getSuperclass())
        {
          for (Method method : c.getDeclaredMethods())
          {
            XMIBean bean = method.getAnnotation(XMIBean.class);
            if (bean == null || method.getParameterTypes().length != 1)
              continue;
            String methodName = method.getName();
            String name = bean.tag();
            if (name.length() == 0)
            {
              // Without a tag, a leading set or add is dropped and the next letter lowered:
              // addChild gives child, setName gives name.
              name = methodName.replaceFirst("^(set|add)", "");
              name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
            }
            if (!properties.containsKey(name))
            {
              method.setAccessible(true);
              // Any adder is multivalued even when the annotation says otherwise; setAccessible
              // lets non-public methods be invoked.
              properties.put(name, new BeanProperty(this, name, bean.type(),
                bean.multivalued() || methodName.startsWith("add"), method));
            }
          }
        }
        m_properties = Collections.unmodifiableCollection(properties.values());
      }
      return m_properties;
    }
  }

  /**
   * A property set through one bean method.
   */
  private class BeanProperty implements XMIProperty
  {
    private BeanType m_owningType;
    private String m_name;
    private XMIPropertyType m_propertyType;
    private boolean m_multivalued;
    /**
     * Null for the ID property only; getType and addValue branch on it.
     */
    private Method m_method;

    BeanProperty(BeanType owningType, String name, XMIPropertyType propertyType,
                 boolean multivalued, Method method)
    {
      m_owningType = owningType;
      m_name = name;
      m_propertyType = propertyType;
      m_multivalued = multivalued;
      m_method = method;
    }

    public XMIType getOwningType()
    {
      return m_owningType;
    }

    public String getName()
    {
      return m_name;
    }

    /**
     * @return The type named by the method's parameter class, or null when that class is abstract.
     */
    public XMIType getType()
    {
      if (m_method == null)
        return null;
      String className = m_method.getParameterTypes()[0].getName();
      try
      {
        // Only parameter classes under the prefix map to a type, so a String parameter gives null;
        // unknown or abstract classes also give null because the XMIException is swallowed.
        return className.startsWith(m_classNamePrefix) ?
          getTypeByName(className.substring(m_classNamePrefix.length())) : null;
      }
      catch (XMIException e)
      {
        return null;
      }
    }

    public XMIPropertyType getPropertyType()
    {
      return m_propertyType;
    }

    public boolean isMultivalued()
    {
      return m_multivalued;
    }

    /**
     * Text values are converted to the parameter type: String, int or boolean.
     */
    public void addValue(Object instance, Object value)
    {
      if (m_method == null)
      {
        ((XMIClass)instance).setId((String)value);
        return;
      }
      Class<?> parameterType = m_method.getParameterTypes()[0];
      // Only String values bound for a non-String parameter are converted, after trimming: " 42 "
      // becomes Integer 42, and Boolean.valueOf gives true only for "true" in any case. Text that
      // is not a number throws NumberFormatException.
      if (value instanceof String && parameterType != String.class)
      {
        String text = ((String)value).trim();
        if (parameterType == int.class || parameterType == Integer.class)
          value = Integer.valueOf(text);
        else if (parameterType == boolean.class || parameterType == Boolean.class)
          value = Boolean.valueOf(text);
      }
      try
      {
        m_method.invoke(instance, value);
      }
      catch (InvocationTargetException e)
      {
        // Runtime exceptions from the method surface unchanged; checked exceptions and errors are
        // wrapped in IllegalStateException.
        Throwable cause = e.getCause();
        throw cause instanceof RuntimeException ? (RuntimeException)cause :
          new IllegalStateException(cause);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }

    /**
     * Bean properties have setters only.
     */
    public Object getValue(Object instance)
    {
      throw new UnsupportedOperationException("Bean properties cannot be read");
    }
  }
}
