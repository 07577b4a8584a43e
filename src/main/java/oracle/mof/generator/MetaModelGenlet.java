/*
 * Callback invoked by the generator once per requested metamodel package.
 */
package oracle.mof.generator;

import oracle.mof.cmof.CMOFPackage;

public interface MetaModelGenlet
{
  public void generate(MetaModelGenerator generator, CMOFPackage metamodel);
}
