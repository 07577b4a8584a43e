package oracle.mof.generic;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFDataType;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.datatype.DataTypeManager;
import oracle.mof.datatype.DataValueException;
import oracle.mof.datatype.JavaDataType;
import oracle.mof.datatype.StringDataType;

public class DataTypeHandler extends ValueHandler
{
  private JavaDataType m_dataType;
  
  public DataTypeHandler(CMOFProperty property)
  {
    super(property);
  }
  
  /**
   * Without a DataTypeManager extension, every property is handled as a string type.
   */
  protected void init(GenericClass clazz)
  {
    super.init(clazz);
    DataTypeManager dtm = m_class.getInternal().getMetaModelManager().getExtension(DataTypeManager.class);
    if( dtm == null )
      m_dataType = new StringDataType();
    else
      m_dataType = dtm.getDataType((CMOFDataType)m_property.getType());
  }
  
  @Override
  public Object getDefault()
  {
    // Convert the default value from a string when possible
    Object defalt = super.getDefault();
    // An invalid string default is logged and returned unconverted. Non-string defaults pass
    // through unchanged.
    if( defalt instanceof String )
    {
      try
      {
        return m_dataType.createFromString((String)defalt);
      }
      catch( DataValueException e )
      {
        Logger.getLogger("oracle.mof").log(Level.SEVERE,"Invalid property default for "+m_property,e);
      }
    }
    return defalt;
  }
  
  /**
   * Ensure that the value is assignable to the instance property for the given metamodel object.
   *
   * @param o trigger object
   * @param value value to check
   */
  public void checkValid(GenericObject o, Object value)
  {
    // A DataValueException is rethrown as an IllegalArgumentException that keeps the property
    // message and the cause.
    try
    {
      m_dataType.validate(value);
    }
    catch( DataValueException dve )
    {
      throw new IllegalArgumentException(dve.getPropertyMessage(m_property),dve);
    }
  }

  /**
   * Ensure that the opposite can handle being added to the destination.
   *
   * @param o trigger object
   * @param value value to be added
   */
  public void checkOppositeValid(GenericObject o, Object value)
  {
  }

  /**
   * Transform the value into a facility value.  This operation is used in both get and set operations.
   *
   * @param baseValue base value
   * @return resolved result
   */
  public Object resolveValue(Object baseValue)
  {
    // Base and facility values are the same object for data types.
    return baseValue;
  }

  /**
   * Produce a base value form a resolved value.
   *
   * @param value value to translate
   * @return base value
   */
  public Object baseValue(Object value)
  {
    return value;
  }

  /**
   * This is a no-op for data type values.
   */
  public void addOpposite(GenericObject o, Object value)
  {
  }

  /**
   * This is a no-op for data type values.
   */
  public void removeOpposite(GenericObject o, Object oldValue)
  {
  }
}
