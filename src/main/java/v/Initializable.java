package v;

/**
 * A resource that is initialised once its dependencies are injected.
 */
public interface Initializable {

	/**
	 * init
	 */
	void init();

}
