// Stand-in for the shop's image server (Constant.updateimage) and its plain file downloads.
package com.calvobex.jmsht.server;

import java.net.URLConnection;
import java.util.UUID;

/** Uploads (multipart img + key) kept in memory, and GET /files/NAME for them and for seed/files/NAME. */
final class FileEndpoints {
	static final String UPLOAD = "/fileUpload/p/file!upload";

	static void register(ShopServer s) {
		ShopState st = s.state();

		// Answer "0#<24-char id>#<address>": AccountInfoActivity checks split("#")[0] and keeps substring(27).
		s.on(UPLOAD, q -> {
			byte[] img = q.files.get("img");
			if (!st.keys.containsKey(q.p("key"))) {
				return "1#key";
			} else if (img == null || img.length == 0) {
				return "2#img";
			}
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
			String file = q.fileNames.get("img");
			String name = id + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : "");
			st.files.put(name, new ShopServer.Raw(type(name), img));
			return "0#" + id + "#" + q.base + "/files/" + name;
		});

		s.under("/files/", q -> {
			String name = q.path.substring("/files/".length());
			ShopServer.Raw stored = st.files.get(name);
			byte[] seed = stored != null || name.contains("..") ? null : ShopState.seedFile("files/" + name);
			return stored != null ? stored : seed == null ? null : new ShopServer.Raw(type(name), seed);
		});
	}

	static String type(String name) {
		String t = URLConnection.guessContentTypeFromName(name);
		return name.endsWith(".apk") ? "application/vnd.android.package-archive" : t != null ? t : "application/octet-stream";
	}
}
