/*
 * Part of the plain stand-in for the app's backend (see StubServer): the bytes it serves for the
 * media hosts, all made in code. A placeholder PNG (a GIF for a .gif name) for picture URLs, a
 * WAV tone for every audio or video URL, karaoke lyrics in the "[start,during]ch(start,during)..."
 * form, and the song catalogue: a zip holding "<version>.idb", a SQLite file written here byte by
 * byte.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

	private Media() {
	}

	/** A w x h PNG in a colour picked from seed, with a lighter diagonal band. */
	static byte[] png(long seed, int w, int h) {
		w = Math.max(8, Math.min(w <= 0 ? 64 : w, 256));
		h = Math.max(8, Math.min(h <= 0 ? 64 : h, 256));
		int hash = Long.hashCode(seed * 2654435761L);
		int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean band = Math.abs(x * h / w - y) < h / 8;
				raw.write(band ? Math.min(255, r + 60) : r);
				raw.write(band ? Math.min(255, g + 60) : g);
				raw.write(band ? Math.min(255, b + 60) : b);
			}
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
				raw.writeTo(d);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(png, "IHDR", ihdr.toByteArray());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same picture as png(seed, w, h), written as a GIF. */
	static byte[] gif(long seed, int w, int h) {
		try {
			ByteArrayOutputStream gif = new ByteArrayOutputStream();
			ImageIO.write(ImageIO.read(new ByteArrayInputStream(png(seed, w, h))), "gif", gif);
			return gif.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A mono 16-bit 8 kHz WAV: a soft tone of the given length. */
	static byte[] wav(int millis, double hz) {
		int rate = 8000;
		int n = rate * millis / 1000;
		ByteArrayOutputStream o = new ByteArrayOutputStream(44 + n * 2);
		o.writeBytes("RIFF".getBytes(StandardCharsets.ISO_8859_1));
		le32(o, 36 + n * 2);
		o.writeBytes("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
		le32(o, 16);
		le16(o, 1);
		le16(o, 1);
		le32(o, rate);
		le32(o, rate * 2);
		le16(o, 2);
		le16(o, 16);
		o.writeBytes("data".getBytes(StandardCharsets.ISO_8859_1));
		le32(o, n * 2);
		for (int i = 0; i < n; i++) {
			le16(o, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 6000));
		}
		return o.toByteArray();
	}

	private static void le32(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >>> 8);
		o.write(v >>> 16);
		o.write(v >>> 24);
	}

	private static void le16(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >>> 8);
	}

	/**
	 * Karaoke lyrics from plain lines: each line becomes "[start,during]" followed by
	 * "ch(start,during)" per character, times in ms on the song clock; result[1] is the pitch
	 * list, one number per character.
	 */
	static String[] lyric(List<String> lines, int charMs) {
		StringBuilder lrc = new StringBuilder();
		StringBuilder score = new StringBuilder();
		long t = 3000;
		int k = 0;
		for (String line : lines) {
			String text = line.replace("(", "").replace(")", "").replace("[", "").replace("]", "").trim();
			if (text.isEmpty()) {
				continue;
			}
			int[] cps = text.codePoints().toArray();
			lrc.append('[').append(t).append(',').append((long) cps.length * charMs).append(']');
			for (int cp : cps) {
				lrc.appendCodePoint(cp).append('(').append(t).append(',').append(charMs).append(')');
				t += charMs;
				if (score.length() > 0) {
					score.append(',');
				}
				score.append(40 + (k++ * 7) % 30);
			}
			lrc.append('\n');
			t += 600;
		}
		return new String[] { lrc.toString(), score.toString() };
	}

	/** A table of the catalogue: its columns ("name TYPE") and rows in column order. */
	static final class Table {
		final String name;
		final String[] columns;
		final List<Object[]> rows = new ArrayList<>();

		Table(String name, String... columns) {
			this.name = name;
			this.columns = columns;
		}

		void add(Object... row) {
			rows.add(row);
		}
	}

	/** The zip DownloadMusicDb unpacks: one entry, "<version>.idb", the SQLite catalogue. */
	static byte[] catalogueZip(String version, List<Table> tables) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry(version + ".idb"));
				zip.write(sqlite(tables));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final int PAGE = 4096;

	/**
	 * A SQLite 3 database file (UTF-8, 4 KB pages, no free pages): page 1 holds sqlite_master,
	 * each table is one leaf page or, when its rows do not fit, leaf pages under one interior
	 * page. Integers are stored as 8-byte values, text as UTF-8; rows must stay under 4 KB.
	 */
	static byte[] sqlite(List<Table> tables) {
		List<byte[]> pages = new ArrayList<>();
		pages.add(null);
		List<byte[]> master = new ArrayList<>();
		long masterRow = 1;
		for (Table t : tables) {
			List<byte[]> cells = new ArrayList<>();
			List<Long> keys = new ArrayList<>();
			long rowid = 1;
			for (Object[] row : t.rows) {
				cells.add(leafCell(rowid, record(row)));
				keys.add(rowid++);
			}
			List<Integer> leafPages = new ArrayList<>();
			List<Long> leafMax = new ArrayList<>();
			int from = 0;
			do {
				int used = 8;
				int to = from;
				while (to < cells.size() && used + 2 + cells.get(to).length <= PAGE) {
					used += 2 + cells.get(to).length;
					to++;
				}
				byte[] page = new byte[PAGE];
				btreePage(page, 0, 0x0D, cells.subList(from, to), 0);
				pages.add(page);
				leafPages.add(pages.size());
				leafMax.add(to > 0 ? keys.get(to - 1) : 0L);
				from = to;
			} while (from < cells.size());
			int root = leafPages.get(0);
			if (leafPages.size() > 1) {
				List<byte[]> inner = new ArrayList<>();
				for (int i = 0; i < leafPages.size() - 1; i++) {
					ByteArrayOutputStream c = new ByteArrayOutputStream();
					int32(c, leafPages.get(i));
					varint(c, leafMax.get(i));
					inner.add(c.toByteArray());
				}
				byte[] page = new byte[PAGE];
				btreePage(page, 0, 0x05, inner, leafPages.get(leafPages.size() - 1));
				pages.add(page);
				root = pages.size();
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE ").append(t.name).append(" (");
			for (int i = 0; i < t.columns.length; i++) {
				sql.append(i > 0 ? ", " : "").append(t.columns[i]);
			}
			sql.append(')');
			master.add(leafCell(masterRow++, record(new Object[] { "table", t.name, t.name, (long) root, sql.toString() })));
		}
		byte[] first = new byte[PAGE];
		btreePage(first, 100, 0x0D, master, 0);
		byte[] head = "SQLite format 3\0".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(head, 0, first, 0, 16);
		first[16] = (byte) (PAGE >> 8);
		first[17] = (byte) PAGE;
		first[18] = 1;
		first[19] = 1;
		first[21] = 64;
		first[22] = 32;
		first[23] = 32;
		put32(first, 24, 1);
		put32(first, 28, pages.size());
		put32(first, 40, 1);
		put32(first, 44, 4);
		put32(first, 56, 1);
		put32(first, 92, 1);
		put32(first, 96, 3040001);
		pages.set(0, first);
		ByteArrayOutputStream out = new ByteArrayOutputStream(pages.size() * PAGE);
		for (byte[] p : pages) {
			out.writeBytes(p);
		}
		return out.toByteArray();
	}

	private static void btreePage(byte[] page, int off, int flag, List<byte[]> cells, int right) {
		int header = flag == 0x05 ? 12 : 8;
		int content = PAGE;
		int ptr = off + header;
		for (byte[] c : cells) {
			content -= c.length;
			System.arraycopy(c, 0, page, content, c.length);
			page[ptr++] = (byte) (content >> 8);
			page[ptr++] = (byte) content;
		}
		page[off] = (byte) flag;
		page[off + 3] = (byte) (cells.size() >> 8);
		page[off + 4] = (byte) cells.size();
		page[off + 5] = (byte) (content >> 8);
		page[off + 6] = (byte) content;
		if (flag == 0x05) {
			put32(page, off + 8, right);
		}
	}

	private static byte[] leafCell(long rowid, byte[] payload) {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		varint(c, payload.length);
		varint(c, rowid);
		c.writeBytes(payload);
		return c.toByteArray();
	}

	private static byte[] record(Object[] row) {
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object v : row) {
			if (v == null) {
				varint(types, 0);
			} else if (v instanceof Number) {
				varint(types, 6);
				long n = ((Number) v).longValue();
				for (int s = 56; s >= 0; s -= 8) {
					body.write((int) (n >>> s));
				}
			} else {
				byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
				varint(types, 13 + 2L * b.length);
				body.writeBytes(b);
			}
		}
		int size = types.size() + 1;
		if (size > 127) {
			size++;
		}
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		varint(rec, size);
		rec.writeBytes(types.toByteArray());
		rec.writeBytes(body.toByteArray());
		return rec.toByteArray();
	}

	private static void varint(ByteArrayOutputStream o, long v) {
		int n = 1;
		while (n < 8 && (v >>> (7 * n)) != 0) {
			n++;
		}
		for (int i = n - 1; i >= 0; i--) {
			int b = (int) ((v >>> (7 * i)) & 0x7f);
			o.write(i > 0 ? b | 0x80 : b);
		}
	}

	private static void put32(byte[] a, int off, int v) {
		a[off] = (byte) (v >>> 24);
		a[off + 1] = (byte) (v >>> 16);
		a[off + 2] = (byte) (v >>> 8);
		a[off + 3] = (byte) v;
	}
}
