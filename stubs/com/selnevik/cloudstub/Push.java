/*
 * Stand-in for the cloud push service (psb: the phone's push registration, per-device push and
 * e-mail settings, push e-mail addresses confirmed by an e-mailed code, the doorbell's alarm
 * records) and the firmware service (ota: the latest firmware of a device kind and its file).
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
import com.selnevik.cloudstub.State.Event;
import com.selnevik.cloudstub.State.Firmware;
import com.selnevik.cloudstub.State.Psb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.selnevik.cloudstub.CloudServer.arr;
import static com.selnevik.cloudstub.CloudServer.json;
import static com.selnevik.cloudstub.CloudServer.o;
import static com.selnevik.cloudstub.CloudServer.status;
import static com.selnevik.cloudstub.CloudServer.str;

class Push {

	private final State st;

	Push(CloudServer server) {
		this.st = server.state;
	}

	Reply handle(Req q) {
		synchronized (st) {
			String op = q.seg(2);
			if (q.path.startsWith("/ota/")) {
				if ("GET".equals(op) && "fwInfo".equals(q.seg(3))) return fwInfo(q, q.seg(8), q.seg(9));
				if ("SET".equals(op) && "fwInfo".equals(q.seg(3))) return publishFirmware(q);
				if ("file".equals(op)) return firmwareFile(q.seg(3));
				return null;
			}
			if ("setDcInfo".equals(op)) return setDcInfo(q);
			if ("getPsbInfo".equals(op)) return getPsbInfo(q);
			if ("setPsbInfo".equals(op)) return setPsbInfo(q);
			if ("setEmailSelect".equals(op)) return setEmailSelect(q);
			if ("pushEmailCode".equals(op)) return pushEmailCode(q.seg(4), q.seg(5), q.seg(6));
			if ("pushEmailAdd".equals(op)) return pushEmailAdd(q.seg(4), q.seg(5), q.seg(6), q.seg(7));
			if ("pushEmailDel".equals(op)) return pushEmailDel(q.seg(4), q.seg(5), q.seg(6));
			if ("POST".equals(op) && "removeSub".equals(q.seg(3))) return removeSub(q);
			if ("setAlarminfo".equals(op)) return setAlarmInfo(q);
			if ("getAlarminfo".equals(op)) return alarmRecords(q);
			return null;
		}
	}

	/** The phone's push registration: who it is and which devices it follows. */
	private Reply setDcInfo(Req q) {
		JsonObject b = q.json();
		Account a = st.account(str(b, "userEmail"));
		if (a == null) return status("466");
		st.pushRegs.put(a.email, b.toString());
		for (JsonElement e : arr(b, "devices")) {
			String gid = e.isJsonObject() ? str(e.getAsJsonObject(), "deviceID") : "";
			if (st.access(a.email, gid) != null) st.psb(a.email, gid);
		}
		return status("200");
	}

	/** /psb/getPsbInfo/<app>/android/<email>[/<deviceID>]/<token>/<time>: the settings per device. */
	private Reply getPsbInfo(Req q) {
		String email = q.seg(5).toLowerCase();
		Account a = st.account(email);
		if (a == null) return status("466");
		if (q.dcsn != null && !q.dcsn.equals(a.password)) return status("462");
		String only = q.seg.length >= 9 ? q.seg(6) : null;
		JsonArray data = new JsonArray();
		for (Device d : st.devices.values()) {
			if (st.access(a.email, d.gid) == null || (only != null && !only.equals(d.gid))) continue;
			Psb p = st.psb(a.email, d.gid);
			JsonArray emails = new JsonArray();
			StringBuilder plain = new StringBuilder();
			for (String[] m : p.emails) {
				emails.add(o("email", m[0], "enable", m[1]));
				plain.append(plain.length() > 0 ? "," : "").append(m[0]);
			}
			data.add(o("deviceID", d.gid, "pushEmail", plain.toString(), "pushEmailArr", emails,
					"emailEn", p.emailEn, "smsEn", p.smsEn, "pushEn", p.pushEn, "notifyEn", p.notifyEn,
					"wxEn", p.wxEn, "tone", p.tone));
		}
		if (data.size() == 0) return status("467", "msg", "no devices");
		return status("200", "data", data);
	}

	/** POST {userEmail, amToken, appID, devices:[{deviceID, tone, emailEn, smsEn, wxEn, notifyEn, pushEn}]}. */
	private Reply setPsbInfo(Req q) {
		JsonObject b = q.json();
		Account a = st.account(str(b, "userEmail"));
		if (a == null) return status("466");
		for (JsonElement e : arr(b, "devices")) {
			if (!e.isJsonObject()) continue;
			JsonObject x = e.getAsJsonObject();
			String gid = str(x, "deviceID");
			if (st.access(a.email, gid) == null) continue;
			Psb p = st.psb(a.email, gid);
			if (x.has("tone")) p.tone = str(x, "tone");
			if (x.has("emailEn")) p.emailEn = str(x, "emailEn");
			if (x.has("smsEn")) p.smsEn = str(x, "smsEn");
			if (x.has("wxEn")) p.wxEn = str(x, "wxEn");
			if (x.has("notifyEn")) p.notifyEn = str(x, "notifyEn");
			if (x.has("pushEn")) p.pushEn = str(x, "pushEn");
		}
		return status("200");
	}

	/** POST {deviceID, userEmail, amToken, appID, emails:[{email, enable}]}: switches confirmed addresses. */
	private Reply setEmailSelect(Req q) {
		JsonObject b = q.json();
		Account a = st.account(str(b, "userEmail"));
		String gid = str(b, "deviceID");
		if (a == null) return status("466");
		if (st.access(a.email, gid) == null) return status("467");
		Psb p = st.psb(a.email, gid);
		for (JsonElement e : arr(b, "emails")) {
			if (!e.isJsonObject()) continue;
			String addr = str(e.getAsJsonObject(), "email");
			for (String[] m : p.emails) {
				if (m[0].equalsIgnoreCase(addr)) m[1] = str(e.getAsJsonObject(), "enable");
			}
		}
		return status("200");
	}

	private Reply pushEmailCode(String user, String gid, String address) {
		Account a = st.account(user);
		if (a == null) return status("466");
		if (st.access(a.email, gid) == null) return status("467");
		if (!address.contains("@")) return status("400");
		st.mailCode(st.pushCodes, a.email + "|" + gid + "|" + address.toLowerCase(), address, "push e-mail for " + gid);
		return status("200");
	}

	/** Refused (no account, a wrong or stale code): an HTTP error status with the status body. */
	private Reply pushEmailAdd(String user, String gid, String address, String code) {
		Account a = st.account(user);
		if (a == null) return json(400, o("status", "466"));
		String key = a.email + "|" + gid + "|" + address.toLowerCase();
		Code c = st.pushCodes.get(key);
		String s = State.checkCode(c, code);
		if (!"200".equals(s)) return json(400, o("status", s));
		st.pushCodes.remove(key);
		Psb p = st.psb(a.email, gid);
		for (String[] m : p.emails) {
			if (m[0].equalsIgnoreCase(address)) return status("200");
		}
		p.emails.add(new String[] {address, "1"});
		return status("200");
	}

	private Reply pushEmailDel(String user, String gid, String address) {
		Account a = st.account(user);
		if (a == null) return status("466");
		Psb p = st.psb(a.email, gid);
		for (int i = p.emails.size() - 1; i >= 0; i--) {
			if (p.emails.get(i)[0].equalsIgnoreCase(address)) p.emails.remove(i);
		}
		return status("200");
	}

	/** /psb/POST/removeSub/<deviceID>/<app>/<udid>/…: the phone (udid) stops following the device. */
	private Reply removeSub(Req q) {
		String gid = q.seg(4);
		for (String email : st.pushRegs.keySet()) {
			JsonObject reg = CloudServer.parse(st.pushRegs.get(email));
			if (!str(reg, "udid").equals(q.seg(6))) continue;
			JsonArray kept = new JsonArray();
			for (JsonElement e : arr(reg, "devices")) {
				if (!(e.isJsonObject() && gid.equals(str(e.getAsJsonObject(), "deviceID")))) kept.add(e);
			}
			reg.add("devices", kept);
			st.pushRegs.put(email, reg.toString());
		}
		return status("200");
	}

	/**
	 * /psb/getAlarminfo/android/<email>/<deviceID>/<cursor>/<size>/<begin>/<end>/<token>: the
	 * device's records older than cursor (epoch s), newest first, within begin..end (0 = open).
	 */
	private Reply alarmRecords(Req q) {
		Account a = st.account(q.seg(4));
		String gid = q.seg(5);
		if (a == null) return status("466");
		if (st.access(a.email, gid) == null) return status("467");
		long cursor = Long.parseLong(q.seg(6));
		int size = Integer.parseInt(q.seg(7));
		long begin = Long.parseLong(q.seg(8));
		long end = Long.parseLong(q.seg(9));
		List<Event> l = new ArrayList<Event>();
		for (Event e : st.events) {
			long t = Long.parseLong(e.timeStamp);
			if (e.gid.equals(gid) && (cursor <= 0 || t < cursor) && t >= begin && (end <= 0 || t <= end)) l.add(e);
		}
		Collections.sort(l, new Comparator<Event>() {
			@Override
			public int compare(Event x, Event y) {
				return Long.compare(Long.parseLong(y.timeStamp), Long.parseLong(x.timeStamp));
			}
		});
		JsonArray data = new JsonArray();
		for (Event e : l.subList(0, Math.min(size, l.size()))) {
			JsonArray cmts = new JsonArray();
			for (State.Comment c : e.comments) {
				cmts.add(o("user", c.email, "time", c.time, "cmt", c.content));
			}
			JsonObject r = o("itemEvent", e.itemEvent, "timeStamp", e.timeStamp, "comment", cmts);
			if (e.video) {
				r.add("url", o("mp4", q.base + "/media/" + e.id + ".mp4", "jpg", q.base + "/media/" + e.id + ".jpg"));
			}
			data.add(r);
		}
		return status("200", "data", data);
	}

	/**
	 * POST {amToken, cmd, id: deviceID, param:[{e: itemEvent, t: timeStamp, u: user, c: comment}]}:
	 * set_rd marks the records read, set_rm deletes them, a param with "c" adds a comment.
	 */
	private Reply setAlarmInfo(Req q) {
		JsonObject b = q.json();
		String cmd = str(b, "cmd");
		String gid = str(b, "id");
		int n = 0;
		for (JsonElement e : arr(b, "param")) {
			if (!e.isJsonObject()) continue;
			JsonObject x = e.getAsJsonObject();
			for (int i = st.events.size() - 1; i >= 0; i--) {
				Event ev = st.events.get(i);
				if (!ev.gid.equals(gid) || !ev.timeStamp.equals(str(x, "t"))) continue;
				if (x.has("e") && !str(x, "e").equals(ev.itemEvent) && !x.has("c")) continue;
				n++;
				if ("set_rm".equals(cmd)) {
					st.events.remove(i);
				} else if (x.has("c")) {
					Account a = st.account(str(x, "u"));
					Recording.addComment(st, ev, str(x, "c"), a, str(x, "u"));
				} else {
					ev.isAnswer = 1;
				}
			}
		}
		return n > 0 ? status("200") : status("400", "msg", "no such record");
	}

	// ---- firmware --------------------------------------------------------------------------------

	/** /ota/GET/fwInfo/00s/01/x/300/<version>/<deviceID>/…: the latest firmware, or the asked one. */
	private Reply fwInfo(Req q, String version, String gid) {
		Firmware f = st.firmware.get(gid.length() >= 4 ? gid.substring(0, 4) : gid);
		JsonObject mcu;
		if (f != null && Media.compareVersion(version, f.fwVer) < 0) {
			mcu = o("fwVer", f.fwVer, "summary", f.summary, "forceUpdate", f.forceUpdate,
					"url", q.base + "/ota/file/" + f.file);
		} else {
			mcu = o("fwVer", version, "summary", "", "forceUpdate", "0", "url", "");
		}
		// The callers parse mcuFW a second time: it is a JSON object written as a string.
		return status("200", "mcuFW", mcu.toString());
	}

	/** POST /ota/SET/fwInfo {prefix, fwVer, summary, forceUpdate}: a release for one device kind. */
	private Reply publishFirmware(Req q) {
		JsonObject b = q.json();
		String prefix = str(b, "prefix");
		if (prefix.length() != 4 || str(b, "fwVer").length() == 0) return status("400");
		Firmware f = new Firmware();
		f.fwVer = str(b, "fwVer");
		f.summary = str(b, "summary");
		f.forceUpdate = b.has("forceUpdate") ? str(b, "forceUpdate") : "0";
		f.file = prefix + "_" + f.fwVer + ".bin";
		st.firmware.put(prefix, f);
		return status("200", "url", q.base + "/ota/file/" + f.file);
	}

	private Reply firmwareFile(String name) {
		for (Firmware f : st.firmware.values()) {
			if (f.file.equals(name)) {
				byte[] bytes = ("FW " + name + " " + f.fwVer + "\n").getBytes(StandardCharsets.US_ASCII);
				return new Reply(200, "application/octet-stream", bytes);
			}
		}
		return null;
	}
}
