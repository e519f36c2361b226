// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {

	private final String name;

	public DynamicProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
