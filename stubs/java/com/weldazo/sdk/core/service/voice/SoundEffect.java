/* Chat SDK class missing from the tree, written from its callers (stubs/java): voice changer settings. */
package com.weldazo.sdk.core.service.voice;

public enum SoundEffect {
	DEFAULT(0, 1.0f);

	private final int pitch;
	private final float tempo;

	SoundEffect(int pitch, float tempo) {
		this.pitch = pitch;
		this.tempo = tempo;
	}

	public int getPitch() {
		return pitch;
	}

	public float getTempo() {
		return tempo;
	}
}
