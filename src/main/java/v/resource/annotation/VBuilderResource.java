package v.resource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import v.ObjBuilder;

/**
 * Registers the builder class as a resource; the field receives the object it builds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VBuilderResource {

	/**
	 * @return the builder class
	 */
	Class<? extends ObjBuilder> value();

	/**
	 * @return name of the builder resource
	 */
	String name() default "";

	/**
	 * @return package of the properties mapped onto the builder
	 */
	String propertisPackage() default "";

}
