/*
 * Stand-in for the cloud-recording service of the doorbells: its login, the devices with their
 * plans and the recording switch, alarm events with their clips and pictures (lists by date range,
 * read marks, deletion, bookmarks, comments), plans and prices, orders (payment always answers
 * UNPAID; only the free plan is granted), the user's telephone numbers. Requests are JSON POSTs
 * carrying the token handed out at login. Events come in from the devices (POST /device/alarm).
 */
package com.selnevik.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.selnevik.cloudstub.CloudServer.Reply;
import com.selnevik.cloudstub.CloudServer.Req;
import com.selnevik.cloudstub.State.Account;
import com.selnevik.cloudstub.State.Comment;
import com.selnevik.cloudstub.State.Device;
import com.selnevik.cloudstub.State.Event;
import com.selnevik.cloudstub.State.Order;
import com.selnevik.cloudstub.State.Phone;
import com.selnevik.cloudstub.State.Plan;
import com.selnevik.cloudstub.State.Price;
import com.selnevik.cloudstub.State.ServicePlan;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.selnevik.cloudstub.CloudServer.arr;
import static com.selnevik.cloudstub.CloudServer.json;
import static com.selnevik.cloudstub.CloudServer.num;
import static com.selnevik.cloudstub.CloudServer.o;
import static com.selnevik.cloudstub.CloudServer.obj;
import static com.selnevik.cloudstub.CloudServer.status;
import static com.selnevik.cloudstub.CloudServer.str;

class Recording {

	private final State st;
	private String base; // this server's address for the file links, set per request

	Recording(CloudServer server) {
		this.st = server.state;
	}

	Reply handle(Req q) {
		synchronized (st) {
			base = q.base;
			String p = q.path;
			if (p.startsWith("/media/")) return media(p.substring("/media/".length()));
			if (p.equals("/device/alarm")) return deviceAlarm(q.json());
			JsonObject b = q.json();
			if (p.equals("/login")) return login(b);
			if (p.equals("/plan/list")) return planList();
			if (p.equals("/plan/price")) return planPrice(b);
			Account a = st.account(st.cloudSessions.get(str(b, "token").length() > 0 ? str(b, "token") : q.query.get("token")));
			if (a == null) return status(401, "msg", "not logged in");
			if (p.equals("/logout")) return logout(q, b);
			if (p.equals("/alerm/event/list")) return eventList(a, b);
			if (p.equals("/alerm/set/info")) return eventRead(a, b);
			if (p.equals("/alerm/del")) return delete(a, b);
			if (p.equals("/alerm/list")) return alarmList(a, b);
			if (p.equals("/video/bookmark")) return bookmark(a, b);
			if (p.equals("/comment/list")) return comments(a, b);
			if (p.equals("/comment/add")) return commentAdd(a, b);
			if (p.equals("/device/list")) return deviceList(a);
			if (p.equals("/device/switch")) return uploadSwitch(a, b);
			if (p.equals("/order/pay")) return pay(a, b);
			if (p.equals("/plan/active")) return scheduleActive(a, b);
			if (p.equals("/order/list")) return orderList(a);
			if (p.equals("/order/del")) return deleteOrders(a, b);
			if (p.equals("/telephone/get")) return telephones(a);
			if (p.equals("/telephone/set")) return setTelephones(a, b);
			return null;
		}
	}

	private Reply login(JsonObject b) {
		Account a = st.account(str(b, "email"));
		if (a == null || a.password == null || !a.password.equals(str(b, "password"))) {
			return json(o("isLogin", false, "msg", "wrong e-mail or password"));
		}
		String token = st.newToken();
		st.cloudSessions.put(token, a.email);
		return json(o("isLogin", true, "token", token, "user",
				o("id", a.id, "email", a.email, "nickName", a.nickname, "payment_method", a.payment)));
	}

	private Reply logout(Req q, JsonObject b) {
		st.cloudSessions.remove(str(b, "token").length() > 0 ? str(b, "token") : q.query.get("token"));
		return status(200);
	}

	// ---- events -----------------------------------------------------------------------------

	/** A device reports an alarm: {deviceID, itemEvent, [timeStamp, timeZone, dst, itemName, itemID, alarmType]}. */
	private Reply deviceAlarm(JsonObject b) {
		Device d = st.devices.get(str(b, "deviceID"));
		if (d == null) return status(400, "msg", "device not bound");
		Event e = new Event();
		e.id = st.newId();
		e.gid = d.gid;
		e.itemEvent = str(b, "itemEvent");
		e.timeStamp = b.has("timeStamp") ? str(b, "timeStamp") : "" + System.currentTimeMillis() / 1000;
		if (b.has("timeZone")) e.timeZone = str(b, "timeZone");
		if (b.has("dst")) e.dst = str(b, "dst");
		e.itemName = b.has("itemName") ? str(b, "itemName") : d.alias;
		e.itemID = str(b, "itemID");
		e.alarmType = str(b, "alarmType");
		e.itemNumber = "" + e.id;
		// Battery and power notices (16, 20, 21) come without a clip.
		e.video = !("16".equals(e.itemEvent) || "20".equals(e.itemEvent) || "21".equals(e.itemEvent));
		st.events.add(e);
		return status(200, "id", e.id);
	}

	/** The events of one device the user may see, filtered by range/bookmark, paged by cursor. */
	private List<Event> select(Account a, JsonObject b, boolean bookmarksOnly) {
		JsonObject values = obj(b, "values");
		String gid = values.has("device_id") ? str(values, "device_id") : str(b, "device_id");
		List<Event> l = new ArrayList<Event>();
		if (st.access(a.email, gid) == null) return l;
		JsonObject range = obj(b, "range");
		long begin = range.has("begin") ? Long.parseLong(str(range, "begin")) : Long.MIN_VALUE;
		long end = range.has("end") ? Long.parseLong(str(range, "end")) : Long.MAX_VALUE;
		final boolean asc = "asc".equalsIgnoreCase(str(b, "sortOrder"));
		int cursor = num(b, "cursor", 0);
		for (Event e : st.events) {
			long t = Long.parseLong(e.timeStamp);
			if (!e.gid.equals(gid) || t < begin || t > end) continue;
			if (bookmarksOnly && e.bookmark == 0) continue;
			if (cursor > 0 && (asc ? e.id <= cursor : e.id >= cursor)) continue;
			l.add(e);
		}
		Collections.sort(l, new Comparator<Event>() {
			@Override
			public int compare(Event x, Event y) {
				return asc ? x.id - y.id : y.id - x.id;
			}
		});
		int size = b.has("size") ? num(b, "size", 10) : num(b, "pageSize", 10);
		return l.size() > size ? l.subList(0, size) : l;
	}

	/** The doorbell's event list: {status:200, count, rows:[{id, deviceID, itemEvent, timeStamp, videoUrl, imgUrl, is_answer}]}. */
	private Reply eventList(Account a, JsonObject b) {
		JsonArray rows = new JsonArray();
		for (Event e : select(a, b, false)) {
			JsonObject r = o("id", e.id, "deviceID", e.gid, "itemEvent", e.itemEvent, "timeStamp", e.timeStamp,
					"timeZone", e.timeZone, "dst", e.dst, "is_answer", e.isAnswer);
			if (e.video) {
				r.addProperty("videoUrl", base + "/media/" + e.id + ".mp4");
				r.addProperty("imgUrl", base + "/media/" + e.id + ".jpg");
			}
			rows.add(r);
		}
		return status(200, "count", "" + rows.size(), "rows", rows);
	}

	private Reply eventRead(Account a, JsonObject b) {
		int n = 0;
		for (Event e : st.events) {
			if (e.gid.equals(str(b, "device_id")) && e.timeStamp.equals(str(b, "timeStamp"))
					&& e.itemEvent.equals(str(b, "itemEvent")) && st.access(a.email, e.gid) != null) {
				e.isAnswer = 1;
				n++;
			}
		}
		return n > 0 ? status(200) : status(400, "msg", "no such event");
	}

	private Reply delete(Account a, JsonObject b) {
		int n = 0;
		for (JsonElement id : arr(b, "alarm_ids")) {
			Event e = st.event(id.getAsInt());
			if (e != null && st.access(a.email, e.gid) != null) {
				st.events.remove(e);
				n++;
			}
		}
		return n > 0 ? status(200, "msg", "deleted") : status(400, "msg", "no such alarm");
	}

	/** The recordings list: {status:200, list:[{id, deviceID, …, video:{…}}]}; none: status 400. */
	private Reply alarmList(Account a, JsonObject b) {
		boolean marks = "1".equals(str(obj(b, "values"), "bookmark"));
		JsonArray list = new JsonArray();
		for (Event e : select(a, b, marks)) {
			JsonObject r = o("id", e.id, "deviceID", e.gid, "itemName", e.itemName, "itemID", e.itemID,
					"alarmType", e.alarmType, "itemEvent", e.itemEvent, "timeStamp", e.timeStamp, "dst", e.dst,
					"timeZone", e.timeZone, "thingName", e.itemName, "itemNumber", e.itemNumber,
					"isVideo", e.video ? 1 : 0, "comments_count", e.comments.size());
			if (e.video) {
				r.add("video", o("alarm_id", e.id, "device_id", e.gid, "id", e.id, "name", e.gid + "_" + e.timeStamp,
						"timeStamp", e.timeStamp, "imgPath", base + "/media/" + e.id + ".jpg",
						"videoPath", base + "/media/" + e.id + ".mp4", "bookmark", e.bookmark));
			}
			list.add(r);
		}
		if (list.size() == 0) return status(400, "msg", "no data");
		return status(200, "list", list);
	}

	/** Bookmarks come with a paid plan; on the free plan (or none) the answer is 403. */
	private Reply bookmark(Account a, JsonObject b) {
		Event e = st.event(num(b, "alarm_id", -1));
		if (e == null || st.access(a.email, e.gid) == null) return status(400, "msg", "no such alarm");
		ServicePlan sp = st.activePlan(e.gid);
		Plan plan = sp == null ? null : st.plan(sp.planId);
		if (plan == null || "Free".equals(plan.name)) return status(403, "msg", "bookmarks need a Basic or Premium plan");
		e.bookmark = "true".equals(str(b, "bookmark")) || "1".equals(str(b, "bookmark")) ? 1 : 0;
		return status(200, "msg", "ok");
	}

	private Reply comments(Account a, JsonObject b) {
		Event e = st.event(num(obj(b, "values"), "bs_alarm_id", -1));
		if (e == null || st.access(a.email, e.gid) == null) return status(400, "msg", "no such alarm");
		JsonArray list = new JsonArray();
		List<Comment> cs = new ArrayList<Comment>(e.comments);
		if ("desc".equalsIgnoreCase(str(b, "sortOrder"))) Collections.reverse(cs);
		for (Comment c : cs) {
			Account who = st.accountById(c.userId);
			String avatar = who != null && who.photo.length() > 0 ? base + "/media/avatar" + who.id + ".jpg" : "";
			list.add(o("id", c.id, "content", c.content, "user_id", c.userId, "timeStamp", c.time,
					"bs_alarm_id", e.id, "user_email", c.email, "read", c.read, "avatar", avatar));
		}
		return status(200, "list", list);
	}

	private Reply commentAdd(Account a, JsonObject b) {
		Event e = st.event(num(b, "alarm_id", num(b, "bs_alarm_id", -1)));
		if (e == null || st.access(a.email, e.gid) == null) return status(400, "msg", "no such alarm");
		addComment(st, e, str(b, "content"), a, a.email);
		return status(200, "msg", "ok");
	}

	static void addComment(State st, Event e, String text, Account a, String email) {
		Comment c = new Comment();
		c.id = st.newId();
		c.content = text;
		c.userId = a == null ? 0 : a.id;
		c.email = a == null ? email : a.email;
		c.time = "" + System.currentTimeMillis();
		e.comments.add(c);
	}

	// ---- devices, plans, orders --------------------------------------------------------------

	private Reply deviceList(Account a) {
		JsonArray list = new JsonArray();
		for (Device d : st.devices.values()) {
			String auth = st.access(a.email, d.gid);
			if (auth == null) continue;
			// The account service's auth 0/1/2 is named here: admin / advance / general.
			auth = "0".equals(auth) ? "admin" : "1".equals(auth) ? "advance" : "general";
			JsonObject r = o("deviceID", d.gid, "deviceAlias", d.alias, "auth", auth);
			ServicePlan sp = st.activePlan(d.gid);
			if (sp != null) r.add("plan", o("bs_service_plan_id", sp.planId, "due_time", "" + sp.due));
			list.add(r);
		}
		return status(200, "cloud_switch", a.cloudSwitch, "deviceList", list);
	}

	private Reply uploadSwitch(Account a, JsonObject b) {
		String s = str(b, "cloud_switch");
		if (!"0".equals(s) && !"1".equals(s)) return status(400, "msg", "cloud_switch is 0 or 1");
		a.cloudSwitch = Integer.parseInt(s);
		return status(200, "msg", "ok");
	}

	private Reply planList() {
		JsonArray rows = new JsonArray();
		for (Plan p : st.plans) {
			rows.add(o("id", p.id, "name", p.name));
		}
		return status(200, "total", rows.size(), "rows", rows);
	}

	/** The prices of one plan, as a bare JSON array. */
	private Reply planPrice(JsonObject b) {
		int planId = num(obj(b, "data"), "bs_service_plan_id", -1);
		JsonArray rows = new JsonArray();
		for (Price p : st.prices) {
			if (p.planId == planId) {
				rows.add(o("id", p.id, "name", p.name, "price", p.price, "bs_service_plan_id", p.planId));
			}
		}
		return json(rows);
	}

	/**
	 * An order. A free price is granted at once: the order is finished and its plans (one per
	 * device) wait for activation. Anything to pay stays an unpaid order: the payment answers UNPAID.
	 */
	private Reply pay(Account a, JsonObject b) {
		JsonObject x = obj(b, "order");
		Price price = st.price(num(x, "price_id", -1));
		if (price == null || price.planId != num(x, "plan_id", -1)) return status(400, "msg", "no such price");
		if (num(x, "user_id", -1) != a.id) return status(400, "msg", "wrong user");
		List<String> devs = CloudServer.strings(arr(x, "device_ids"));
		if (devs.isEmpty()) return status(400, "msg", "no devices");
		for (String gid : devs) {
			Device d = st.devices.get(gid);
			if (d == null || !d.owner.equals(a.email)) return status(400, "msg", "not your device: " + gid);
		}
		Order ord = new Order();
		ord.id = st.newId();
		ord.userId = a.id;
		ord.planId = price.planId;
		ord.priceId = price.id;
		ord.amount = str(x, "amount");
		ord.devices.addAll(devs);
		ord.quantity = num(x, "quantity", 0);
		ord.payment = num(x, "payment", 0);
		ord.type = num(x, "type", 0);
		ord.created = System.currentTimeMillis();
		boolean free = Double.parseDouble(price.price) == 0;
		ord.status = free ? "1" : "0";
		st.orders.add(ord);
		JsonObject data = o("id", "" + ord.id, "status", ord.status, "create_time", "" + ord.created);
		if (!free) {
			CloudServer.log("order " + ord.id + " of " + a.email + ": UNPAID");
			data.addProperty("pay_status", "UNPAID");
			return status(402, "msg", "UNPAID", "data", data);
		}
		JsonArray planList = new JsonArray();
		for (String gid : devs) {
			ServicePlan sp = new ServicePlan();
			sp.id = st.newId();
			sp.gid = gid;
			sp.planId = price.planId;
			sp.days = price.days;
			sp.orderId = ord.id;
			st.servicePlans.add(sp);
			planList.add(o("id", sp.id, "device_id", gid, "bs_service_plan_id", sp.planId));
		}
		data.add("planList", planList);
		return status(200, "msg", "ok", "data", data);
	}

	private Reply scheduleActive(Account a, JsonObject b) {
		int n = 0;
		for (JsonElement id : arr(b, "active_plan_ids")) {
			for (ServicePlan sp : st.servicePlans) {
				Device d = st.devices.get(sp.gid);
				if (sp.id != id.getAsInt() || d == null || !d.owner.equals(a.email)) continue;
				if (!sp.active) {
					sp.active = true;
					sp.due = System.currentTimeMillis() + sp.days * State.DAY_MS;
				}
				n++;
			}
		}
		return n > 0 ? status(200, "msg", "activated") : status(400, "msg", "no such plan");
	}

	private Reply orderList(Account a) {
		JsonArray list = new JsonArray();
		for (int i = st.orders.size() - 1; i >= 0; i--) {
			Order ord = st.orders.get(i);
			if (ord.userId != a.id) continue;
			Plan plan = st.plan(ord.planId);
			Price price = st.price(ord.priceId);
			StringBuilder ids = new StringBuilder();
			for (String g : ord.devices) {
				ids.append(ids.length() > 0 ? "," : "").append(g);
			}
			JsonArray plans = new JsonArray();
			plans.add(o("plan_id", ord.planId, "plan_name", plan.name, "price_id", ord.priceId,
					"price_name", price.name, "quantity", ord.quantity));
			list.add(o("id", "" + ord.id, "status", ord.status, "plan_id", ord.planId, "plan_name", plan.name,
					"device_ids", ids.toString(), "amount", ord.amount, "payment", ord.payment,
					"create_time", "" + ord.created, "planList", plans));
		}
		if (list.size() == 0) return status(111105, "msg", "no orders");
		return status(200, "orderList", list);
	}

	private Reply deleteOrders(Account a, JsonObject b) {
		int n = 0;
		for (JsonElement id : arr(b, "order_ids")) {
			for (int i = st.orders.size() - 1; i >= 0; i--) {
				if (st.orders.get(i).id == id.getAsInt() && st.orders.get(i).userId == a.id) {
					st.orders.remove(i);
					n++;
				}
			}
		}
		return n > 0 ? status(200, "msg", "Order deleted") : status(400, "msg", "No such order");
	}

	// ---- telephone numbers -------------------------------------------------------------------

	private Reply telephones(Account a) {
		if (a.phones.isEmpty()) return status(110102, "msg", "no telephone numbers yet");
		JsonArray list = new JsonArray();
		for (Phone p : a.phones) {
			list.add(o("id", p.id, "type", p.type, "phone", p.phone));
		}
		return status(200, "msg", "ok", "phoneList", list);
	}

	/** {user:{id}, data:[{[id], type "1".."4", phone}]}: an entry with id replaces that number. */
	private Reply setTelephones(Account a, JsonObject b) {
		for (JsonElement e : arr(b, "data")) {
			if (!e.isJsonObject()) continue;
			JsonObject x = e.getAsJsonObject();
			Phone p = null;
			for (Phone old : a.phones) {
				if (old.id == num(x, "id", -1) || old.type.equals(str(x, "type"))) p = old;
			}
			if (p == null) {
				p = new Phone();
				p.id = st.newId();
				a.phones.add(p);
			}
			p.type = str(x, "type");
			p.phone = str(x, "phone");
		}
		return status(200, "msg", "saved");
	}

	// ---- files -------------------------------------------------------------------------------

	/** /media/<event id>.mp4 or .jpg (the clip and its picture), /media/avatar<user id>.jpg. */
	private Reply media(String name) {
		if (name.startsWith("avatar") && name.endsWith(".jpg")) {
			Account who = st.accountById(num(o("id", name.substring(6, name.length() - 4)), "id", -1));
			if (who == null || who.photo.length() == 0) return null;
			return new Reply(200, "image/jpeg", Base64.getMimeDecoder().decode(who.photo));
		}
		int dot = name.lastIndexOf('.');
		Event e = dot < 0 ? null : st.event(num(o("id", name.substring(0, dot)), "id", -1));
		if (e == null || !e.video) return null;
		if (name.endsWith(".mp4")) return new Reply(200, "video/mp4", Media.mp4(Long.parseLong(e.timeStamp)));
		if (name.endsWith(".jpg")) return new Reply(200, "image/png", Media.codePng(e.timeStamp.substring(Math.max(0, e.timeStamp.length() - 6))));
		return null;
	}
}
