/*
 * Supplies the Japanese patterns for the same keys, and ResourceBundle chooses it for a Japanese
 * locale. It extends ListResourceBundle directly, so the static helpers live only on the base
 * class.
 */
package oracle.mof.res;

import java.util.ListResourceBundle;

/**
 * Japanese version of ValidationResources.
 */
public class ValidationResources_ja extends ListResourceBundle 
{
  public Object[][] getContents()
  {
    return contents;
  }
  
  /**
   * Uses the same keys and placeholder numbers as the base table, so callers pass the same
   * arguments while each pattern places them in Japanese word order.
   */
  static final Object[][] contents = 
  {
    {"PropertyConstraint.message", "{0}プロパティには多重度があります[{1}..{2}]。"},
    {"JavaDataType.invalidType", "値のタイプは{0}である必要があります。"},
    {"JavaDataType.invalidForm", "値の形式は{0}である必要があります。"},
    {"JavaDataType.invalidPropertyType", "{0}プロパティの値のタイプは{1}である必要があります。"},
    {"JavaDataType.invalidPropertyForm", "{0}プロパティの値の形式は{1}である必要があります。"},
  };

  
  /**
   * Repeats the base class constants, and the values must stay identical.
   */
  public static final String PROPERTYCONSTRAINT_MESSAGE = "PropertyConstraint.message";
  public static final String JAVADATATYPE_INVALIDTYPE = "JavaDataType.invalidType";
  public static final String JAVADATATYPE_INVALIDFORM = "JavaDataType.invalidForm";
  public static final String JAVADATATYPE_INVALIDPROPERTYTYPE = "JavaDataType.invalidPropertyType";
  public static final String JAVADATATYPE_INVALIDPROPERTYFORM = "JavaDataType.invalidPropertyForm";
  // End of material to be localized
}
