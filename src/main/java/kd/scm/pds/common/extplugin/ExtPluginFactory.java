/*
 * The single instance reads extplugin.properties from the classpath once, when the class
 * initialises. Each property maps a name to a comma-separated list of class names. Each lookup
 * builds new instances of those classes through their no-argument constructors, in the listed
 * order.
 */
package kd.scm.pds.common.extplugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Makes the handlers registered by name in extplugin.properties. */
public class ExtPluginFactory {

	private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();

	private final Properties registry = new Properties();

	private ExtPluginFactory() {
		// A missing resource leaves the registry empty, so every lookup returns an empty list. A
		// read error instead fails class initialisation with IllegalStateException.
		try (InputStream in = ExtPluginFactory.class.getClassLoader().getResourceAsStream("extplugin.properties")) {
			if (in != null) {
				registry.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read extplugin.properties", e);
		}
	}

	public static ExtPluginFactory getInstance() {
		return INSTANCE;
	}

	/** New instances, in registry order, of the classes registered under name. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getExtPluginInstancesSingle(String name, String bizKey) {
		List<T> list = new ArrayList<>();
		// An unregistered name yields "", which split turns into one empty entry that the check
		// below skips.
		String classes = registry.getProperty(name, "");
		for (String className : classes.split(",")) {
			className = className.trim();
			if (className.isEmpty()) {
				continue;
			}
			try {
				// The cast to T is unchecked, so a class of the wrong type fails only where the
				// caller first uses it.
				list.add((T) Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | LinkageError e) {
				// One class that cannot be loaded or built aborts the whole lookup, and no partial
				// list is returned.
				throw new IllegalStateException("cannot create ext plugin " + className, e);
			}
		}
		return list;
	}
}
