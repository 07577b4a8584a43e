/*
 * Checks that the constrained object's Book-title value starts with an uppercase letter; a null
 * title passes, while one like "dune" fails with a ValidationException naming the title property.
 */
package oracle.mof.validation;

import oracle.mof.Library;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

/**
 * The caller's rule named by rules.xmi: a book's title starts with a capital.
 */
public class TitleCapitalised extends SimpleConstraintExecution
{
  static final PropertyConstant<String, String, String> TITLE =
    new PropertyConstant<String, String, String>(Library.URI + "Book-title", 4);

  protected void validateImpl(QueryFacility qf) throws ValidationException
  {
    String title = qf.get(m_constrainedObject, TITLE);
    if (title != null && !Character.isUpperCase(title.charAt(0)))
      throwException("Titles start with a capital", TITLE);
  }
}
