package v.resource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: the resource's name and properties package. On a field: the dependency to inject,
 * by name or, unnamed, by type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface VResource {

	/**
	 * @return name of the resource, "" for the default
	 */
	String value() default "";

	/**
	 * @return package of the properties mapped onto the resource
	 */
	String propertiesPackage() default "";

}
