/*
 * Package-private abstract base shared by class and data type classifiers.
 */
package oracle.mof.cmof;

abstract class CMOFClassifierType extends CMOFClassifier {
}
