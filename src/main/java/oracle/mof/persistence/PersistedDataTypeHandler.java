/*
 * Converts the values of a data-typed property to and from their stored string form, using the
 * data type the DataTypeManager extension gives for the property's type, or a StringDataType when
 * no manager is registered.
 */
package oracle.mof.persistence;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFDataType;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.datatype.DataTypeManager;
import oracle.mof.datatype.DataValueException;
import oracle.mof.datatype.JavaDataType;
import oracle.mof.datatype.StringDataType;
import oracle.mof.generic.GenericClass;

public class PersistedDataTypeHandler extends PersistedValueHandler
{
  private JavaDataType m_dataType;

  public PersistedDataTypeHandler(CMOFProperty property)
  {
    super(property);
  }

  protected void init(GenericClass clazz)
  {
    super.init(clazz);
    DataTypeManager dtm =
      m_class.getInternal().getMetaModelManager().getExtension(
        DataTypeManager.class);
    if (dtm == null)
      m_dataType = new StringDataType();
    else
      m_dataType = dtm.getDataType((CMOFDataType)m_property.getType());
  }

  /**
   * A string that cannot be parsed is logged as SEVERE with the property's message and rethrown as
   * an AssertionError.
   */
  public Object resolveValue(Object baseValue)
  {
    try
    {
      return m_dataType.createFromString((String) baseValue);
    } catch (DataValueException dve)
    {
      String m = dve.getPropertyMessage(m_property);
      Logger.getLogger("oracle.mof").log(Level.SEVERE, m, dve);
      throw new AssertionError(m);
    }
  }

  public Object baseValue(Object value)
  {
    return m_dataType.convertToString(value);
  }
}
