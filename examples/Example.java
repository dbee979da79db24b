/*
 * Feeds a property map to a resource manager, registers a ready Clock object and the Shop class,
 * and runs init. It then prints what Shop received: its mapped properties, the injected clock and
 * a Conn made by ConnBuilder, and tears everything down.
 */
import java.util.HashMap;
import java.util.Map;

import v.Destoryable;
import v.Initializable;
import v.ObjBuilder;
import v.resource.HatchFactoryResourceMgr;
import v.resource.annotation.VBuilderResource;
import v.resource.annotation.VResource;

/**
 * Registers a service with a dependency, a properties package and a built connection, then looks
 * it up. Run: mvn -B -q compile && java -cp target/classes examples/Example.java
 */
public class Example {

	public static void main(final String[] args) {
		final Map<String, String> properties = new HashMap<String, String>();
		// Keys under "shop." match Shop's propertiesPackage, and "12" is a string that has to
		// become the int field size.
		properties.put("shop.title", "Corner Shop");
		properties.put("shop.size", "12");
		properties.put("db.url", "mem:shop");

		final HatchFactoryResourceMgr mgr = new HatchFactoryResourceMgr(properties);
		mgr.addResource("clock", new Clock());
		mgr.addCellClass(Shop.class);
		// Called after all adds: classes registered with addCellClass are created, filled and
		// initialised here, not when added.
		mgr.init();

		final Shop shop = mgr.getResource("shop");
		System.out.println("title = " + shop.title + ", size = " + shop.size);
		System.out.println("clock = " + shop.clock.zone);
		// Expected true, because the field gets the very object registered under the builder name
		// "conn".
		System.out.println("conn = " + shop.conn.url + ", same as looked up: " + (shop.conn == mgr.getResource("conn")));
		mgr.destory();
	}

	static class Clock {
		final String zone = "UTC";
	}

	static class Conn implements Destoryable {
		String url;

		@Override
		public void destory() {
			System.out.println("conn " + url + " closed");
		}
	}

	/**
	 * url has no setter, so "db.url" can reach it only through the field fallback of property
	 * mapping.
	 */
	static class ConnBuilder implements ObjBuilder {
		private String url;

		@Override
		public Object build() {
			final Conn conn = new Conn();
			conn.url = url;
			return conn;
		}
	}

	@VResource(value = "shop", propertiesPackage = "shop")
	static class Shop implements Initializable {
		String title;
		int size;
		@VResource("clock")
		Clock clock;
		@VBuilderResource(name = "conn", value = ConnBuilder.class, propertisPackage = "db")
		Conn conn;

		@Override
		public void init() {
			System.out.println("shop " + title + " ready");
		}
	}

}
