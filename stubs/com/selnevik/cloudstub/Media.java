/*
 * Stand-in for the files the cloud service hands out: the help PDFs (/download/*.pdf), the privacy
 * and terms pages (/privacypolicy/*.html), the lost-phone image code, and the pictures and clips of
 * the alarm events. All are made here in code, small and valid.
 */
package com.selnevik.cloudstub;

import com.selnevik.cloudstub.CloudServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Media {

	/** A one-page PDF naming the manual. */
	static Reply pdf(String fileName) {
		String title = fileName.replaceAll("\\.pdf$", "").replaceAll("[()\\\\]", " ").replaceAll("[^\\x20-\\x7e]", "?");
		String text = "BT /F1 18 Tf 72 760 Td (" + title + ") Tj 0 -30 Td /F1 12 Tf (User manual) Tj ET\n";
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] at = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			at[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int a : at) {
			sb.append(String.format("%010d 00000 n \n", a));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return new Reply(200, "application/pdf", sb.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** A small page titled after the file name, e.g. Terms_and_Conditions.html. */
	static Reply html(String fileName) {
		String title = fileName.replaceAll("\\.html$", "").replace('_', ' ').replaceAll("[<>&\"]", "");
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>" + title + " of the home security service.</p></body></html>";
		return new Reply(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static final String[] DIGITS = {
			"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
			"111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

	/** A grey-scale PNG showing the digits of text (3x5 dots each, drawn 6 pixels a dot). */
	static byte[] codePng(String text) {
		int scale = 6;
		int n = text.length();
		int w = (n * 4 + 3) * scale;
		int h = 9 * scale;
		byte[] raw = new byte[h * (w + 1)];
		for (int y = 0; y < h; y++) {
			raw[y * (w + 1)] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				int dx = x / scale - 2;
				int dy = y / scale - 2;
				boolean ink = false;
				if (dx >= 0 && dy >= 0 && dy < 5 && dx % 4 < 3 && dx / 4 < n) {
					char c = text.charAt(dx / 4);
					if (c >= '0' && c <= '9') ink = DIGITS[c - '0'].charAt(dy * 3 + dx % 4) == '1';
				}
				raw[y * (w + 1) + 1 + x] = (byte) (ink ? 0x20 : 0xf0);
			}
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream def = new DeflaterOutputStream(z);
			def.write(raw);
			def.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 0, 0, 0, 0}); // 8-bit grey, no interlace
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** An MP4 container (ftyp + moov/mvhd, 10 s long) for a clip recorded at the given epoch second. */
	static byte[] mp4(long epochSec) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(24);
			d.writeBytes("ftypisom");
			d.writeInt(0x200);
			d.writeBytes("isommp41");
			d.writeInt(8 + 108);
			d.writeBytes("moov");
			d.writeInt(108);
			d.writeBytes("mvhd");
			d.writeInt(0); // version, flags
			int created = (int) (epochSec + 2082844800L); // seconds since 1904
			d.writeInt(created);
			d.writeInt(created);
			d.writeInt(1000); // time scale
			d.writeInt(10000); // duration
			d.writeInt(0x00010000); // rate 1.0
			d.writeShort(0x0100); // volume 1.0
			d.write(new byte[10]);
			int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
			for (int m : matrix) {
				d.writeInt(m);
			}
			d.write(new byte[24]);
			d.writeInt(1); // next track id
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Compares dotted versions by their numbers: negative when a is older than b. */
	static int compareVersion(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}
}
