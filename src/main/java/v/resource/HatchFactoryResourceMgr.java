/*
 * Registers resources, resolves their dependencies and brings each one to a usable state. Cells
 * are instantiated if needed and mapped from the properties map. Each non-final field marked
 * VResource or VBuilderResource becomes a dependency, and the builders that fields name are
 * registered on the spot. Every stage change is filed through recordStage into the list for the
 * new status. init() drains these lists in order: it resolves embryos, builds children, injects
 * every youth, then runs each youth's init. Caller lookups return only ADULT resources.
 */
package v.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import v.Destoryable;
import v.ObjBuilder;
import v.common.annotation.VIgnore;
import v.common.helper.NumberHelper;
import v.common.helper.ReflectUtil;
import v.common.helper.StrUtil;
import v.common.property.PropertyMapper;
import v.common.property.PropertyObjParserHandler;
import v.common.unit.DefEnumeration;
import v.resource.annotation.VBuilderResource;
import v.resource.annotation.VResource;

public final class HatchFactoryResourceMgr implements Destoryable, VResourceMgr {
	private final PropertyMapper propertyMapper;// 在addResource之前设置（from property）
	private final Map<String, String> properties;
	private final VResourceHandler resourceHandler;

	/**
	 * Every registered resource in registration order, at any stage; dependency lookups scan it,
	 * so they can match resources that are not yet ADULT.
	 */
	private final List<DefResource> resources;
	private final Map<String, DefResource> resourceMap;
	private final List<DefResource> embryos;// 依赖尚未查找完毕的cell
	private final List<DefResource> childs;// 有依赖资源的cell，为空的字段赋值，并且build
	private final List<DefResource> youths;// 依赖分析完毕
	private final List<DefResource> adults;// 已初始化完毕

	/**
	 * Filter passed to PropertyMapper: it rejects methods marked VIgnore and fields marked
	 * VIgnore, VResource or VBuilderResource, the latter two being filled by injection instead.
	 */
	private static final PropertyObjParserHandler HANDLER = new PropertyObjParserHandler()
	{

		@Override
		public boolean allowMethod(final Method method) {
			return method.getAnnotation(VIgnore.class) == null;
		}

		@Override
		public boolean allowField(final Field field) {
			return field.getAnnotation(VIgnore.class) == null && field.getAnnotation(VResource.class) == null
					&& field.getAnnotation(VBuilderResource.class) == null;
		}

	};

	/**
	 * 
	 * @param properties
	 */
	public HatchFactoryResourceMgr(final Map<String, String> properties) {
		this(null, properties);
	}

	public HatchFactoryResourceMgr(final VResourceHandler resourceHandler, final Map<String, String> properties) {
		this.properties = properties;
		this.propertyMapper = new PropertyMapper(HANDLER);
		this.resourceHandler = resourceHandler;

		resources = new LinkedList<DefResource>();
		resourceMap = new HashMap<String, DefResource>();

		embryos = new LinkedList<DefResource>();
		childs = new LinkedList<DefResource>();
		youths = new LinkedList<DefResource>();
		adults = new LinkedList<DefResource>();
	}

	/**
	 * add resource obj
	 * 
	 * @param obj
	 */
	@Override
	public void addResource(final Object obj) {
		addResource(null, obj);
	}

	/**
	 * add resource obj
	 * 
	 * @param name
	 * @param obj
	 */
	@Override
	public void addResource(final String name, final Object obj) {
		final String n = getName(name, obj.getClass(), null);
		// Names are unique: a later registration under the same name, explicit or derived, is
		// silently ignored and the first one stays.
		if (resourceMap.containsKey(n)) {
			return;
		}
		addResource0(new DefResource(n, obj));
	}

	/**
	 * add cell resource class
	 * 
	 * @param clazz
	 */
	public void addCellClass(final Class<?> clazz) {
		final VResource rc = clazz.getAnnotation(VResource.class);
		// Without a VResource annotation, the name and properties package are both null, so the
		// derived default name is used.
		addCellClass(rc == null ? null : rc.value(), rc == null ? null : rc.propertiesPackage(), clazz);
	}

	/**
	 * add cell resource class
	 * 
	 * @param name
	 * @param clazz
	 */
	public void addCellClass(final String name, final Class<?> clazz) {
		addCellClass(name, null, clazz);
	}

	/**
	 * add cell resource class
	 * 
	 * @param name
	 * @param propertiesPackage
	 * @param clazz
	 */
	public void addCellClass(final String name, final String propertiesPackage, final Class<?> clazz) {
		final String n = getName(name, clazz, propertiesPackage);
		if (resourceMap.containsKey(n)) {
			return;
		}
		// The class is instantiated only after the duplicate check, so a taken name creates no
		// instance.
		addCell0(n, propertiesPackage, clazz, ReflectUtil.newObj(clazz));
	}

	/**
	 * add cell resource obj
	 * 
	 * @param obj
	 */
	public void addCellObj(final Object obj) {
		final VResource rc = obj.getClass().getAnnotation(VResource.class);
		addCellObj(rc == null ? null : rc.value(), rc == null ? null : rc.propertiesPackage(), obj);
	}

	/**
	 * add cell resource obj
	 * 
	 * @param name
	 * @param obj
	 */
	public void addCellObj(final String name, final Object obj) {
		addCellObj(name, null, obj);
	}

	/**
	 * add cell resource obj
	 * 
	 * @param name
	 * @param propertiesPackage
	 * @param obj
	 */
	public void addCellObj(final String name, final String propertiesPackage, final Object obj) {
		final Class<?> clazz = obj.getClass();
		final String n = getName(name, clazz, propertiesPackage);
		if (resourceMap.containsKey(n)) {
			return;
		}
		addCell0(n, propertiesPackage, clazz, obj);
	}

	private void addCellBuilder(final VBuilderResource rc) {
		final String name = rc.name();
		final String propertiesPackage = rc.propertisPackage();
		final Class<?> clazz = rc.value();
		final String n = getName(name, clazz, propertiesPackage);
		if (resourceMap.containsKey(n)) {
			return;
		}
		addCell0(n, propertiesPackage, clazz, ReflectUtil.newObj(clazz));
	}

	private void addCell0(final String name, final String propertiesPackage, final Class<?> clazz, final Object obj) {
		final DefResource cellResource;
		if (ObjBuilder.class.isAssignableFrom(clazz)) {
			cellResource = new BuilderResource(name, propertiesPackage, obj);
		} else {
			cellResource = new DefResource(name, propertiesPackage, obj);
		}
		for (final Field f : ReflectUtil.getAllFields(clazz)) {
			// Final fields never become dependencies.
			if (Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			handleField(f, cellResource);
		}
		// Properties are set before filing, so the stage that setProperties leaves behind (YOUTH
		// when there are no dependencies, ADULT for a dependency-free builder) decides which list
		// recordStage picks.
		cellResource.setProperties(properties, propertyMapper);
		addResource0(cellResource);
	}

	private void handleField(final Field field, final DefResource cellResource) {
		VBuilderResource br;
		// When a field carries both annotations, only VBuilderResource counts.
		if ((br = field.getAnnotation(VBuilderResource.class)) != null) {
			field.setAccessible(true);
			cellResource.addDepend(new ResourceDepend(br.name(), field.getType(), field));
			// Registers the builder class the annotation names, recursively handling its fields,
			// before the current cell is filed; the dependency itself is looked up under the
			// annotation's name.
			addCellBuilder(br);// here important!
		} else {
			VResource rc;
			if ((rc = field.getAnnotation(VResource.class)) != null) {
				field.setAccessible(true);
				cellResource.addDepend(new ResourceDepend(rc.value(), field.getType(), field));
			}
		}
	}

	/**
	 * Unit
	 * 
	 * @param <T>
	 * @param name
	 * @return {@link VStatusResource#getResource()}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getResource(final String name) {
		final DefResource cr = resourceMap.get(name);
		// Returns null for resources that exist but are not yet ADULT.
		if (cr != null && cr.getStatus() == VStatusResource.STATUS_ADULT) {
			return (T) cr.getResource();
		}
		return null;
	}

	/**
	 * Unit
	 * 
	 * @param <T>
	 * @param clazz
	 * @return {@link VStatusResource#getResource()}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getResource(final Class<T> clazz) {
		// Tries the default name for the class first if it holds an instance of it, then the first
		// ADULT whose class is assignable, in adult list order.
		final Object ret = getResource(getName(null, clazz, null));
		// The default name is built without a properties package, so a cell registered with one is
		// reached only by the adult scan.
		if (clazz.isInstance(ret)) {
			return (T) ret;
		}
		for (final DefResource cr : adults) {
			if (clazz.isAssignableFrom(cr.resourceClazz)) {
				return (T) cr.getResource();
			}
		}
		return null;
	}

	/**
	 * multi
	 * 
	 * @param <T>
	 * @param clazz
	 * @return List<T>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> getResources(final Class<T> clazz) {
		// Returns every ADULT whose type is assignable to clazz, in the order they became ADULT;
		// the list is empty when none match.
		final List<T> list = new LinkedList<T>();
		for (final DefResource cr : adults) {
			if (clazz.isAssignableFrom(cr.resourceClazz)) {
				list.add((T) cr.getResource());
			}
		}
		return list;
	}

	private void setDepends() {
		int count;
		// Passes repeat until one moves nothing, because a builder leaves EMBRYO only after each
		// builder it depends on has left it, possibly in the same pass.
		do {
			count = 0;
			for (final Iterator<DefResource> it = embryos.iterator(); it.hasNext();) {
				final DefResource c = it.next();
				if (c.depends(this)) {
					it.remove();
					recordStage(c);
					count++;
				}
			}
		} while (count > 0);
	}

	/**
	 * init all resources
	 */
	public void init() {
		setDepends();
		// Any resource still in EMBRYO has a dependency that was never found, or belongs to
		// builders waiting on each other, and init stops here.
		if (embryos.size() > 0) {
			throw new RuntimeException("");
		}

		// The handler sees each youth before any field is injected or any init hook runs.
		if (resourceHandler != null) {
			for (final DefResource cr : youths) {
				resourceHandler.onResource(this, cr);
			}
		}

		// Children are built in the order they left EMBRYO, so the builders each one depends on
		// are already ADULT; recordStage then files each under adults.
		for (final DefResource cr : childs) {
			((BuilderResource) cr).build();
			recordStage(cr);

			if (resourceHandler != null) {
				resourceHandler.onResource(this, cr);
			}
		}
		childs.clear();

		// All youths are injected before any is initialized, so a field may hold another youth's
		// raw object whose init has not run yet.
		for (final DefResource cr : youths) {
			cr.injectField();
		}

		for (final DefResource cr : youths) {
			cr.init();
			recordStage(cr);
		}
		youths.clear();
	}

	@Override
	public void destory() {
		// The handler is told before anything is destroyed; only the adult list is torn down, in
		// the order its resources became ADULT.
		if (resourceHandler != null) {
			resourceHandler.onDestory(this);
		}

		for (final DefResource cr : adults) {
			cr.destory();
		}
		adults.clear();

		resources.clear();
		resourceMap.clear();
	}

	private void addResource0(final DefResource res) {
		resources.add(res);
		resourceMap.put(res.name, res);
		recordStage(res);
	}

	/**
	 * 
	 * @param res
	 */
	private void recordStage(final DefResource res) {
		switch (res.getStatus()) {
		case VStatusResource.STATUS_EMBRYO:
			embryos.add(res);
			break;
		case VStatusResource.STATUS_CHILD:
			childs.add(res);
			break;
		case VStatusResource.STATUS_YOUTH:
			youths.add(res);
			break;
		case VStatusResource.STATUS_ADULT:
			adults.add(res);
			break;
		// DEATH and any other status are not filed.
		default:
			break;
		}
	}

	final DefResource getResource(final String name, final Class<?> clazz) {
		// Resolves a dependency for DefResource.depends. With an empty name it tries the type's
		// default name, then the first resource in registration order, at any stage, whose type is
		// assignable. With a name it uses the map alone and does not check the type.
		if (StrUtil.isEmpty(name)) {
			DefResource ret = resourceMap.get(getName(null, clazz, null));
			if (ret != null) {
				return ret;
			}

			for (final DefResource cr : resources) {
				if (clazz.isAssignableFrom(cr.resourceClazz)) {
					return cr;
				}
			}
			return null;
		}
		return resourceMap.get(name);
	}

	@Override
	public Enumeration<VStatusResource> enumeration() {
		return new DefEnumeration<VStatusResource>(resources.iterator());
	}

	@Override
	public PropertyMapper getPropertyMapper() {
		return propertyMapper;
	}

	/**
	 * @param name
	 * @param clazz
	 * @param propertiesPackage
	 * @return
	 */
	private static final String getName(final String name, final Class<?> clazz, final String propertiesPackage) {
		// An explicit name wins. Otherwise the name is the class name, then "(0x", the class hash
		// code written by NumberHelper.to32Str, and ")", then "-" and the properties package when
		// one is given, so one class registered under two packages gets two names.
		if (!StrUtil.isEmpty(name)) {
			return name;
		}
		final StringBuilder sb = new StringBuilder(64);
		sb.append(clazz.getName()).append("(0x");
		NumberHelper.to32Str(sb, clazz.hashCode());
		sb.append(')');
		if (!StrUtil.isEmpty(propertiesPackage)) {
			sb.append('-').append(propertiesPackage);
		}
		return sb.toString();
	}

}
