/*
 * Stand-in for the cloud service's storage (account service uib/uac, push service psb, firmware
 * service ota, cloud recording). Everything lives in memory and is built from the requests the
 * server receives; nothing is read from or written to disk.
 */
package com.selnevik.cloudstub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The service's data. Callers lock the instance (synchronized (state)) around every use. */
class State {

	static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	static final long DAY_MS = 24 * 3600 * 1000L;

	static class Account {
		int id;
		String email;
		String password; // null until setPw
		String nickname = "";
		String photo = ""; // base64 JPEG as the app sends it
		String payment = "2"; // cloud user's payment method (2 = PayPal)
		int cloudSwitch = 1;
		List<Phone> phones = new ArrayList<Phone>();
	}

	/** An e-mailed code: sign-up, password reset or push e-mail. */
	static class Code {
		String code;
		long issued;
		boolean verified;
	}

	static class Device {
		String gid;
		String owner;
		String auth = "0"; // the owner's auth: "0" admin ("1" advance and "2" general are shares)
		String devicePassword = "";
		String alias = "";
		String productId = "";
		String model = "";
		String timezone = "";
		int order;
	}

	static class Share {
		String gid;
		String email;
		String auth = "";
		String period = "";
		String time = "";
		String day = "";
		String timezone = "";
		String shareAlias = "";
		String alias = ""; // the device's name as the shared user sees it
	}

	static class Psb {
		String tone = "";
		String emailEn = "0";
		String smsEn = "0";
		String pushEn = "1";
		String notifyEn = "1";
		String wxEn = "0";
		List<String[]> emails = new ArrayList<String[]>(); // {email, enable}
	}

	static class Comment {
		int id;
		String content;
		int userId;
		String email;
		String time; // epoch ms
		String read = "0";
	}

	static class Event {
		int id;
		String gid;
		String itemEvent = "";
		String itemName = "";
		String itemID = "";
		String alarmType = "";
		String timeStamp; // epoch s
		String timeZone = "+0";
		String dst = "0";
		String itemNumber = "";
		int isAnswer;
		boolean video;
		int bookmark;
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Plan {
		int id;
		String name;
		Plan(int id, String name) { this.id = id; this.name = name; }
	}

	static class Price {
		int id;
		int planId;
		String name;
		String price;
		int days;
		Price(int id, int planId, String name, String price, int days) {
			this.id = id; this.planId = planId; this.name = name; this.price = price; this.days = days;
		}
	}

	/** A plan bought for one device by an order; it counts once activated. */
	static class ServicePlan {
		int id;
		String gid;
		int planId;
		int days;
		int orderId;
		boolean active;
		long due;
	}

	static class Order {
		int id;
		int userId;
		int planId;
		int priceId;
		String amount;
		List<String> devices = new ArrayList<String>();
		int quantity;
		int payment;
		int type;
		String status; // "0" unpaid, "1" finished
		long created;
	}

	static class Phone {
		int id;
		String type;
		String phone;
	}

	static class Firmware {
		String fwVer;
		String summary;
		String forceUpdate;
		String file;
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Code> signCodes = new HashMap<String, Code>(); // email -> code
	final Map<String, Code> pushCodes = new HashMap<String, Code>(); // user|gid|address -> code
	final Map<String, String> sessions = new HashMap<String, String>(); // account token -> email
	final Map<String, String> cloudSessions = new HashMap<String, String>(); // cloud token -> email
	final List<String> uacTokens = new ArrayList<String>(); // tokens handed out by userReg
	final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	final List<Share> shares = new ArrayList<Share>();
	final Map<String, Psb> psb = new HashMap<String, Psb>(); // email|gid -> settings
	final Map<String, String> pushRegs = new HashMap<String, String>(); // email -> setDcInfo body
	final List<Event> events = new ArrayList<Event>();
	final List<Plan> plans = new ArrayList<Plan>();
	final List<Price> prices = new ArrayList<Price>();
	final List<ServicePlan> servicePlans = new ArrayList<ServicePlan>();
	final List<Order> orders = new ArrayList<Order>();
	final Map<String, Firmware> firmware = new HashMap<String, Firmware>(); // gid prefix -> latest
	final List<String> feedback = new ArrayList<String>();
	String lostCode = "";

	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	State() {
		// The plans the service sells. 15 is the free plan the app activates by its number.
		plans.add(new Plan(15, "Free"));
		plans.add(new Plan(16, "Basic"));
		plans.add(new Plan(17, "Premium"));
		prices.add(new Price(151, 15, "Free", "0", 365));
		prices.add(new Price(161, 16, "monthly", "2.99", 30));
		prices.add(new Price(162, 16, "yearly", "29.99", 365));
		prices.add(new Price(171, 17, "1month", "4.99", 30));
		prices.add(new Price(172, 17, "1year", "49.99", 365));
		prices.add(new Price(173, 17, "7days", "1.99", 7));
	}

	int newId() {
		return nextId++;
	}

	String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	String newCode(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Issues a code and "e-mails" it: it goes to the log (stdout). */
	Code mailCode(Map<String, Code> store, String key, String address, String what) {
		Code c = new Code();
		c.code = newCode(6);
		c.issued = System.currentTimeMillis();
		store.put(key, c);
		CloudServer.log("MAIL to " + address + ": " + what + " code " + c.code);
		return c;
	}

	/** "200" when the code matches and is fresh, "460" wrong, "461" expired. */
	static String checkCode(Code c, String code) {
		if (c == null || code == null || !c.code.equals(code.trim())) {
			return "460";
		}
		if (System.currentTimeMillis() - c.issued > CODE_LIFE_MS) {
			return "461";
		}
		return "200";
	}

	Account account(String email) {
		return email == null ? null : accounts.get(email.trim().toLowerCase());
	}

	Account accountById(int id) {
		for (Account a : accounts.values()) {
			if (a.id == id) return a;
		}
		return null;
	}

	Share share(String gid, String email) {
		for (Share s : shares) {
			if (s.gid.equals(gid) && s.email.equalsIgnoreCase(email)) return s;
		}
		return null;
	}

	/** The access the user has to the device: the owner's auth ("0"), the share's auth, or null. */
	String access(String email, String gid) {
		Device d = devices.get(gid);
		if (d == null || email == null) return null;
		if (d.owner.equalsIgnoreCase(email)) return d.auth;
		Share s = share(gid, email);
		return s == null ? null : s.auth;
	}

	Psb psb(String email, String gid) {
		String key = email.toLowerCase() + "|" + gid;
		Psb p = psb.get(key);
		if (p == null) {
			p = new Psb();
			psb.put(key, p);
		}
		return p;
	}

	/** Removes a device with everything hanging on it (shares, push settings, plans, events). */
	void removeDevice(String gid) {
		devices.remove(gid);
		for (int i = shares.size() - 1; i >= 0; i--) {
			if (shares.get(i).gid.equals(gid)) shares.remove(i);
		}
		for (String k : new ArrayList<String>(psb.keySet())) {
			if (k.endsWith("|" + gid)) psb.remove(k);
		}
		for (int i = servicePlans.size() - 1; i >= 0; i--) {
			if (servicePlans.get(i).gid.equals(gid)) servicePlans.remove(i);
		}
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i).gid.equals(gid)) events.remove(i);
		}
	}

	void removeAccount(Account a) {
		accounts.remove(a.email);
		for (Device d : new ArrayList<Device>(devices.values())) {
			if (d.owner.equalsIgnoreCase(a.email)) removeDevice(d.gid);
		}
		for (int i = shares.size() - 1; i >= 0; i--) {
			if (shares.get(i).email.equalsIgnoreCase(a.email)) shares.remove(i);
		}
		for (String k : new ArrayList<String>(psb.keySet())) {
			if (k.startsWith(a.email + "|")) psb.remove(k);
		}
		dropSessions(a.email);
		pushRegs.remove(a.email);
		signCodes.remove(a.email);
	}

	void dropSessions(String email) {
		sessions.values().removeIf(e -> e.equalsIgnoreCase(email));
		cloudSessions.values().removeIf(e -> e.equalsIgnoreCase(email));
	}

	/** The active, unexpired plan of a device, or null. */
	ServicePlan activePlan(String gid) {
		ServicePlan best = null;
		long now = System.currentTimeMillis();
		for (ServicePlan p : servicePlans) {
			if (p.gid.equals(gid) && p.active && p.due > now && (best == null || p.due > best.due)) {
				best = p;
			}
		}
		return best;
	}

	Plan plan(int id) {
		for (Plan p : plans) {
			if (p.id == id) return p;
		}
		return null;
	}

	Price price(int id) {
		for (Price p : prices) {
			if (p.id == id) return p;
		}
		return null;
	}

	Event event(int id) {
		for (Event e : events) {
			if (e.id == id) return e;
		}
		return null;
	}
}
