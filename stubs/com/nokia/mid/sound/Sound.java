package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, which no registry serves: it keeps its clip, gain
 * and playing state and makes no sound.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int type;
	private int gain = 100;
	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}
}
