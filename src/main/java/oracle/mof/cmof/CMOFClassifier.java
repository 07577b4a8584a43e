/*
 * Abstract base for classifiers, adding nothing to namespace behaviour.
 */
package oracle.mof.cmof;

public abstract class CMOFClassifier extends CMOFNamespace {
    CMOFClassifier() {
    }
}
