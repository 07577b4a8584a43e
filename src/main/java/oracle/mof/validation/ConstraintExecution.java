/*
 * Base for validators of one constraint: DefaultConstraintProcessor calls init with itself, feeds
 * add with each invalidation, and later calls validate inside a read-locked query. createMessage
 * builds a localised failure text from the element's resource key and MessageFormat parameters,
 * turning FacilityObject parameters into their names.
 */
package oracle.mof.validation;

import java.text.MessageFormat;

import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.ElementConstant;
import oracle.mof.cmof.Internationaliser;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ValidationException;
import oracle.mof.naming.NameBuilder;

public abstract class ConstraintExecution
  {
    private DefaultConstraintProcessor m_processor;
      
    void init(DefaultConstraintProcessor processor)
      {
        m_processor = processor;
      }
      
    protected DefaultConstraintProcessor getProcessor()
      {
        return m_processor;
      }
    
    public abstract void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty);
    
    public abstract boolean isMultiObject();

    public abstract void validate() throws ValidationException;

    protected String createMessage(ElementConstant<? extends CMOFElement> element, String key, Object... params)
      {
        // Resolves the constant to its element through the facility's metamodel manager.
        return createMessage(getProcessor().getFacility().getManager().getElement(element), key, params);
      }

    protected String createMessage(CMOFElement element, String key, Object... params)
      {
        MetaModelManager mmm = element.getManager();
        String message = mmm.getExtension(Internationaliser.class).getNls(element, key);

        if (params != null)
          // Replace facility objects among the parameters (from right to
          // left) with their names.
          for (int i = params.length - 1; i >= 0; i--)
            {
              Object param = params[i];

              // Names are read through the read-locked facility, which the processor sets only
              // while validate runs; the caller's params array is overwritten in place.
              if (param instanceof FacilityObject)
                params[i] = new NameBuilder().execute(
                  getProcessor().getReadlockedFacility(), (FacilityObject)param);
            }

        // For example, text "{0} is invalid" with an object named Foo gives "Foo is invalid".
        return MessageFormat.format(message, params);
      }
  }
