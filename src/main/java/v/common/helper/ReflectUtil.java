package v.common.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers; non-public classes and members are made accessible.
 */
public final class ReflectUtil {

	private ReflectUtil() {
	}

	/**
	 * New instance through the no-argument constructor.
	 * 
	 * @param clazz
	 * @return the new object
	 */
	public static <T> T newObj(final Class<T> clazz) {
		try {
			// Needs a declared no-argument constructor; any failure is wrapped in a
			// RuntimeException naming the class.
			final Constructor<T> constructor = clazz.getDeclaredConstructor();
			// Lets non-public classes and constructors be instantiated.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (final Exception e) {
			throw new RuntimeException("can not create " + clazz.getName(), e);
		}
	}

	/**
	 * @param clazz
	 * @return fields declared by the class and all its superclasses
	 */
	public static List<Field> getAllFields(final Class<?> clazz) {
		final List<Field> fields = new ArrayList<Field>();
		// Subclass fields come before superclass fields, so a search stops on the nearest one.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}

	/**
	 * @param clazz
	 * @return the no-argument init method of the class or a superclass, or null
	 */
	public static Method getInitMethod(final Class<?> clazz) {
		return getNoArgMethod(clazz, "init");
	}

	/**
	 * @param clazz
	 * @return the no-argument destory method of the class or a superclass, or null
	 */
	public static Method getDestoryMethod(final Class<?> clazz) {
		return getNoArgMethod(clazz, "destory");
	}

	private static Method getNoArgMethod(final Class<?> clazz, final String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				// Finds non-public methods but not inherited ones, hence the walk up; the nearest
				// declaration wins.
				final Method method = c.getDeclaredMethod(name);
				method.setAccessible(true);
				return method;
			} catch (final NoSuchMethodException e) {
				// look in the superclass
			}
		}
		// No class in the chain declares it.
		return null;
	}

}
