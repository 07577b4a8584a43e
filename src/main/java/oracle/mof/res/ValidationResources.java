/*
 * Holds the English validation messages as a ListResourceBundle, with static helpers that fetch
 * and format messages by key. getBundle loads the bundle by base name on its first call and caches
 * it. get and res return the raw pattern, and format fills in {0}-style placeholders through
 * MessageFormat. The key constants match the first column of the contents table.
 */
package oracle.mof.res;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Resource bundle for MOF validation classes.
 */
public class ValidationResources extends ListResourceBundle 
{

  
  /**
   * Set on the first getBundle call using the default locale at that moment, so later changes to
   * the default locale are not picked up.
   */
  private static ResourceBundle instance;
  public static final ResourceBundle getBundle()
  {
    if (instance == null)
      instance = ResourceBundle.getBundle("oracle.mof.res.ValidationResources");
    
    return instance;
  }
  
  public static String get(String key)
  {
    // ResourceBundle.getString throws MissingResourceException for an unknown key.
    return getBundle().getString(key);
  }
  
  public static String res(String key)
  {          
    return get(key);
  }
  
  public static String format(String key, Object... arguments)
  {
    // For example, format(PROPERTYCONSTRAINT_MESSAGE, "name", 0, 1) gives "The name property has
    // multiplicity [0..1]."
    return MessageFormat.format(get(key), arguments);
  }

  /**
   * Return the contents.
   * @return The contents.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  
  /**
   * Key and pattern pairs. Each key must equal one of the constants below for lookups through them
   * to succeed.
   */
  static final Object[][] contents = 
  {
    // LOCALIZE THIS
    {"PropertyConstraint.message", "The {0} property has multiplicity [{1}..{2}]."},
    {"JavaDataType.invalidType", "Value must be of type {0}."},
    {"JavaDataType.invalidForm", "Value must be of form {0}."},
    {"JavaDataType.invalidPropertyType", "Values for the {0} property must be of type {1}."},
    {"JavaDataType.invalidPropertyForm", "Values for the {0} property must be of form {1}."},
    // END OF MATERIAL TO LOCALIZE
  };
  
  // BEGIN - keys for the above resource bundle.
  // LOCALIZE THIS
  public static final String PROPERTYCONSTRAINT_MESSAGE = "PropertyConstraint.message";
  public static final String JAVADATATYPE_INVALIDTYPE = "JavaDataType.invalidType";
  public static final String JAVADATATYPE_INVALIDFORM = "JavaDataType.invalidForm";
  public static final String JAVADATATYPE_INVALIDPROPERTYTYPE = "JavaDataType.invalidPropertyType";
  public static final String JAVADATATYPE_INVALIDPROPERTYFORM = "JavaDataType.invalidPropertyForm";
}
