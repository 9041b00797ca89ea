package com.solralix.widget.giflib;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF (87a/89a) into full-size frames: each image is LZW-decoded, composed over
 * the previous frame after applying that frame's disposal (2: cleared to transparent, 3: restored),
 * and stored as an ARGB bitmap with its delay. read() runs on a worker thread in GIFView while the
 * UI thread draws, so the frames appear together once the file is decoded.
 */
public class GifDecoder {
	private static final int DEFAULT_DELAY = 100;
	private static final int MAX_CODES = 4096;

	private static class Frame {
		Bitmap image;
		int delay;
	}

	private volatile List<Frame> frames = new ArrayList<Frame>();

	private byte[] data;
	private int pos;
	private int width, height;
	private int[] globalTable;
	private int[] canvas;
	private int[] saved;
	// graphic control extension for the next image
	private int disposal, delay, transIndex = -1;
	// previous image, for its disposal
	private int lastDisposal, lastX, lastY, lastW, lastH;

	/** Decodes the stream; a stream it cannot read leaves the frames as they were. */
	public void read(InputStream is) {
		if (is == null)
			return;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			data = out.toByteArray();
		} catch (IOException e) {
			return;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		List<Frame> decoded = new ArrayList<Frame>();
		try {
			decode(decoded);
		} catch (RuntimeException e) {
			// a truncated file keeps the frames decoded before the damage
		}
		data = null;
		canvas = null;
		saved = null;
		frames = decoded;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** Frame n, or null when there is no such frame. */
	public Bitmap getFrame(int n) {
		List<Frame> f = frames;
		return n >= 0 && n < f.size() ? f.get(n).image : null;
	}

	/**
	 * Delay of frame n in ms (100 when the file gives 0). Past the last frame it is 0, so a loop
	 * restarts at once, and 100 while nothing is decoded.
	 */
	public int getDelay(int n) {
		List<Frame> f = frames;
		if (n >= 0 && n < f.size())
			return f.get(n).delay;
		return f.isEmpty() ? DEFAULT_DELAY : 0;
	}

	public void free() {
		List<Frame> f = frames;
		frames = new ArrayList<Frame>();
		for (Frame frame : f)
			frame.image.recycle();
	}

	private void decode(List<Frame> out) {
		if (data.length < 13 || !new String(data, 0, 3).equals("GIF"))
			return;
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		pos += 2; // background index, aspect ratio
		if ((packed & 0x80) != 0)
			globalTable = readColorTable(2 << (packed & 7));
		if (width <= 0 || height <= 0)
			return;
		canvas = new int[width * height];
		while (pos < data.length) {
			int block = readByte();
			if (block == 0x2C) {
				readImage(out);
			} else if (block == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					pos++; // block size
					int flags = readByte();
					disposal = (flags >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transIndex = (flags & 1) != 0 ? index : -1;
				}
				skipBlocks();
			} else {
				break; // 0x3B trailer, or garbage
			}
		}
	}

	private void readImage(List<Frame> out) {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = readByte();
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		boolean interlaced = (packed & 0x40) != 0;
		byte[] pixels = decodeLzw(iw * ih);

		// dispose of the previous image
		if (lastDisposal == 2) {
			fill(lastX, lastY, lastW, lastH);
		} else if (lastDisposal == 3 && saved != null) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		if (disposal == 3)
			saved = canvas.clone();

		if (table != null) {
			int pass = 0, step = interlaced ? 8 : 1, row = 0;
			for (int i = 0; i < ih; i++) {
				while (row >= ih && interlaced && pass < 3) {
					pass++;
					row = pass == 1 ? 4 : (pass == 2 ? 2 : 1);
					step = pass == 1 ? 8 : (pass == 2 ? 4 : 2);
				}
				int y = iy + row;
				row += step;
				if (y >= height)
					continue;
				for (int j = 0; j < iw && ix + j < width; j++) {
					int index = pixels[i * iw + j] & 0xff;
					if (index != transIndex && index < table.length)
						canvas[y * width + ix + j] = table[index];
				}
			}
		}
		Frame frame = new Frame();
		frame.image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		frame.delay = delay > 0 ? delay : DEFAULT_DELAY;
		out.add(frame);

		lastDisposal = disposal;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		disposal = 0;
		delay = 0;
		transIndex = -1;
	}

	/** Decodes the image's LZW data sub-blocks into count colour indices. */
	private byte[] decodeLzw(int count) {
		byte[] pixels = new byte[count];
		int minSize = readByte();
		int clear = 1 << minSize, end = clear + 1;
		int codeSize = minSize + 1, next = clear + 2;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear && i < MAX_CODES; i++)
			suffix[i] = (byte) i;
		int bits = 0, bitCount = 0, old = -1, first = 0, written = 0;
		int blockLeft = 0;
		boolean done = false;
		while (!done) {
			// refill the bit buffer from the sub-blocks
			while (bitCount < codeSize) {
				if (blockLeft == 0) {
					blockLeft = readByte();
					if (blockLeft == 0) {
						done = true;
						break;
					}
				}
				bits |= readByte() << bitCount;
				bitCount += 8;
				blockLeft--;
			}
			if (done)
				break;
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end || written >= count)
				break;
			if (old == -1) {
				if (code >= clear)
					break;
				pixels[written++] = suffix[code];
				old = first = code;
				continue;
			}
			if (code > next)
				break;
			int in = code, top = 0;
			if (code == next) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = in;
			while (top > 0 && written < count)
				pixels[written++] = stack[--top];
		}
		// skip what is left of this image's data
		if (!done) {
			pos += blockLeft;
			skipBlocks();
		}
		return pixels;
	}

	private void fill(int x, int y, int w, int h) {
		for (int r = y; r < y + h && r < height; r++)
			for (int c = x; c < x + w && c < width; c++)
				canvas[r * width + c] = 0;
	}

	private int[] readColorTable(int n) {
		int[] table = new int[n];
		for (int i = 0; i < n; i++)
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0)
			pos += size;
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}
