// Stand-in for the host platform's API: a plain in-memory replacement, not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The rows of an entry (or of a query result).
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;
}
