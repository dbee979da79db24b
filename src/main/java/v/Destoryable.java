package v;

/**
 * A resource that is torn down when its manager is destroyed.
 */
public interface Destoryable {

	/**
	 * destory
	 */
	void destory();

}
