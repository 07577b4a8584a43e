/*
 * Hands each caller a new DefaultConstraintProcessor bound to the given Internal; a null Internal
 * is rejected by that constructor.
 */
package oracle.mof.validation;

import oracle.mof.model.ConstraintProcessor;
import oracle.mof.model.ConstraintProcessorProvider;
import oracle.mof.model.Internal;

public class DefaultConstraintProcessorProvider implements ConstraintProcessorProvider
  {
    public ConstraintProcessor createProcessor(Internal internal)
      {
        return new DefaultConstraintProcessor(internal);
      }
  }
