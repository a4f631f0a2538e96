/* Chat SDK class missing from the tree, written from its callers (stubs/java). */
package com.weldazo.client.core.chat.listener;

public interface VoicePlayCallback {

	void onPlayPrepared();

	void onPlayProgress(float seconds);

	void onPlayCompleted();

	void onPlayStopped();
}
