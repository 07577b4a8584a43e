package oracle.mof.res;

/**
 * English version of ExtensionResources.
 */
public class ExtensionResources_en extends ExtensionResources
{
}
