/*
 * Plays PCM through an AudioTrack in streaming mode, 16-bit stereo at sampleRate, with ten times
 * the minimum buffer. prepare() creates and starts the track, so write() and close() are valid
 * only afterwards. Samples pass through the effect given to the constructor before being written.
 */
package com.solralix.ktv;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

public class SpeakerPCMOutput extends PCMOutput{
	private AudioTrack m_out_trk;
	private int sampleRate;

	public SpeakerPCMOutput(int sampleRate, Effect effect) {
		super(effect);
		this.sampleRate = sampleRate;
	}
	

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	@Override
	public void prepare() {
		int m_out_buf_size = android.media.AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				10 * m_out_buf_size,
				AudioTrack.MODE_STREAM );
			m_out_trk.play();		
	}

	@Override
	public void write(byte[] bytes, int start, int len) throws IOException {
		m_out_trk.write(bytes, start, len);
		m_out_trk.flush();
	}

	@Override
	public void close() throws IOException {
		// Failures while stopping or releasing are only printed, so close never throws from here.
		try {
			m_out_trk.stop();
			m_out_trk.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
