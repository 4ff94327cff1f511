// Stand-in for the shop backend's data: what the real server keeps in its database, here in memory,
// started from the seed files in stubs/server/seed/.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state. Handlers run one at a time (ShopServer locks this object), so plain collections do.
 * Records of a user carry that user's "userid".
 */
public final class ShopState {
	/** The seed folder; the system property shop.seed overrides it. */
	static final File SEED = new File(System.getProperty("shop.seed", "stubs/server/seed"));

	public final Map<String, JsonObject> users = new LinkedHashMap<>(); // userid -> user
	public final Map<String, String> sessions = new HashMap<>(); // sigen -> userid
	public final Map<String, String> keys = new HashMap<>(); // key -> userid
	public final List<JsonObject> addresses = new ArrayList<>();
	public final List<JsonObject> cards = new ArrayList<>();
	public final List<JsonObject> orders = new ArrayList<>();
	public final List<JsonObject> refunds = new ArrayList<>();
	public final List<JsonObject> points = new ArrayList<>();
	public final Map<String, ShopServer.Raw> files = new HashMap<>(); // stored uploads by name
	public final Map<String, String> outbox = new HashMap<>(); // phone -> last SMS "sent" to it
	private final Map<String, JsonArray> seeds = new HashMap<>();
	private long lastId = 1000;

	ShopState() {
		for (JsonElement u : seed("users")) {
			users.put(u.getAsJsonObject().get("userid").getAsString(), u.getAsJsonObject());
		}
		for (JsonElement a : seed("addresses")) {
			addresses.add(a.getAsJsonObject());
		}
		for (JsonElement c : seed("cards")) {
			cards.add(c.getAsJsonObject());
		}
	}

	/** The array in seed/AREA.json (read once, then kept and changed in memory); empty when there is none. */
	public JsonArray seed(String area) {
		JsonArray a = seeds.get(area);
		if (a == null) {
			byte[] bytes = seedFile(area + ".json");
			a = bytes == null ? new JsonArray() : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray();
			seeds.put(area, a);
		}
		return a;
	}

	/** A file of the seed folder (or of /seed/ on the class path), null when there is none. */
	public static byte[] seedFile(String name) {
		try {
			File f = new File(SEED, name);
			if (f.isFile()) {
				return Files.readAllBytes(f.toPath());
			}
			InputStream in = ShopState.class.getResourceAsStream("/seed/" + name);
			return in == null ? null : ShopServer.readAll(in);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new id, unique in this server. */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** The user whose username or phone is NAME, or null. */
	public JsonObject userByName(String name) {
		for (JsonObject u : users.values()) {
			if (name.equals(u.get("username").getAsString()) || name.equals(u.get("phone").getAsString())) {
				return u;
			}
		}
		return null;
	}

	/** The records of LIST that belong to user UID. */
	public List<JsonObject> of(List<JsonObject> list, String uid) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject o : list) {
			if (uid.equals(o.get("userid").getAsString())) {
				mine.add(o);
			}
		}
		return mine;
	}
}
