package v.resource;

/**
 * Adds replacement of the exposed resource object.
 */
public interface VStatusResource0 extends VStatusResource {
	/**
	 * @param resource
	 * @return the old resource
	 */
	Object setResource(Object resource);
}
