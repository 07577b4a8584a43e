package oracle.mof.xmi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean setter or adder as an XMI property, read by XMIBeanInterchanger.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XMIBean
{
  /** The kind of the property. */
  XMIPropertyType type() default XMIPropertyType.PRIMITIVE;

  /** Whether the property takes many values; an adder always does. */
  boolean multivalued() default false;

  /** The XMI name; empty means the method name less set or add. */
  String tag() default "";
}
