/*
 * Stand-in for the cloud account service: uib (userReg, which hands out the service addresses)
 * and uac (sign-up and reset codes, password, login/logout, profile, devices and their shares,
 * lost phone, feedback). Paths follow com.base.am.APIURL; the password comes in header "dcsn".
 * Replies carry "status" as a string: 200 ok, 460 wrong code, 461 code expired, 462 wrong
 * password, 463 e-mail already registered, 464 old password wrong / unchanged, 465 token unknown
 * (fetch a new one from userReg), 466 not registered, 467 no devices.
 */
package com.selnevik.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.selnevik.cloudstub.CloudServer.Reply;
import com.selnevik.cloudstub.CloudServer.Req;
import com.selnevik.cloudstub.State.Account;
import com.selnevik.cloudstub.State.Code;
import com.selnevik.cloudstub.State.Device;
import com.selnevik.cloudstub.State.Share;

import static com.selnevik.cloudstub.CloudServer.arr;
import static com.selnevik.cloudstub.CloudServer.json;
import static com.selnevik.cloudstub.CloudServer.o;
import static com.selnevik.cloudstub.CloudServer.status;
import static com.selnevik.cloudstub.CloudServer.str;

class Uac {

	private final State st;

	Uac(CloudServer server) {
		this.st = server.state;
	}

	Reply handle(Req q) {
		synchronized (st) {
			String p = q.path;
			if (p.startsWith("/uib/GET/userReg/")) return userReg(q);
			if (p.equals("/uac/lostcode")) return lostCode();
			if (p.equals("/uac/lostphone")) return lostPhone(q);
			if (p.equals("/uac/feedback")) return feedback(q);
			if (p.startsWith("/uac/changePw")) return changePw(q);
			if (p.startsWith("/uac/setDevInfo")) return setDevInfo(q);
			if (p.startsWith("/uac/addDevice")) return addDeviceByBody(q);
			String op = q.seg(3);
			String email = q.seg(7).trim().toLowerCase();
			if ("userLogin".equals(op)) return login(q, email, q.seg(11));
			if ("logout".equals(op)) return logout(email, q.seg(9));
			if ("listDevice".equals(op)) return listDevice(q, email, q.seg(8));
			if ("getDevInfo".equals(op)) return deviceInfo(email, q.seg(8));
			if ("getUserPhoto".equals(op)) return userPhoto(email);
			if ("getUserInfo".equals(op)) return userInfo(q, email);
			if ("uResendAct".equals(op)) return signUpCode(email);
			if ("resetPw".equals(op)) return resetCode(email);
			if ("uCreateAcc".equals(op)) return createAccount(email, q.seg(9));
			if ("checkVerifyCode".equals(op)) return checkCode(email, q.seg(8));
			if ("setPw".equals(op)) return setPassword(q, email);
			if ("userStatusInfo".equals(op)) return userStatusInfo(q, email);
			if ("delAcc".equals(op)) return deleteAccount(q, email);
			if ("shareList".equals(op)) return shareList(email);
			if ("addDevice".equals(op)) {
				// The segment before the token is the model for a share, the time zone for a new device.
				String tz = q.seg(15).equals(q.seg(9)) ? "" : q.seg(15);
				return addDevice(email, q.seg(10), q.seg(11), q.seg(12), q.seg(13), q.seg(14), q.seg(8), q.seg(9), tz);
			}
			if ("setShareAlias".equals(op)) return setShareAlias(email, q.seg(8), q.seg(9));
			if ("delDevice".equals(op)) return delDevice(email, q.seg(8));
			return null;
		}
	}

	/** The reach host's reply: a token and the addresses of the account and push services. */
	private Reply userReg(Req q) {
		String token = st.newToken();
		st.uacTokens.add(token);
		String host = q.base.substring("http://".length());
		String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		String port = host.contains(":") ? host.substring(host.indexOf(':') + 1) : "80";
		return status("200", "token", token, "uacIP", q.base, "psbIP", q.base, "relayIP", name,
				"relayPort", port, "p2pPort", port, "dibDomain", name);
	}

	/** A password check: null when it passes, else the status to answer. */
	private String checkPassword(Account a, String pwd) {
		if (a == null || a.password == null) return "466";
		if (pwd == null || !pwd.equals(a.password)) return "462";
		return null;
	}

	/** The token is the one userReg handed out (or a live session's): otherwise 465, fetch a new one. */
	private Reply login(Req q, String email, String token) {
		if (!st.uacTokens.contains(token) && !st.sessions.containsKey(token)) return status("465");
		Account a = st.account(email);
		String bad = checkPassword(a, q.dcsn);
		if (bad != null) return status(bad);
		String session = st.newToken();
		st.sessions.put(session, a.email);
		return status("200", "token", session, "userEmail", a.email, "nickname", a.nickname);
	}

	private Reply logout(String email, String token) {
		Account a = st.account(email);
		if (a == null) return status("466");
		st.sessions.remove(token);
		return status("200");
	}

	private Reply listDevice(Req q, String email, String token) {
		Account a = st.account(email);
		if (a == null) return status("466");
		if (!a.email.equals(st.sessions.get(token))) return json(403, o("status", "465", "msg", "not signed in"));
		JsonArray list = new JsonArray();
		String host = q.base.substring("http://".length());
		String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		for (Device d : st.devices.values()) {
			Share s = d.owner.equals(a.email) ? null : st.share(d.gid, a.email);
			if (!d.owner.equals(a.email) && s == null) continue;
			String alias = s != null && s.alias.length() > 0 ? s.alias : d.alias;
			list.add(o("deviceID", d.gid, "deviceAlias", alias, "auth", s == null ? d.auth : s.auth,
					"productID", d.productId, "enu_modelid", d.model, "deviceOrder", "" + d.order,
					"cmdIP", name, "cmdDomain", name,
					"period", s == null ? "" : s.period, "time", s == null ? "" : s.time,
					"day", s == null ? "" : s.day, "timezone", s == null ? d.timezone : s.timezone));
		}
		if (list.size() == 0) {
			// The app reads this status only from a failed request.
			return json(404, o("status", "467", "msg", "no devices"));
		}
		// "list" holds an object whose own "list" is the array (the app reads it as text and parses it).
		return status("200", "reqAMSvr", "0", "list", o("list", list));
	}

	private Reply deviceInfo(String email, String gid) {
		Device d = st.devices.get(gid);
		String auth = st.access(email, gid);
		if (d == null || auth == null) return status("467");
		return status("200", "deviceID", d.gid, "deviceAlias", d.alias, "auth", auth, "productID", d.productId,
				"enu_modelid", d.model, "timezone", d.timezone);
	}

	private Reply userPhoto(String email) {
		Account a = st.account(email);
		if (a == null) return status("466");
		return status("200", "userEmail", a.email, "userPhoto", a.photo);
	}

	private Reply userInfo(Req q, String email) {
		Account a = st.account(email);
		if (a == null) return status("466");
		if (q.dcsn != null && !q.dcsn.equals(a.password)) return status("462");
		return status("200", "userEmail", a.email, "nickname", a.nickname);
	}

	private Reply signUpCode(String email) {
		Account a = st.account(email);
		if (a != null && a.password != null) return status("463");
		if (!email.contains("@")) return status("400");
		st.mailCode(st.signCodes, email, email, "sign-up");
		return status("200");
	}

	private Reply resetCode(String email) {
		Account a = st.account(email);
		if (a == null || a.password == null) return status("466");
		st.mailCode(st.signCodes, email, email, "password reset");
		return status("200");
	}

	private Reply createAccount(String email, String code) {
		Account a = st.account(email);
		if (a != null && a.password != null) return status("463");
		Code c = st.signCodes.get(email);
		String s = State.checkCode(c, code);
		if (!"200".equals(s)) return status(s);
		c.verified = true;
		if (a == null) {
			a = new Account();
			a.id = st.newId();
			a.email = email;
			st.accounts.put(email, a);
		}
		return status("200");
	}

	private Reply checkCode(String email, String code) {
		Account a = st.account(email);
		if (a == null) return status("466");
		Code c = st.signCodes.get(email);
		String s = State.checkCode(c, code);
		if ("200".equals(s)) c.verified = true;
		return status(s);
	}

	/** Sets the password after a verified sign-up or reset code. */
	private Reply setPassword(Req q, String email) {
		Account a = st.account(email);
		if (a == null) return status("466");
		Code c = st.signCodes.get(email);
		if (c == null || !c.verified) return status("401");
		if (q.dcsn == null || q.dcsn.length() == 0) return status("400");
		a.password = q.dcsn;
		st.signCodes.remove(email);
		st.dropSessions(a.email);
		return status("200");
	}

	/** GET sets the nickname (path); POST {userPhoto} sets the photo. Both need the password. */
	private Reply userStatusInfo(Req q, String email) {
		Account a = st.account(email);
		String bad = checkPassword(a, q.dcsn);
		if (bad != null) return status(bad);
		if ("POST".equals(q.method)) {
			JsonObject b = q.json();
			if (!b.has("userPhoto")) return status("400");
			a.photo = str(b, "userPhoto");
		} else {
			a.nickname = q.seg(9);
		}
		return status("200");
	}

	private Reply deleteAccount(Req q, String email) {
		Account a = st.account(email);
		String bad = checkPassword(a, q.dcsn);
		if (bad != null) return status(bad);
		st.removeAccount(a);
		CloudServer.log("account " + a.email + " deleted");
		return status("200");
	}

	private Reply changePw(Req q) {
		JsonObject b = q.json();
		Account a = st.account(str(b, "userEmail"));
		if (a == null || a.password == null) return status("466");
		String oldPw = str(b, "oldPw");
		String newPw = str(b, "newPw");
		if (!oldPw.equals(a.password)) return status("464", "msg", "old password wrong");
		if (newPw.equals(oldPw)) return status("464", "msg", "new password is the same");
		if (newPw.length() == 0) return status("400");
		a.password = newPw;
		return status("200");
	}

	private Reply lostCode() {
		st.lostCode = st.newCode(4);
		CloudServer.log("lost-phone image code " + st.lostCode);
		return new Reply(200, "image/png", Media.codePng(st.lostCode));
	}

	/** Signs the account out everywhere once the image code and the password match. */
	private Reply lostPhone(Req q) {
		JsonObject b = q.json();
		String code = str(b, "code").trim();
		if (st.lostCode.length() == 0 || !st.lostCode.equals(code)) {
			return status("460", "desc", "invalid code");
		}
		st.lostCode = "";
		Account a = st.account(str(b, "user"));
		if (a == null || a.password == null) return status("466", "desc", "user does not exist");
		if (!str(b, "pwd").equals(a.password)) return status("464", "desc", "wrong password");
		st.dropSessions(a.email);
		CloudServer.log("lost phone: " + a.email + " signed out on every phone");
		return status("200", "desc", "signed out on every phone");
	}

	private Reply feedback(Req q) {
		JsonObject b = q.json();
		st.feedback.add(b.toString());
		CloudServer.log("feedback from " + str(b, "userEmail") + " (" + str(b, "deviceType") + "): " + str(b, "msg"));
		return status("200", "msg", "received");
	}

	/** The shares of the devices the user owns. */
	private Reply shareList(String email) {
		Account a = st.account(email);
		if (a == null) return status("466");
		JsonArray list = new JsonArray();
		for (Share s : st.shares) {
			Device d = st.devices.get(s.gid);
			if (d == null || !d.owner.equals(a.email)) continue;
			list.add(o("auth", s.auth, "day", s.day, "deviceAlias", d.alias, "deviceID", s.gid,
					"period", s.period, "shareAlias", s.shareAlias, "timezone", s.timezone,
					"userEmail", s.email, "time", s.time, "modelID", d.model));
		}
		return status("200", "list", o("shareDevice", list));
	}

	/**
	 * Binds a device: the first binding (or one with the owner's auth, after a new setup) makes the
	 * user its owner; any other auth shares the device with the user (period/time/day limits).
	 */
	private Reply addDevice(String email, String gid, String auth, String period, String time, String day,
							String product, String model, String timezone) {
		Account a = st.account(email);
		if (a == null || a.password == null) return status("466");
		if (gid.length() == 0 || auth.length() == 0) return status("400");
		int colon = auth.indexOf(':');
		String authName = colon < 0 ? auth : auth.substring(0, colon);
		Device d = st.devices.get(gid);
		if (d == null || d.auth.equals(authName)) {
			if (d == null) {
				d = new Device();
				d.gid = gid;
				d.order = st.devices.size() + 1;
				st.devices.put(gid, d);
			} else if (!d.owner.equals(a.email)) {
				CloudServer.log("device " + gid + " set up again: owner " + d.owner + " -> " + a.email);
			}
			d.owner = a.email;
			d.auth = authName;
			d.devicePassword = colon < 0 ? "" : auth.substring(colon + 1);
			d.productId = product;
			d.model = model;
			if (timezone.length() > 0) d.timezone = timezone;
			Share old = st.share(gid, a.email);
			if (old != null) st.shares.remove(old);
			return status("200");
		}
		if (d.owner.equals(a.email)) return status("400", "msg", "the owner can't share with himself");
		Share s = st.share(gid, a.email);
		if (s == null) {
			s = new Share();
			s.gid = gid;
			s.email = a.email;
			st.shares.add(s);
		}
		s.auth = authName;
		s.period = period;
		s.time = time;
		s.day = day;
		if (timezone.length() > 0) s.timezone = timezone;
		return status("200");
	}

	/** POST /uac/addDevice/ {deviceID, userEmail, token}: the GSM hub's QR binding, as owner. */
	private Reply addDeviceByBody(Req q) {
		JsonObject b = q.json();
		Device d = st.devices.get(str(b, "deviceID"));
		String auth = d == null ? "0" : d.auth;
		return addDevice(str(b, "userEmail").toLowerCase(), str(b, "deviceID"), auth, "", "", "", "", "", "");
	}

	private Reply setShareAlias(String email, String gid, String alias) {
		Share s = st.share(gid, email);
		if (s == null) return status("400", "msg", "no such share");
		s.shareAlias = alias;
		return status("200");
	}

	/** The owner's removal drops the device (and its shares); a shared user's drops the share. */
	private Reply delDevice(String email, String gid) {
		Device d = st.devices.get(gid);
		if (d == null) return status("400", "msg", "no such device");
		if (d.owner.equals(email)) {
			st.removeDevice(gid);
			return status("200");
		}
		Share s = st.share(gid, email);
		if (s == null) return status("400", "msg", "no such device");
		st.shares.remove(s);
		return status("200");
	}

	/** POST {[userEmail,] devices:[{userEmail, deviceID, deviceAlias, auth, shareAlias, period, time, day, timezone}]}. */
	private Reply setDevInfo(Req q) {
		JsonObject b = q.json();
		int done = 0;
		for (JsonElement e : arr(b, "devices")) {
			if (!e.isJsonObject()) continue;
			JsonObject x = e.getAsJsonObject();
			String email = (x.has("userEmail") ? str(x, "userEmail") : str(b, "userEmail")).toLowerCase();
			Device d = st.devices.get(str(x, "deviceID"));
			if (d == null) continue;
			if (d.owner.equals(email)) {
				if (x.has("deviceAlias")) d.alias = str(x, "deviceAlias");
				if (x.has("timezone")) d.timezone = str(x, "timezone");
				if (x.has("deviceOrder")) d.order = CloudServer.num(x, "deviceOrder", d.order);
				done++;
				continue;
			}
			Share s = st.share(d.gid, email);
			if (s == null) continue;
			if (x.has("auth")) s.auth = str(x, "auth");
			if (x.has("shareAlias")) s.shareAlias = str(x, "shareAlias");
			if (x.has("period")) s.period = str(x, "period");
			if (x.has("time")) s.time = str(x, "time");
			if (x.has("day")) s.day = str(x, "day");
			if (x.has("timezone")) s.timezone = str(x, "timezone");
			if (x.has("deviceAlias") && !str(x, "deviceAlias").equals(d.alias)) s.alias = str(x, "deviceAlias");
			done++;
		}
		return done > 0 ? status("200") : status("400", "msg", "no such device");
	}
}
