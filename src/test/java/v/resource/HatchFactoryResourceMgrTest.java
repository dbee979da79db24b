/*
 * Drives HatchFactoryResourceMgr only through its public calls, one behaviour per test: ready
 * objects, classes created at init, builders, property mapping, the handler, enumeration with
 * teardown, and init failures. The nested classes are fixtures shared across tests. Objects torn
 * down append their names to the static LOG, which each test starts empty, so teardown order can
 * be asserted.
 */
package v.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import v.Destoryable;
import v.Initializable;
import v.ObjBuilder;
import v.common.annotation.VIgnore;
import v.resource.annotation.VBuilderResource;
import v.resource.annotation.VResource;

/**
 * One test a job of the manager, used as a caller uses it.
 */
public class HatchFactoryResourceMgrTest {
	/**
	 * Static, so it outlives a single test; clearLog empties it before each one.
	 */
	static final List<String> LOG = new ArrayList<String>();

	@Before
	public void clearLog() {
		LOG.clear();
	}

	/**
	 * Implements neither interface; its package-private init and destory are expected to run
	 * anyway, and inits counts how often init ran.
	 */
	static class Store {
		int inits;

		void init() {
			inits++;
		}

		void destory() {
			LOG.add("store");
		}
	}

	static class Repo {
	}

	/**
	 * An unnamed field dependency declared in a superclass, expected to be injected by type into
	 * Shop.
	 */
	static class Base {
		@VResource
		Repo repo;// by type, declared in the superclass
	}

	@VResource("shop")
	static class Shop extends Base implements Initializable {
		@VResource("store")
		Store store;
		boolean ready;

		@Override
		public void init() {
			// True only if both dependencies were injected before init ran.
			ready = store != null && repo != null;
		}
	}

	static class Conn {
		Store store;
	}

	static class ConnBuilder implements ObjBuilder, Destoryable {
		@VResource("store")
		Store store;

		@Override
		public Object build() {
			final Conn conn = new Conn();
			conn.store = store;
			return conn;
		}

		@Override
		public void destory() {
			LOG.add("builder");
		}
	}

	/**
	 * A builder that itself depends on the resource "direct", also built, and returns that same
	 * Conn, so "pool" and "direct" hold one object.
	 */
	static class Pool implements ObjBuilder {
		@VResource("direct")
		Conn conn;

		@Override
		public Object build() {
			return conn;
		}
	}

	static class Client {
		@VBuilderResource(name = "conn", value = ConnBuilder.class)
		Conn conn;
	}

	@Test
	public void readyObjectsAreFoundByNameAndType() {
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(null);
		final ArrayList<String> list = new ArrayList<String>();
		final HashSet<String> set = new HashSet<String>();
		mgr.addResource("list", list);
		// A duplicate name: the test expects the first object to stay, and the LinkedList never
		// shows up in getResources(List.class).
		mgr.addResource("list", new LinkedList<String>());
		mgr.addResource(set);

		assertSame(list, mgr.getResource("list"));
		assertSame(set, mgr.getResource(HashSet.class));
		assertSame(list, mgr.getResource(List.class));
		assertEquals(Arrays.asList(list), mgr.getResources(List.class));
	}

	@Test
	public void cellResourcesAreResolvedInjectedAndInitialised() {
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(null);
		final Repo repo = new Repo();
		// the dependent first: its dependencies are registered after it
		mgr.addCellClass(Shop.class);
		mgr.addCellClass("store", Store.class);
		mgr.addCellObj("repo", repo);
		// Cell classes are not created when added, so nothing is found under "store" until init.
		assertNull(mgr.getResource("store"));
		mgr.init();

		final Shop shop = mgr.getResource("shop");
		final Store store = mgr.getResource("store");
		assertTrue(shop.ready);
		assertSame(store, shop.store);
		assertSame(repo, shop.repo);
		assertSame(repo, mgr.getResource("repo"));
		// Exactly one init, although store is also injected into shop.
		assertEquals(1, store.inits);
		assertSame(shop, mgr.getResource(Shop.class));
	}

	@Test
	public void builderFieldReceivesTheBuiltObject() {
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(null);
		mgr.addCellClass(Client.class);
		// a builder on a builder registered after it
		mgr.addCellClass("pool", Pool.class);
		mgr.addCellClass("direct", ConnBuilder.class);
		mgr.addCellClass(ConnBuilder.class);
		mgr.addCellClass("store", Store.class);
		mgr.init();

		final Client client = mgr.getResource(Client.class);
		assertSame(mgr.getResource("store"), client.conn.store);
		assertSame(client.conn, mgr.getResource("conn"));
		assertSame(mgr.getResource("store"), mgr.<Conn> getResource("direct").store);
		assertSame(mgr.getResource("direct"), mgr.getResource("pool"));
		// built objects are found by their own type, not by the builder's
		assertEquals(4, mgr.getResources(Conn.class).size());
		assertNull(mgr.getResource(ConnBuilder.class));
	}

	/**
	 * No name is given, so the test finds it by type.
	 */
	@VResource(propertiesPackage = "cfg")
	static class Config {
		String name;
		int port;
		Boolean debug;
		long timeout;
		@VIgnore
		String secret = "keep";
		@VResource("store")
		Store store;

		/**
		 * The property "3" arrives here and is stored as 3000.
		 */
		public void setTimeout(final long seconds) {
			timeout = seconds * 1000;
		}

		@VIgnore
		public void setPort(final int port) {
			this.port = -1;
		}
	}

	@Test
	public void propertiesAreMappedOntoSettersAndFields() {
		final Map<String, String> properties = new HashMap<String, String>();
		properties.put("cfg.name", "alpha");
		properties.put("cfg.port", "8080");
		properties.put("cfg.debug", "true");
		properties.put("cfg.timeout", "3");
		properties.put("cfg.secret", "lost");
		properties.put("cfg.store", "lost");
		// Outside the "cfg." package, so Config keeps name "alpha"; only the direct call below
		// uses it.
		properties.put("cfgx.name", "beta");
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(properties);
		mgr.addCellClass(Config.class);
		mgr.addCellClass("store", Store.class);
		mgr.init();

		final Config config = mgr.getResource(Config.class);
		assertEquals("alpha", config.name);
		assertEquals(8080, config.port);
		assertEquals(Boolean.TRUE, config.debug);
		assertEquals(3000, config.timeout);
		assertEquals("keep", config.secret);
		assertSame(mgr.getResource("store"), config.store);

		final Config other = new Config();
		mgr.getPropertyMapper().setProperties(other, properties, "cfgx");
		assertEquals("beta", other.name);
	}

	@Test
	public void handlerHearsResourcesAndMaySwapThem() {
		final Store swapped = new Store();
		final List<String> heard = new ArrayList<String>();
		final VResourceHandler handler = new VResourceHandler()
		{
			@Override
			public Object onResource(final VResourceMgr mgr, final VStatusResource0 resource) {
				heard.add(resource.getName());
				if ("store".equals(resource.getName())) {
					try {
						// Expected to throw, because a Repo is not of the store's type.
						resource.setResource(new Repo());
						fail("an object of another class is refused");
					} catch (final RuntimeException e) {
						// refused
					}
					// Swapping here replaces the object everywhere: it is what getResource
					// returns, what the client's builder injects, and what gets init once.
					resource.setResource(swapped);
				}
				return null;
			}

			@Override
			public void onDestory(final VResourceMgr mgr) {
				heard.add("destory");
			}
		};
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(handler, null);
		mgr.addCellClass("client", Client.class);
		mgr.addCellClass("store", Store.class);
		mgr.init();

		assertSame(swapped, mgr.getResource("store"));
		assertSame(swapped, mgr.<Client> getResource("client").conn.store);
		assertEquals(1, swapped.inits);
		mgr.destory();
		// Expected order is store before client, although client was added first, then the built
		// conn, then the teardown callback.
		assertEquals(Arrays.asList("store", "client", "conn", "destory"), heard);
	}

	@Test
	public void enumerationListsAndDestoryTearsDownInAdultOrder() {
		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(null);
		mgr.addResource("ready", new Destoryable()
		{
			@Override
			public void destory() {
				LOG.add("ready");
			}
		});
		mgr.addCellClass("client", Client.class);
		mgr.addCellClass("store", Store.class);
		mgr.init();

		final List<String> seen = new ArrayList<String>();
		for (final Enumeration<VStatusResource> e = mgr.enumeration(); e.hasMoreElements();) {
			final VStatusResource r = e.nextElement();
			assertEquals(VStatusResource.STATUS_ADULT, r.getStatus());
			seen.add(r.getName() + ":" + r.getResourceType().getSimpleName());
		}
		Collections.sort(seen);
		// "ready:" because an anonymous class has an empty simple name; "conn:Conn" shows a
		// builder entry reports the built object's type.
		assertEquals(Arrays.asList("client:Client", "conn:Conn", "ready:", "store:Store"), seen);

		mgr.destory();
		// The ready object, the builder and the store are destroyed in that order; Client has no
		// destory and adds nothing.
		assertEquals(Arrays.asList("ready", "builder", "store"), LOG);
		assertNull(mgr.getResource("store"));
		// After destory both lookups and enumeration come back empty.
		assertTrue(!mgr.enumeration().hasMoreElements());
	}

	static class BadInit {
		void init() {
			throw new IllegalStateException("bad");
		}
	}

	@Test
	public void initFailsOnUnresolvedDependencyAndFailingInit() {
		final HatchFactoryResourceMgr unresolved = new HatchFactoryResourceMgr(null);
		unresolved.addCellClass(Shop.class);
		try {
			unresolved.init();
			fail("store and repo are missing");
		} catch (final RuntimeException e) {
			// A failed init leaves the dependent unregistered.
			assertNull(unresolved.getResource("shop"));
		}

		final HatchFactoryResourceMgr bad = new HatchFactoryResourceMgr(null);
		bad.addCellClass("bad", BadInit.class);
		try {
			bad.init();
			fail("init threw");
		} catch (final RuntimeException e) {
			// The test expects the IllegalStateException from BadInit.init two cause levels below
			// the thrown exception.
			assertTrue(e.getCause().getCause() instanceof IllegalStateException);
		}
	}

}
