package oracle.mof.datatype;

import java.util.IdentityHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFDataType;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.cmof.ManagerExtension;

/**
 * Manages data types for a metamodel repository.
 */
public class DataTypeManager extends ManagerExtension
{

  // Metadata name for java data type class
  private static final String JAVA_DATATYPE =
    "oracle.mof.datatype.JavaDataType";
  
  /**
   * Mapping CMOF data type to corresponding Java data type
   */
  private IdentityHashMap<CMOFDataType,JavaDataType> m_javaTypes =
    new IdentityHashMap<CMOFDataType,JavaDataType>();

  /**
   * Returns the Java data type associated with a CMOF data type. If
   * one hasn't been created, it is instantiated.
   *
   * @param dataType The CMOF data type.
   * @return The Java data type.
   */
  public synchronized JavaDataType getDataType(CMOFDataType dataType)
  {
    // The cache is keyed by object identity, not equals(), so each distinct CMOFDataType object
    // gets its own Java type. The method is synchronized so the lookup and the put below happen as
    // one step.
    JavaDataType jdt = m_javaTypes.get(dataType);
    if (jdt != null)
      return jdt;

    // Get the data type class name
    CMOFTag tag = dataType.getTag(JAVA_DATATYPE);
    if (tag != null)
    {
      JavaDataType newJdt;
      try
      {
        // The tag value is a class name; that class needs a public no-argument constructor. init()
        // runs before jdt is assigned, so an instance whose init fails is never used.
        newJdt = (JavaDataType)Class.forName(tag.getValue()).newInstance();
        newJdt.init(dataType);
        jdt = newJdt;
      }
      catch (Exception e)
      {
        // Try default instead
        Logger.getLogger("oracle.mof").log(Level.SEVERE,
                                           "Couldn't instantiate " +
                                           tag.getValue(),
                                           e);
      }
    }

    // This covers both a missing tag and a failed instantiation. The fallback is cached too, so a
    // failing class is not retried for this data type.
    if (jdt == null)
      jdt = new StringDataType();

    m_javaTypes.put(dataType, jdt);

    return jdt;
  }

}
