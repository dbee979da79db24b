/*
 * Contract of a resource manager: register finished objects, look them up by name or type,
 * enumerate them, and reach the property mapper.
 */
package v.resource;

import java.util.Enumeration;
import java.util.List;

import v.common.property.PropertyMapper;

public interface VResourceMgr {

	<T> T getResource(Class<T> clazz);

	<T> List<T> getResources(Class<T> clazz);

	<T> T getResource(String name);

	void addResource(Object obj);

	void addResource(String name, Object obj);

	Enumeration<VStatusResource> enumeration();

	PropertyMapper getPropertyMapper();

}
