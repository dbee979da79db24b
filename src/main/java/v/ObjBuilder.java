package v;

/**
 * Builds the object that stands as a resource in place of the builder.
 */
public interface ObjBuilder {

	/**
	 * @return the built object
	 */
	Object build();

}
