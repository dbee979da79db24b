/*
 * Wraps an ObjBuilder cell so that the registered resource becomes the object the builder
 * produces. Properties are mapped onto the builder first. Once every dependency field is resolved
 * and each dependency has left EMBRYO, build() injects the builder's fields, calls its build
 * method, and replaces the resource and its type with the result, moving straight to ADULT.
 * Destruction targets the built object and falls back to the builder.
 */
package v.resource;

import java.lang.reflect.Method;
import java.util.Map;

import v.Destoryable;
import v.ObjBuilder;
import v.common.helper.ReflectUtil;
import v.common.property.PropertyMapper;

class BuilderResource extends DefResource {

	public BuilderResource(final String name, final String propertiesPackage, final Object rawResource) {
		super(name, propertiesPackage, rawResource);
	}

	@Override
	public void setProperties(final Map<String, String> properties, final PropertyMapper propertyMapper) {
		super.setProperties(properties, propertyMapper);
		// A builder with no dependency fields is built right away during registration, so the
		// manager files it under ADULT instead of YOUTH.
		if (dependCount == 0) {// 所有依赖查找完毕。可编译
			build();
		}
	}

	@Override
	public boolean depends(final HatchFactoryResourceMgr factoryResourceMgr) {
		if (super.depends(factoryResourceMgr)) {// 所有依赖查找完毕
			// Waits in EMBRYO until every resource it depends on is filed, so the builders it
			// depends on come before it in the CHILD list.
			for (final ResourceDepend depend : depends) {
				if (depend.resource.getStatus() == VStatusResource.STATUS_EMBRYO) {
					status = VStatusResource.STATUS_EMBRYO;
					return false;
				}
			}
			status = VStatusResource.STATUS_CHILD;// 更新阶段标识
			return true;
		}
		return false;
	}

	/**
	 * build
	 */
	final void build() {// make resource
		checkDepends();
		injectField();
		resource = ((ObjBuilder) rawResource).build();
		resourceClazz = resource.getClass();
		status = VStatusResource.STATUS_ADULT;// 更新阶段标识
	}

	@Override
	public void destory() {
		if (status != VStatusResource.STATUS_ADULT) {
			return;
		}

		if (resource instanceof Destoryable) {
			((Destoryable) resource).destory();
		} else {
			// When the built object has neither hook, the builder's own Destoryable hook is tried.
			final Method method = ReflectUtil.getDestoryMethod(resource.getClass());
			if (method != null) {
				try {
					method.invoke(resource);
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			} else if (rawResource instanceof Destoryable) {
				((Destoryable) rawResource).destory();
			}
		}

		if (depends != null) {
			depends.clear();
		}
		status = VStatusResource.STATUS_DEATH;
	}

}
