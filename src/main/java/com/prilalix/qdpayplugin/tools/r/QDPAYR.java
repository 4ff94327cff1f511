/*
 * Finds resource ids by name through Resources.getIdentifier on QDPayPluginApp.app's context.
 * There is one nested class per resource type, and each takes the package to search.
 */
package com.prilalix.qdpayplugin.tools.r;

import com.prilalix.qdpayplugin.QDPayPluginApp;

/** The plug-in's resources, found by name in the host's package at run time. */
public class QDPAYR {

	static int find(String packageName, String type, String name) {
		// getIdentifier gives 0 when nothing matches rather than throwing; QDPayPluginApp.app must
		// be set before any call.
		return QDPayPluginApp.app.getContext().getResources().getIdentifier(name, type, packageName);
	}

	public static class layout {
		public static int getId(String packageName, String name) {
			return find(packageName, "layout", name);
		}
	}

	public static class id {
		public static int getId(String packageName, String name) {
			return find(packageName, "id", name);
		}
	}

	public static class string {
		public static int getId(String packageName, String name) {
			return find(packageName, "string", name);
		}
	}

	public static class style {
		public static int getId(String packageName, String name) {
			return find(packageName, "style", name);
		}
	}

	public static class drawable {
		public static int getId(String packageName, String name) {
			return find(packageName, "drawable", name);
		}
	}

	public static class anim {
		public static int getId(String packageName, String name) {
			return find(packageName, "anim", name);
		}
	}
}
