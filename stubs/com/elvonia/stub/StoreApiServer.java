package com.elvonia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the store API (/store-web/api/v1/store/...) for runs and tests
 * here. Its state lives in memory, seeded at start from seed.json beside this class: the config,
 * a catalogue of standard products, and one merchant with a store, goods and orders. Answers are
 * HTTP 200 with {"code":200,...}, or {"code":N,"desc":"..."} for a refused request; a call that
 * needs a session and has no known "t" header gets HTTP 401. The appid/time/sign query parameters
 * are not checked. Verification codes and receipt codes, which would go out by SMS, are printed
 * on System.out. Uploaded pictures are kept and served under /pictures/, the h5s pages under /h5/.
 * The app reaches it when DomainManager's "main" preference is baseUrl().
 */
public class StoreApiServer {
	private static final String API = "/store-web/api/v1/store";
	private static final String[] STORE_FIELDS = { "name", "phone", "address", "businessDistrict",
			"imageUrl", "tags", "freight", "freightArea", "postage", "freeShippingPrice" };

	/** A refused request: answered {"code":code,"desc":desc}; code 401 is sent as HTTP 401. */
	static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final String base;
	private final JsonObject config;
	private final List<JsonObject> products = new ArrayList<JsonObject>();
	private final List<JsonObject> merchants = new ArrayList<JsonObject>();
	private final List<JsonObject> stores = new ArrayList<JsonObject>();
	/** One row per goods spec, carrying its goods' fields. */
	private final List<JsonObject> specs = new ArrayList<JsonObject>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** token to merchant */
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** phone to the last verification code sent */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Map<String, String> pages = new HashMap<String, String>();
	private final Random random = new Random();
	private long nextId = 100000;
	/** Leaves an empty list (a page's, a merchant's stores) out of the answer, as a server that drops empty fields does. */
	public boolean omitEmptyLists;

	private StoreApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				StoreApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		seed = absolute(seed).getAsJsonObject();
		config = seed.getAsJsonObject("config");
		for (JsonElement city : config.getAsJsonArray("cities")) {
			city.getAsJsonObject().addProperty("domain", base);
		}
		for (JsonElement e : seed.getAsJsonArray("products")) {
			products.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("merchants")) {
			merchants.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("stores")) {
			stores.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			addGoods(e.getAsJsonObject(), true);
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			orders.add(e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
			pages.put(e.getKey(), e.getValue().getAsString());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet()) {
			pictures.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		}
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StoreApiServer start(int port) {
		try {
			StoreApiServer s = new StoreApiServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to store as DomainManager's "main" preference; the app appends the API path. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		StoreApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		JsonObject m = s.merchants.get(0);
		System.out.println("商店接口已启动: " + s.baseUrl() + " (DomainManager 的 main 设为此地址)");
		System.out.println("测试账号: " + str(m, "phone") + " 密码: " + str(m, "password"));
		for (JsonObject o : s.orders) {
			if (num(o, "status") == 20) {
				System.out.println("已发货订单 " + str(o, "orderSnMain") + " 收货码: " + str(o, "confirmCode"));
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/pictures/") && pictures.containsKey(path.substring(10))) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", pictures.get(path.substring(10)));
			} else if (path.startsWith("/h5/") && pages.containsKey(path.substring(4))) {
				send(ex, 200, "text/html; charset=utf-8", pages.get(path.substring(4)).getBytes(StandardCharsets.UTF_8));
			} else if (!path.startsWith(API)) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				JsonObject answer;
				int status = 200;
				try {
					answer = route(ex, path.substring(API.length()), query(ex), raw);
				} catch (Refused r) {
					answer = new JsonObject();
					answer.addProperty("code", r.code);
					answer.addProperty("desc", r.getMessage());
					status = r.code == 401 ? 401 : 200;
				}
				send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					"{\"code\":500,\"desc\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject route(HttpExchange ex, String p, Map<String, String> q, byte[] raw) {
		String method = ex.getRequestMethod();
		String[] seg = p.split("/");
		String key = method + " " + p.replaceAll("/-?\\d+", "/#");
		if ("GET /config".equals(key)) {
			return copy(config, ok());
		} else if ("GET /merchant/vericode".equals(key)) {
			return sendCode(q);
		} else if ("POST /merchant/vericode".equals(key)) {
			return checkCode(json(raw));
		} else if ("PUT /merchant".equals(key)) {
			return register(json(raw));
		} else if ("POST /merchant/login".equals(key)) {
			return login(json(raw));
		}
		JsonObject me = session(ex);
		JsonObject body = "GET".equals(method) ? null : json(raw);
		switch (key) {
		case "POST /picture":
			return upload(ex.getRequestHeaders().getFirst("Content-Type"), raw);
		case "POST /merchant/password/reset":
			me.addProperty("password", need(body, "password", "密码不能为空"));
			return ok();
		case "POST /merchant/password/update":
			if (!str(me, "password").equals(str(body, "oldPassword"))) {
				throw new Refused(400, "原密码错误");
			}
			me.addProperty("password", need(body, "password", "新密码不能为空"));
			return ok();
		case "PUT /merchant/info":
			String name = need(body, "name", "姓名不能为空");
			me.addProperty("idCardNo", need(body, "idCardNo", "身份证号不能为空"));
			me.addProperty("name", name);
			return ok();
		case "PUT ":
			return createStore(me, body);
		case "GET /#":
			return copy(store(me, num(seg[1])), ok());
		case "POST /#":
			copy(body, store(me, num(seg[1])), STORE_FIELDS);
			return ok();
		case "GET /goods/cate":
			return storeCates(store(me, num(q.get("cvsId"))));
		case "GET /goods":
			return goodsList(store(me, num(q.get("cvsId"))), q);
		case "GET /goods/one":
			return search(me, q);
		case "GET /goods/getRecommendProduct":
			return recommended(store(me, num(q.get("cvsId"))), q);
		case "PUT /goods":
			store(me, num(body, "cvsId"));
			return addGoods(body, false);
		case "PUT /goods/createMultiGoods":
			return addMany(me, body);
		case "POST /goods/#":
			return updateSpec(spec(me, num(seg[2])), body);
		case "POST /goods/#/status":
			return updateStatus(spec(me, num(seg[2])), body);
		case "GET /order":
			return orderList(store(me, num(q.get("cvsId"))), q);
		case "POST /order/#":
			return handleOrder(me, num(seg[2]), body);
		default:
			throw new Refused(404, "接口不存在");
		}
	}

	// ---- account ----

	private JsonObject sendCode(Map<String, String> q) {
		String phone = q.containsKey("phone") ? q.get("phone") : "";
		if (phone.isEmpty() || "null".equals(phone)) {
			throw new Refused(400, "手机号不能为空");
		}
		long check = num(q.get("checkPhoneExist"));
		if (check == 2 && merchant(phone) != null) {
			throw new Refused(400, "该手机号已注册");
		} else if (check == 1 && merchant(phone) == null) {
			throw new Refused(400, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[短信] 发往 " + phone + " 的验证码: " + code);
		return ok();
	}

	private void checkCode(String phone, String code) {
		if (!codes.containsKey(phone)) {
			throw new Refused(400, "请先获取验证码");
		} else if (!codes.get(phone).equals(code)) {
			throw new Refused(400, "验证码错误");
		}
	}

	/** A registered phone gets a session, so the password can then be reset. */
	private JsonObject checkCode(JsonObject body) {
		checkCode(str(body, "phone"), str(body, "verificationCode"));
		JsonObject m = merchant(str(body, "phone"));
		JsonObject a = ok();
		a.addProperty("merchantId", m == null ? 0 : num(m, "merchantId"));
		if (m != null) {
			a.addProperty("token", newSession(m));
		}
		return a;
	}

	private JsonObject register(JsonObject body) {
		String phone = need(body, "phone", "手机号不能为空");
		checkCode(phone, str(body, "verificationCode"));
		if (merchant(phone) != null) {
			throw new Refused(400, "该手机号已注册");
		}
		JsonObject m = new JsonObject();
		m.addProperty("merchantId", nextId++);
		m.addProperty("phone", phone);
		m.addProperty("password", need(body, "password", "密码不能为空"));
		m.addProperty("cityId", num(body, "cityId"));
		merchants.add(m);
		codes.remove(phone);
		return ok();
	}

	private JsonObject login(JsonObject body) {
		JsonObject m = merchant(str(body, "phone"));
		if (m == null || !str(m, "password").equals(str(body, "password"))) {
			throw new Refused(400, "手机号或密码错误");
		}
		JsonObject a = ok();
		a.addProperty("token", newSession(m));
		JsonObject view = m.deepCopy();
		view.remove("password");
		a.add("merchant", view);
		JsonArray list = new JsonArray();
		for (JsonObject s : stores) {
			if (num(s, "merchantId") == num(m, "merchantId")) {
				list.add(s);
			}
		}
		if (list.size() > 0 || !omitEmptyLists) {
			a.add("stores", list);
		}
		return a;
	}

	private String newSession(JsonObject m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, m);
		return token;
	}

	private JsonObject session(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("t");
		if (token == null || !sessions.containsKey(token)) {
			throw new Refused(401, "登录已过期，请重新登录");
		}
		return sessions.get(token);
	}

	private JsonObject merchant(String phone) {
		for (JsonObject m : merchants) {
			if (str(m, "phone").equals(phone)) {
				return m;
			}
		}
		return null;
	}

	// ---- store ----

	private JsonObject createStore(JsonObject me, JsonObject body) {
		need(body, "name", "店铺名不能为空");
		JsonObject s = new JsonObject();
		s.addProperty("cvsId", nextId++);
		s.addProperty("merchantId", num(me, "merchantId"));
		s.addProperty("status", 10);
		copy(body, s, STORE_FIELDS);
		stores.add(s);
		return copy(s, ok());
	}

	/** The merchant's own store with that id. */
	private JsonObject store(JsonObject me, long cvsId) {
		for (JsonObject s : stores) {
			if (num(s, "cvsId") == cvsId && num(s, "merchantId") == num(me, "merchantId")) {
				return s;
			}
		}
		throw new Refused(404, "店铺不存在");
	}

	// ---- goods ----

	/** The store's spec rows that are not deleted, newest goods first. */
	private List<JsonObject> goodsOf(JsonObject store) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : specs) {
			if (num(r, "cvsId") == num(store, "cvsId") && num(r, "status") != 30) {
				rows.add(r);
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject r) -> -num(r, "goodsId"))
				.thenComparingLong(r -> num(r, "specId")));
		return rows;
	}

	private boolean inStore(JsonObject store, JsonObject product) {
		for (JsonObject r : goodsOf(store)) {
			if (num(r, "productId") == num(product, "productId")) {
				return true;
			}
		}
		return false;
	}

	/** A catalogue product as a search row, with goodsId 0. */
	private static JsonObject catalogueRow(JsonObject product) {
		JsonObject row = product.deepCopy();
		row.addProperty("goodsId", 0);
		row.addProperty("isStandardGoods", 1);
		return row;
	}

	/** Category ids of the store's goods, after 0 for "all". */
	private JsonObject storeCates(JsonObject store) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (JsonObject r : goodsOf(store)) {
			ids.add(num(r, "cateId"));
		}
		JsonArray arr = new JsonArray();
		arr.add(0);
		for (Long id : ids) {
			arr.add(id);
		}
		JsonObject a = ok();
		a.add("cateIds", arr);
		return a;
	}

	private JsonObject goodsList(JsonObject store, Map<String, String> q) {
		long status = num(q.get("status")), cate = num(q.get("cateId")), product = num(q.get("productId"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : goodsOf(store)) {
			if ((status == 0 || num(r, "status") == status) && (cate == 0 || num(r, "cateId") == cate)
					&& (product == 0 || num(r, "productId") == product)) {
				rows.add(r);
			}
		}
		return page(rows, "goodsCount", "specList", q, "pageSize");
	}

	/** Store items whose name holds goodsName or whose bn equals bn, then catalogue products not in the store. */
	private JsonObject search(JsonObject me, Map<String, String> q) {
		String name = q.containsKey("goodsName") ? q.get("goodsName") : "";
		String bn = q.containsKey("bn") ? q.get("bn") : "";
		if (name.isEmpty() && bn.isEmpty()) {
			throw new Refused(400, "请输入商品名或条码");
		}
		JsonObject store = q.containsKey("cvsId") ? store(me, num(q.get("cvsId"))) : null;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (store != null) {
			for (JsonObject r : goodsOf(store)) {
				if (matches(r, name, bn)) {
					rows.add(r);
				}
			}
		}
		for (JsonObject p : products) {
			if (matches(p, name, bn) && (store == null || !inStore(store, p))) {
				rows.add(catalogueRow(p));
			}
		}
		return page(rows, "goodsCount", "specList", q, "itemPerPage");
	}

	private static boolean matches(JsonObject o, String name, String bn) {
		return (!name.isEmpty() && str(o, "goodsName").contains(name)) || (!bn.isEmpty() && bn.equals(str(o, "bn")));
	}

	private JsonObject recommended(JsonObject store, Map<String, String> q) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : products) {
			if (!inStore(store, p)) {
				rows.add(catalogueRow(p));
			}
		}
		return page(rows, "goodsCount", "specList", q, "itemPerPage");
	}

	private static void checkGoods(JsonObject in) {
		need(in, "goodsName", "商品名不能为空");
		if (num(in, "cateId") <= 0) {
			throw new Refused(400, "请选择商品类目");
		}
		if (!in.has("specList") || !in.get("specList").isJsonArray() || in.getAsJsonArray("specList").size() == 0) {
			throw new Refused(400, "请填写商品规格");
		}
	}

	/**
	 * One spec row per specList entry, standard when it has a productId. New goods go on sale with
	 * new ids, keeping a goodsId the store already has; seeded goods keep their ids and status.
	 */
	private JsonObject addGoods(JsonObject in, boolean seeded) {
		checkGoods(in);
		long goodsId = num(in, "goodsId");
		boolean known = seeded;
		for (JsonObject r : specs) {
			known |= goodsId > 0 && num(r, "goodsId") == goodsId && num(r, "cvsId") == num(in, "cvsId");
		}
		if (!known) {
			goodsId = nextId++;
		}
		for (JsonElement e : in.getAsJsonArray("specList")) {
			JsonObject spec = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			copy(in, row, "cvsId", "goodsName", "cateId", "bn", "productId", "imageUrls");
			row.addProperty("goodsId", goodsId);
			row.addProperty("isStandardGoods", num(in, "productId") > 0 ? 1 : 0);
			row.addProperty("status", seeded ? num(in, "status") : 10);
			row.addProperty("specId", seeded ? num(spec, "specId") : nextId++);
			copy(spec, row, "specName", "unit", "stockNum", "price");
			specs.add(row);
		}
		return ok();
	}

	private JsonObject addMany(JsonObject me, JsonObject body) {
		JsonArray list = body.has("productList") && body.get("productList").isJsonArray()
				? body.getAsJsonArray("productList") : new JsonArray();
		if (list.size() == 0) {
			throw new Refused(400, "请选择要添加的商品");
		}
		for (JsonElement e : list) {
			store(me, num(e.getAsJsonObject(), "cvsId"));
			checkGoods(e.getAsJsonObject());
		}
		for (JsonElement e : list) {
			addGoods(e.getAsJsonObject(), false);
		}
		return ok();
	}

	/** The merchant's spec row with that id, unless deleted. */
	private JsonObject spec(JsonObject me, long specId) {
		for (JsonObject r : specs) {
			if (num(r, "specId") == specId && num(r, "status") != 30) {
				store(me, num(r, "cvsId"));
				return r;
			}
		}
		throw new Refused(404, "商品不存在");
	}

	/** Name, category and pictures change for every spec of the goods; spec name, price and stock for this one. */
	private JsonObject updateSpec(JsonObject row, JsonObject body) {
		for (JsonObject r : specs) {
			if (num(r, "goodsId") == num(row, "goodsId")) {
				if (!str(body, "goodsName").isEmpty()) {
					r.addProperty("goodsName", str(body, "goodsName"));
				}
				if (num(body, "cateId") > 0) {
					r.addProperty("cateId", num(body, "cateId"));
				}
				copy(body, r, "imageUrls");
			}
		}
		if (!str(body, "specName").isEmpty()) {
			row.addProperty("specName", str(body, "specName"));
		}
		copy(body, row, "price", "stockNum");
		return ok();
	}

	/** 10 on sale, 20 off shelf, 30 deleted. */
	private JsonObject updateStatus(JsonObject row, JsonObject body) {
		long status = num(body, "status");
		if (status != 10 && status != 20 && status != 30) {
			throw new Refused(400, "商品状态不正确");
		}
		row.addProperty("status", status);
		return ok();
	}

	// ---- orders ----

	private JsonObject orderList(JsonObject store, Map<String, String> q) {
		long status = num(q.get("status"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : orders) {
			if (num(o, "cvsId") == num(store, "cvsId") && (status == 0 || num(o, "status") == status)) {
				JsonObject view = o.deepCopy();
				view.remove("confirmCode");
				rows.add(view);
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "createdTime")));
		return page(rows, "orderCount", "orders", q, "itemPerPage");
	}

	/** 10 ships a 待发货 order, 20 with its receipt code delivers a shipped one, 30 refuses a 待发货 one. */
	private JsonObject handleOrder(JsonObject me, long orderId, JsonObject body) {
		JsonObject order = null;
		for (JsonObject o : orders) {
			if (num(o, "orderId") == orderId) {
				order = o;
			}
		}
		if (order == null) {
			throw new Refused(404, "订单不存在");
		}
		store(me, num(order, "cvsId"));
		long action = num(body, "action"), status = num(order, "status");
		if (action == 10 && status == 10) {
			String code = String.format("%06d", random.nextInt(1000000));
			order.addProperty("confirmCode", code);
			order.addProperty("status", 20);
			System.out.println("[短信] 订单 " + str(order, "orderSnMain") + " 已发货, 发往买家 "
					+ str(order, "phone") + " 的收货码: " + code);
		} else if (action == 20 && status == 20) {
			if (!str(order, "confirmCode").equals(str(body, "confirmCode"))) {
				throw new Refused(400, "收货码错误");
			}
			order.addProperty("status", 30);
		} else if (action == 30 && status == 10) {
			order.addProperty("status", 40);
			order.addProperty("reason", str(body, "reason"));
		} else {
			throw new Refused(400, "当前订单状态不能进行此操作");
		}
		return ok();
	}

	// ---- pictures ----

	/** Keeps the multipart "file" part and answers the address it is served at. */
	private JsonObject upload(String contentType, byte[] raw) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		byte[] file = null;
		String fileName = "";
		if (b.find()) {
			String body = new String(raw, StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("; name=\"file\"(; filename=\"([^\"]*)\")?").matcher(end < 0 ? "" : part.substring(0, end));
				if (name.find() && part.endsWith("\r\n")) {
					file = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					fileName = name.group(2) == null ? "" : name.group(2);
				}
			}
		}
		if (file == null || file.length == 0) {
			throw new Refused(400, "图片不能为空");
		}
		String key = nextId++ + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		pictures.put(key, file);
		JsonObject a = ok();
		a.addProperty("imageUrl", base + "/pictures/" + key);
		return a;
	}

	// ---- helpers ----

	private static JsonObject ok() {
		JsonObject a = new JsonObject();
		a.addProperty("code", 200);
		return a;
	}

	/** The rows of page pageNum (from 1), sizeKey rows a page, with the total under countKey. */
	private JsonObject page(List<JsonObject> rows, String countKey, String listKey, Map<String, String> q, String sizeKey) {
		int size = (int) num(q.get(sizeKey)), pageNum = (int) Math.max(1, num(q.get("pageNum")));
		size = size > 0 ? size : 10;
		JsonArray arr = new JsonArray();
		for (int i = (pageNum - 1) * size; i < Math.min(rows.size(), pageNum * size); i++) {
			arr.add(rows.get(i));
		}
		JsonObject a = ok();
		a.addProperty(countKey, rows.size());
		if (arr.size() > 0 || !omitEmptyLists) {
			a.add(listKey, arr);
		}
		return a;
	}

	/** Copies the named fields that from holds (all of them when none are named) into to. */
	private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			if (keys.length == 0 || List.of(keys).contains(e.getKey())) {
				to.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return to;
	}

	/** Seed addresses that start with /pictures/ or /h5/ become full addresses on this server. */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				o.add(f.getKey(), absolute(f.getValue()));
			}
			return o;
		} else if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement f : e.getAsJsonArray()) {
				a.add(absolute(f));
			}
			return a;
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
				&& (e.getAsString().startsWith("/pictures/") || e.getAsString().startsWith("/h5/"))) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	private static String need(JsonObject o, String key, String desc) {
		if (str(o, key).trim().isEmpty()) {
			throw new Refused(400, desc);
		}
		return str(o, key);
	}

	private static long num(JsonObject o, String key) {
		return num(str(o, key));
	}

	/** A whole number, or 0 for a missing or malformed one; "12.0" counts as 12. */
	private static long num(String s) {
		try {
			return (long) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JsonObject json(byte[] raw) {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
