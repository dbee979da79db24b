/*
 * Callback deciding whether a given reflected field is allowed.
 */
package v.resource;

import java.lang.reflect.Field;

public interface VResourceFieldHandler {

	boolean allowField(Field field);

}
