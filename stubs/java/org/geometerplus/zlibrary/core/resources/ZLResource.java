/*
 * Stand-in for the e-book reader's resource lookup: the "menu" labels that the app's reader menu
 * shows. Any other key answers with the key itself.
 */
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public class ZLResource {
	private static final Map<String, String> MENU = new HashMap<String, String>();

	static {
		MENU.put("toc", "目录");
		MENU.put("night", "夜间");
		MENU.put("day", "日间");
		MENU.put("preferences", "设置");
		MENU.put("increaseFont", "放大字体");
		MENU.put("decreaseFont", "缩小字体");
	}

	private final String name;
	private final String value;

	private ZLResource(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static ZLResource resource(String name) {
		return new ZLResource(name, name);
	}

	public ZLResource getResource(String key) {
		String label = "menu".equals(name) ? MENU.get(key) : null;
		return new ZLResource(key, label != null ? label : key);
	}

	public String getValue() {
		return value;
	}
}
