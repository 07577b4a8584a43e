package oracle.mof.datatype;

import java.text.MessageFormat;

import oracle.mof.cmof.CMOFProperty;

/**
 * An exception thrown when a property value fails validation because
 * of its data type.
 */
public class DataValueException extends Exception
{

  /**
   * The exception message.
   */
  private String m_message;

  /**
   * The property exception message.
   */
  private String m_propertyMessage;

  /**
   * The message arguments.
   */
  private Object[] m_args;

  /**
   * Constructs an exception with the message and arguments.
   *
   * @param message The message.
   * @param propertyMessage The property message.
   * @param args The arguments.
   */
  public DataValueException(String message,
                            String propertyMessage,
                            Object... args)
  {
    // Both messages are required because getMessage and getPropertyMessage format them without
    // checking.
    if (message == null)
      throw new IllegalArgumentException("Missing message");
    if (propertyMessage == null)
      throw new IllegalArgumentException("Missing property message");

    m_message = message;
    m_propertyMessage = propertyMessage;
    m_args = args;
  }

  /**
   * Returns the exception message. The message arguments will be
   * substituted into the message.
   *
   * @return The exception message.
   */
  public String getMessage()
  {
    // MessageFormat placeholders {0}, {1}, ... are filled from the constructor arguments in order.
    return MessageFormat.format(m_message, m_args);
  }

  /**
   * Returns the property message.
   *
   * @param property The property.
   * @return The property message.
   */
  public String getPropertyMessage(CMOFProperty property)
  {
    // Prepend the property name to the arguments
    Object[] propertyArgs = new Object[m_args.length + 1];
    // The arguments shift one slot so the property message sees the property name as {0} and the
    // first argument as {1}. For example, args ["java.lang.String"] for property "name" become
    // ["name", "java.lang.String"].
    System.arraycopy(m_args, 0, propertyArgs, 1, m_args.length);
    propertyArgs[0] = property.getName();

    return MessageFormat.format(m_propertyMessage, propertyArgs);
  }

}
