/*
 * Part of the plain stand-in for a phone (see Phone): its MediaRecorder. Robolectric's recorder
 * keeps the settings and writes nothing; the handset's microphone hears silence, and stop()
 * writes it to the output path as AMR-NB ("#!AMR\n", then one no-data frame per 20 ms recorded,
 * in the phone's clock). Installed by robolectric.properties (shadows=).
 */
package standin.phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class HandsetRecorder extends ShadowMediaRecorder {

	private static final int NO_DATA_FRAME = 0x7c;

	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		if (getOutputPath() == null) {
			return;
		}
		byte[] frames = new byte[(int) ((SystemClock.uptimeMillis() - started) / 20)];
		Arrays.fill(frames, (byte) NO_DATA_FRAME);
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
			out.write(frames);
		} catch (IOException e) {
			throw new IllegalStateException("the handset cannot write " + getOutputPath(), e);
		}
	}
}
