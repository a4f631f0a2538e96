/*
 * Adapts Amrcodec to the AudioEncoder interface: init builds a codec and starts encoding with the
 * static sampleRate and channels, encode passes through to amrEncode, and release ends encoding
 * and drops the codec, so encode or setSoundTouch after release throw.
 */
package com.zenlatix.codec;

import com.weldazo.service.core.chat.voice.AudioEncoder;

public class AmrEncoder extends AudioEncoder {
	
    Amrcodec codec;
	
    static int sampleRate = 0;
    static int channels = 0;
    
	@Override
	public void init () {
		codec = new Amrcodec();
		codec.encodeInit(sampleRate, channels);
	}
	
	@Override
	public short[] encode(short[] data, int offsetIn, byte[] out,
            int size, int offsetOut, int isEnd) {
		return codec.amrEncode(data, offsetIn, out, size, offsetOut, isEnd);
	}
	
	@Override
	public void release () {
		codec.encodeExit();
		codec = null; 
	}
	
	@Override
	public void setSoundTouch (int pitch, float tempo) {
		codec.enableSoundTouch(pitch, tempo);
	}
    
}
