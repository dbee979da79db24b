package v.common.property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Filter deciding which setters and fields property mapping may set.
 */
public interface PropertyObjParserHandler {

	/**
	 * Returning false makes mapping fall back to a field of that name.
	 */
	boolean allowMethod(Method method);

	boolean allowField(Field field);

}
