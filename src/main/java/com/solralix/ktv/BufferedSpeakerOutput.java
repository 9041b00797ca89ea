/*
 * Decouples callers from a wrapped PCMOutput: writePCM only queues the buffer under a lock and
 * wakes a background thread, which drains the queue into the wrapped output in arrival order.
 * prepare prepares the wrapped output and starts that thread, which a Thread allows only once.
 * close drops pending buffers, ends the thread loop and closes the wrapped output.
 */
package com.solralix.ktv;

import com.solralix.snake.utils.dLog;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 带有音频内存缓存
 * 
 *
 */
public class BufferedSpeakerOutput extends PCMOutput {

	private PCMOutput speakerPCMOutput;

	private LinkedList<short[]> queue = new LinkedList<short[]>();

	private Object lock = new Object();

	private boolean running = true;

	/**
	 * Waits on lock while the queue is empty, then polls one buffer at a time and releases the
	 * lock before writing, so writePCM is not held up by a slow speaker.
	 */
	Thread thread = new Thread(new Runnable() {

		public void run() {
			while (running) {
				synchronized (lock) {
					while (queue.size() == 0 && running) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				while (running) {
					try {
						short[] buffer;
						synchronized (lock) {
							buffer = queue.poll();
						}
						if (buffer == null) {
							break;
						}
						speakerPCMOutput.writePCM(buffer, 0, buffer.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	});

	public BufferedSpeakerOutput(PCMOutput pcmOutput, Processable processable) {
		super(processable);
		this.speakerPCMOutput = pcmOutput;
	}

	@Override
	public void prepare() throws IOException {
		speakerPCMOutput.prepare();
		thread.start();
	}

	/**
	 * Does nothing; audio reaches the wrapped output only through writePCM.
	 */
	@Override
	protected void write(byte[] buffer, int count, int offset) throws IOException {
		// do nothing.

	}

	/**
	 * Queues the array itself, so later changes the caller makes to it reach the speaker; count
	 * and offset are ignored and the whole array is written.
	 */
	@Override
	public short[] writePCM(short[] buffer, int count, int offset) throws IOException {
		synchronized (lock) {
			queue.offer(buffer);
			lock.notifyAll();
		}
		return buffer;
	}

	@Override
	public void close() throws IOException {
		synchronized (lock) {
			queue.clear();
			running = false;
			lock.notifyAll();
		}
		speakerPCMOutput.close();
		dLog.d("recordstop", "buffer pcmoutput stop");

	}
}
