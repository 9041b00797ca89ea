/*
 * Base for sinks that take 16-bit samples, optionally pass them through a Processable, and write
 * them as bytes. Because it is itself a Processable, an output can sit inside an effect chain and
 * pass samples on.
 */
package com.solralix.ktv;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class PCMOutput implements Processable{
	protected Processable processable;
	
	protected PCMOutput(Processable processable){
		this.processable = processable;
	}

	public abstract void prepare() throws IOException;

	protected abstract void write(byte[] bytes, int start, int len)
			throws IOException;

	public  short[] writePCM(short[] shorts, int start, int len)throws IOException{
		if(processable != null){
			shorts = processable.doProcess(shorts);
		}
		// The whole processed array is written; its length may differ from the input after effects
		// such as KeyEffect.
		byte[] bytes = shorts2bytes(shorts);
		write(bytes, 0, bytes.length);
		return shorts;
	};
	
	protected byte[] shorts2bytes(short[] f) {
		ByteBuffer bb2 = ByteBuffer.allocate(f.length * 2);

		byte bs[] = new byte[2];
		for (int i = 0; i < f.length; i++) {
			// Low byte first: 0x1234 becomes 0x34 then 0x12.
			bs[0] = (byte) (f[i] & 0x00FF);
			bs[1] = (byte) ((f[i] >> 8) & 0x00FF);
			bb2.put(bs);
		}
		
		bb2.rewind();
		byte[] bbuf = new byte[bb2.remaining()];
		
		bb2.get(bbuf);
		return bbuf;
	}

	public abstract void close() throws IOException;

	@Override
	public short[] doProcess(short[] shorts) {
		// On an IOException the original samples are returned unchanged.
		try {
			shorts = this.writePCM(shorts, 0, shorts.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shorts;
	}
}
