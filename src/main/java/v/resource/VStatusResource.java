package v.resource;

/**
 * Lifecycle states; their numeric order matters because enable() compares with greater-than.
 */
public interface VStatusResource {
	/**
	 * 胚胎期。刚创建，依赖尚未查找完毕
	 */
	byte STATUS_EMBRYO = 0;
	/**
	 * 幼儿期
	 */
	byte STATUS_CHILD = 1;
	/**
	 * 童年
	 */
	byte STATUS_YOUTH = 2;
	/**
	 * 成年
	 */
	byte STATUS_ADULT = 3;
	/**
	 * 死亡
	 */
	byte STATUS_DEATH = 4;

	String getName();

	Class<?> getResourceType();

	Object getResource();

	/**
	 * check status of the resource,if it is STATUS_ADULT,means it has injected
	 * the fields,and it has been init
	 * 
	 * @return
	 */
	byte getStatus();

}
