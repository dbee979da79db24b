/*
 * Copies string entries of a property map onto an object's members. setProperties picks the keys
 * under one package prefix and passes each member name to setProperty. setProperty tries a public
 * one-argument setter, then a declared field of the class or a superclass, each gated by the
 * handler, and convert turns the string into the member's type. A member with no allowed setter or
 * field is skipped without error.
 */
package v.common.property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import v.common.helper.ReflectUtil;

/**
 * Sets the entries of a properties package on an object's setters or fields.
 */
public final class PropertyMapper {
	/**
	 * Consulted for every candidate setter and field; a refused setter lets the search fall
	 * through to the field of the same name.
	 */
	private final PropertyObjParserHandler handler;

	public PropertyMapper(final PropertyObjParserHandler handler) {
		this.handler = handler;
	}

	/**
	 * Sets each entry "propertiesPackage.member" on the member's setter, else on its field,
	 * converted to the member's type; entries of other packages are left alone.
	 * 
	 * @param obj
	 * @param properties
	 * @param propertiesPackage
	 */
	public void setProperties(final Object obj, final Map<String, String> properties, final String propertiesPackage) {
		// The dot keeps packages apart: with package "cfg", the key "cfgx.name" does not match.
		final String prefix = propertiesPackage + ".";
		for (final Map.Entry<String, String> e : properties.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				setProperty(obj, e.getKey().substring(prefix.length()), e.getValue());
			}
		}
	}

	private void setProperty(final Object obj, final String member, final String value) {
		// A member "timeout" yields "setTimeout"; an empty member, from a key that is just the
		// prefix, makes charAt throw outside the try.
		final String setter = "set" + Character.toUpperCase(member.charAt(0)) + member.substring(1);
		try {
			for (final Method method : obj.getClass().getMethods()) {
				if (method.getName().equals(setter) && method.getParameterTypes().length == 1
						&& handler.allowMethod(method)) {
					method.setAccessible(true);
					method.invoke(obj, convert(method.getParameterTypes()[0], value));
					// Returning here keeps the field from also being set, so "cfg.timeout"="3"
					// goes through setTimeout and ends as 3000.
					return;
				}
			}
			for (final Field field : ReflectUtil.getAllFields(obj.getClass())) {
				if (field.getName().equals(member) && handler.allowField(field)) {
					field.setAccessible(true);
					field.set(obj, convert(field.getType(), value));
					return;
				}
			}
		} catch (final Exception e) {
			throw new RuntimeException("can not set property " + member, e);
		}
	}

	/**
	 * Non-string values are trimmed first; Boolean.valueOf gives false for anything but "true" in
	 * any case, while bad numbers throw NumberFormatException.
	 */
	private static Object convert(final Class<?> type, final String value) {
		if (type == String.class) {
			return value;
		}
		final String v = value.trim();
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(v);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(v);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(v);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(v);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(v);
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(v);
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(v);
		}
		if (type == char.class || type == Character.class) {
			return Character.valueOf(value.charAt(0));
		}
		throw new IllegalArgumentException("unsupported type:" + type.getName());
	}

}
