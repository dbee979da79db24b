/*
 * Records one injected field with the name and type used to find its resource, and later writes
 * that resource's current object into the field.
 */
package v.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * simple resource field info
 */
final class ResourceDepend {
	final String name;
	final Class<?> clazz;
	final boolean isStatic;
	final Field field;

	/**
	 * Resource of this depend
	 */
	DefResource resource;

	ResourceDepend(final String name, final Class<?> clazz, final Field field) {
		this.name = name;
		this.clazz = clazz;
		this.isStatic = Modifier.isStatic(field.getModifiers());
		this.field = field;
	}

	public void setResource(final DefResource resource) {
		this.resource = resource;
	}

	public boolean hasResource() {
		return resource != null;
	}

	public boolean enable() {
		return resource != null && resource.enable();
	}

	public void setValue(Object obj) {
		try {
			if (isStatic) {
				// For static fields the declaring class takes the target's place; Field.set
				// ignores the object for static fields.
				obj = field.getDeclaringClass();
			}
			field.set(obj, resource.getResource());
		} catch (final Throwable t) {
			throw new RuntimeException(t);
		}
	}

}
