package oracle.mof.datatype;

import java.util.regex.Pattern;

import oracle.mof.cmof.CMOFDataType;
import oracle.mof.cmof.CMOFTag;

/**
 * Data type implemented as a string constrained by regex pattern
 * matching.
 */
public class RegexDataType extends StringDataType
{

  /**
   * The regex metadata string.
   */
  private static final String REGEX = "oracle.mof.datatype.RegexPattern";

  /**
   * The compiled regex pattern.
   */
  private Pattern m_pattern;

  /**
   * Initializes the regex pattern.
   *
   * @param dataType The data type.
   */
  protected void init(CMOFDataType dataType)
  {
    super.init(dataType);

    // Compile the regex pattern
    CMOFTag regexTag = dataType.getTag(REGEX);
    // A regex type without the pattern tag cannot be created. The exception reaches
    // DataTypeManager, which logs it and falls back to StringDataType.
    if (regexTag == null)
      throw new IllegalArgumentException("Missing regex tag");

    // Create the pattern
    m_pattern = Pattern.compile(regexTag.getValue());
  }

  /**
   * Validates the string value against the pattern.
   *
   * @param dataValue The string form of the data value.
   * @throws DataValueException if the string fails the regex pattern
   *                            match.
   */
  public void validate(Object dataValue) throws DataValueException
  {
    // The type check runs first, so the String cast below cannot fail. matches() requires the
    // whole string to match, and the pattern text is reported as the expected form.
    super.validate(dataValue);

    // Check the pattern
    if (!m_pattern.matcher((String)dataValue).matches())
      throwFormatException(m_pattern.toString());
  }

}
