package com.zenlatix.codec;

import com.weldazo.voice.upload.AmrSource;
import com.weldazo.service.core.chat.voice.AudioDecoder;

import java.io.File;
import java.io.FileNotFoundException;

public class AmrDecoder extends AudioDecoder{
    
	Amrcodec codec;
	
	@Override
	public void init () {
		codec = new Amrcodec();
		codec.decodeInit();
	}
	
	@Override
	public int decode(byte[] data, short[] out, int outOffset, int nsamples) {
		// The codec always decodes to the front of its array, so at an offset it decodes into a
		// new one that is copied to out from outOffset; the trailing 0 is handed to the codec as
		// given.
		short[] pcm = outOffset == 0 ? out : new short[nsamples];
		int n = codec.amrDecode(data, pcm, nsamples, 0);
		if (pcm != out)
			System.arraycopy(pcm, 0, out, outOffset, n);
		return n;
	}
	
	@Override
	public AmrSource createReader (File file, String mode, boolean isWait)
	    throws FileNotFoundException {
		return new AmrFileReader(file, mode, isWait);
	}
}
