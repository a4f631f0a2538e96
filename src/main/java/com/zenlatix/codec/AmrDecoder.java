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
		// The offset argument is not passed on; decoding always starts at the front of out, and
		// the trailing 0 is handed to the codec as given.
		return codec.amrDecode(data, out, nsamples, 0);
	}
	
	@Override
	public AmrSource createReader (File file, String mode, boolean isWait)
	    throws FileNotFoundException {
		return new AmrFileReader(file, mode, isWait);
	}
}
