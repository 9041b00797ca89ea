/*
 * Runs effects in the order added, each one's output feeding the next, and clears them all
 * together.
 */
package com.solralix.ktv;

import java.util.ArrayList;

public class MultiEffect implements Effect {
	private ArrayList<Effect> effects = new ArrayList<Effect>();
	
	public synchronized void addEffect(Effect effect){
		effects.add(effect);
	}

	@Override
	synchronized public short[] doProcess(short[] shorts) {
		for (Effect e : effects) {
			shorts = e.doProcess(shorts);
		}
		return shorts;
	}

	@Override
	public void clear() {
		for(Effect e : effects){
			e.clear();
		}
	}

}
