package oracle.mof.res;

/**
 * English version of ValidationResources.
 */
public class ValidationResources_en extends ValidationResources
{
}
