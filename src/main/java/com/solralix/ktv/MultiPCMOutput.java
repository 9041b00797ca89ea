/*
 * Fans one PCM stream out to several child outputs, each applying its own effect before writing.
 * prepare, writePCM and close forward to the children in insertion order. Order matters when a
 * child's effect changes the array in place, as VolumeEffect does.
 */
package com.solralix.ktv;

import java.io.IOException;
import java.util.ArrayList;

public class MultiPCMOutput extends PCMOutput {
	private ArrayList<PCMOutput> outputs = new ArrayList<PCMOutput>();

	public MultiPCMOutput(Effect before) {
		super(before);
	}
	public void addPCMOutput(PCMOutput pcmOutput){
		outputs.add(pcmOutput);
	}

	@Override
	public void prepare() throws IOException {
		for(PCMOutput pcmOutput : outputs){
			pcmOutput.prepare();
		}
	}

	@Override
	public void write(byte[] bytes, int start, int len) throws IOException {
	}

	@Override
	public short[] writePCM(short shorts[], int start, int len)throws IOException {
		for(PCMOutput pcmOutput : outputs){
			pcmOutput.writePCM(shorts, start, len);
		}
		return shorts;
	}

	@Override
	public void close() throws IOException {
		for(PCMOutput pcmOutput : outputs){
			pcmOutput.close();
		}
	}

}
