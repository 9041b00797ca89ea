/*
 * Part of the plain stand-in for a phone (see Phone): how long its media player plays a clip. The
 * player (Robolectric's) decodes nothing: each clip prepares at once and plays, on the phone's
 * clock, for the length its bytes tell where the handset can read them (a WAV header, or AMR-NB
 * frames of 20 ms as the handset's recorder writes them), else for 30 s. The bytes come from the
 * file, the file descriptor or the URL the app hands the player (the server stand-in's audio is WAV).
 */
package standin.phone;

import android.net.Uri;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

final class HandsetPlayer {

	/** What the player cannot read plays this long. */
	private static final int UNKNOWN_MS = 30000;
	/** Bytes of an AMR-NB frame after its header byte, by frame type. */
	private static final int[] AMR_FRAME = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	private HandsetPlayer() {
	}

	/** Puts the lengths into Robolectric's player; it forgets them after each test. */
	static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new MediaInfo(length(ReflectionHelpers.<String>getField(source, "dataSource")), 0));
		// A file descriptor is read when the app hands it over, and its clip named by it.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String name = fd + "@" + offset;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new MediaInfo(length(fd, offset), 0));
			return name;
		});
	}

	private static int length(String source) {
		try {
			if (source.startsWith("http:") || source.startsWith("https:")) {
				try (InputStream in = new URL(source).openStream()) {
					return length(in.readAllBytes());
				}
			}
			return length(Files.readAllBytes(Paths.get(source.startsWith("file:") ? Uri.parse(source).getPath() : source)));
		} catch (IOException | RuntimeException e) {
			return UNKNOWN_MS;
		}
	}

	/** Reads the file from offset at its own positions, leaving the descriptor open and where it was. */
	private static int length(FileDescriptor fd, long offset) {
		try {
			FileChannel channel = new FileInputStream(fd).getChannel();
			ByteBuffer bytes = ByteBuffer.allocate((int) Math.max(0, channel.size() - offset));
			channel.read(bytes, offset);
			return length(bytes.array());
		} catch (IOException | RuntimeException e) {
			return UNKNOWN_MS;
		}
	}

	private static int length(byte[] b) {
		ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		if (b.length >= 12 && ascii(b, 0, 4).equals("RIFF") && ascii(b, 8, 4).equals("WAVE")) {
			long bytesPerSecond = 0;
			for (long at = 12; at + 8 <= b.length; at += 8 + (Integer.toUnsignedLong(le.getInt((int) at + 4)) + 1 & ~1L)) {
				String chunk = ascii(b, (int) at, 4);
				long size = Math.min(Integer.toUnsignedLong(le.getInt((int) at + 4)), b.length - at - 8);
				if (chunk.equals("fmt ") && size >= 12) {
					bytesPerSecond = Integer.toUnsignedLong(le.getInt((int) at + 16));
				} else if (chunk.equals("data") && bytesPerSecond > 0) {
					return (int) (size * 1000 / bytesPerSecond);
				}
			}
		} else if (b.length >= 6 && ascii(b, 0, 6).equals("#!AMR\n")) {
			int frames = 0;
			for (int at = 6; at < b.length; at += 1 + AMR_FRAME[(b[at] >> 3) & 0x0f]) {
				frames++;
			}
			return frames * 20;
		}
		return UNKNOWN_MS;
	}

	private static String ascii(byte[] b, int from, int n) {
		return new String(b, from, n, StandardCharsets.ISO_8859_1);
	}
}
