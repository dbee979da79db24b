/*
 * Tracks one registered resource through its stages, holding both the raw object and the object
 * handed out. Dependency fields are recorded by addDepend, matched against the manager in
 * depends(), written into the raw object by injectField, and verified by checkDepends before init
 * runs the object's own init hook. Lookups elsewhere read status and resourceClazz, so these must
 * stay in step with resource.
 */
package v.resource;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import v.Destoryable;
import v.Initializable;
import v.common.helper.ReflectUtil;
import v.common.helper.StrUtil;
import v.common.property.PropertyMapper;

class DefResource implements VStatusResource0, Initializable, Destoryable {
	final String name;
	final String propertiesPackage;
	final Object rawResource;
	Class<?> resourceClazz;// the built object's class once a builder is built

	/**
	 * Null until the first dependency is added; afterwards it holds one entry per injected field,
	 * in the order the fields were handled.
	 */
	List<ResourceDepend> depends;
	/**
	 * 资源依赖字段的个数。当所有字段都赋值时，dependCount为0
	 */
	int dependCount;

	byte status;
	Object resource;// cellObj or return BuildObj

	/**
	 * For cell objects that still need properties and injection; the raw object doubles as the
	 * handed-out resource until a builder replaces it.
	 */
	public DefResource(final String name, final String propertiesPackage, final Object rawResource) {
		this.name = name;
		this.propertiesPackage = propertiesPackage;
		this.rawResource = rawResource;
		resourceClazz = rawResource.getClass();

		depends = null;
		dependCount = 0;

		resource = rawResource;
		status = VStatusResource.STATUS_EMBRYO;// embryo
	}

	/**
	 * For objects registered as finished: no properties package, no dependencies, and ADULT from
	 * the start, so lookups can return it at once.
	 */
	public DefResource(final String name, final Object resource) {
		this.name = name;
		propertiesPackage = null;
		this.rawResource = resource;
		resourceClazz = resource.getClass();

		depends = null;
		dependCount = 0;

		this.resource = resource;
		status = VStatusResource.STATUS_ADULT;
	}

	final void addDepend(final ResourceDepend depend) {
		if (depends == null) {
			depends = new LinkedList<ResourceDepend>();
		}
		depends.add(depend);
		dependCount++;
	}

	void setProperties(final Map<String, String> properties, final PropertyMapper propertyMapper) {
		if (!StrUtil.isEmpty(propertiesPackage)) {
			propertyMapper.setProperties(rawResource, properties, propertiesPackage);
		}

		if (dependCount == 0) { // 没有资源依赖， 整个资源为幼体
			status = VStatusResource.STATUS_YOUTH;
		}
	}

	/**
	 * 获取依赖资源，查找依赖资源
	 *
	 * @param factoryResourceMgr
	 * @return true:所有资源依赖已查找到
	 */
	boolean depends(final HatchFactoryResourceMgr factoryResourceMgr) {
		if (dependCount > 0) {
			for (final ResourceDepend depend : depends) {
				// Resolved entries are skipped, so repeated passes never count a match twice. With
				// three fields and two found on the first pass, dependCount drops to 1 and this
				// returns false; a later pass that finds the third reaches 0.
				if (depend.hasResource()) {
					continue;
				}
				final DefResource res = factoryResourceMgr.getResource(depend.name, depend.clazz);
				if (res != null) {
					depend.setResource(res);
					dependCount--;
				}
			}
		}

		if (dependCount == 0) {// 所有依赖查找完毕
			status = VStatusResource.STATUS_YOUTH;// 更新阶段标识
			return true;
		}
		return false;
	}

	/**
	 * 给某字段赋值
	 */
	final void injectField() {
		if (depends != null) {
			for (final ResourceDepend depend : depends) {
				depend.setValue(rawResource);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see v.Initializable#init()
	 */
	@Override
	public void init() {
		// Throws before any init hook runs if a dependency is unresolved or not yet enabled.
		checkDepends();

		if (resource instanceof Initializable) {
			((Initializable) resource).init();
		} else {
			// Without the Initializable interface, a reflectively found init method is called; any
			// failure is rethrown and the status stays below ADULT.
			final Method method = ReflectUtil.getInitMethod(resource.getClass());
			if (method != null) {
				try {
					method.invoke(resource);
				} catch (final Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}

		status = VStatusResource.STATUS_ADULT;
	}

	final void checkDepends() {
		if (depends == null) {
			return;
		}

		if (dependCount > 0) {
			throw new RuntimeException("depend error");
		}

		for (final ResourceDepend depend : depends) {
			if (!depend.enable()) {
				throw new RuntimeException("depend resource disable:" + depend.name);
			}
		}
	}

	@Override
	public void destory() {
		// Only ADULT resources are torn down, and setting DEATH at the end makes a second call do
		// nothing.
		if (status != VStatusResource.STATUS_ADULT) {
			return;
		}

		if (resource instanceof Destoryable) {
			((Destoryable) resource).destory();
		} else {
			final Method method = ReflectUtil.getDestoryMethod(resource.getClass());
			if (method != null) {
				try {
					method.invoke(resource);
				} catch (final Throwable e) {
					// Failures in a reflective destroy method are printed and swallowed, unlike in
					// init, so the manager's loop moves on to the next resource.
					e.printStackTrace();
				}
			}
		}

		if (depends != null) {
			depends.clear();
		}
		status = VStatusResource.STATUS_DEATH;
	}

	/*
	 * common ----------------------------------
	 */
	@Override
	public final String toString() {
		return name;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final Class<?> getResourceType() {
		return resourceClazz;
	}

	@Override
	public final Object getResource() {
		return resource;
	}

	@Override
	public final byte getStatus() {
		return status;
	}

	@Override
	public final Object setResource(final Object resource) {
		// The replacement must be an instance of resourceClazz, the type used for type lookups.
		if (!this.resourceClazz.isInstance(resource)) {
			throw new RuntimeException("class of resource is not right.");
		}
		final Object ret = this.resource;
		this.resource = resource;
		return ret;
	}

	public final boolean enable() {
		// True for YOUTH, ADULT and DEATH; for YOUTH, 2 > 1.
		return status > VStatusResource.STATUS_CHILD;
	}

}
