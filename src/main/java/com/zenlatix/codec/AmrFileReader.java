/*
 * Reads AMR frames from a file into caller buffers, copying whole frames only. Bytes read ahead
 * wait in pending; each readBlock copies as many complete frames from it as fit in the output,
 * moves the rest to the front by swapping pending with spare, then tops pending up from the file.
 * It returns {frames, bytes}, and read(byte[]) keeps only the byte count.
 */
package com.zenlatix.codec;

import com.weldazo.voice.upload.AmrSource;
import com.weldazo.core.client.util.Log2;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AmrFileReader extends AmrSource{
	
	public static int mode = 0;
 
	 public AmrFileReader (File file, String mode, boolean isWait)
	      throws FileNotFoundException {
	    super(file, mode, isWait);
	 }

	  /**
	   * Copies whole AMR frames from the buffered data into output.
	   * Returns {frames, bytes}; {-1, -1} when the stream has ended.
	   */
	  @Override
	  public int[] readBlock (byte[] output, int offset, int length)
	      throws IOException, EOFException {
	    
		
		// Both work buffers are sized from the first output array and kept for later calls.
		if(pending ==null) {
			pending = new byte[output.length];
			spare = new byte[output.length];
		}
		int val = 0;
		int i ;
		
		int[] read = new int[2];
		int frames =0 ;
		int copied =0 ;
		
		if(bufferNum > 0) {
			int total = bufferNum;
			for(i =0 ; i< total; ) {
				// Buffered data that is exactly the header ends the block: with bytes copied it
				// returns them, otherwise it reports end as {-1, -1}.
				if(bufferNum == header.length && endsWithHeader(pending, total -1, bufferNum)) {
					if(copied > 0) {
						read[0] = frames;
						read[1] = copied;
						break;
					} else {
						read[0] = -1;
						read[1] = -1;
						return read;
					}
					
				}
				val = pending[i];
				// Frame length comes from bits 3 to 6 of its first byte, plus that byte; e.g. 0x3C
				// gives (0x3C >> 3) & 0x0F = 7, frameSizes[7] = 31, so the frame spans 32 bytes.
				int n = frameSizes[(val >> 3) & 0x0F];
				val = n+1;
				// Stops at a frame not yet fully buffered or one that no longer fits in the output
				// space left.
				if(n > bufferNum -1 || (length - copied) < val) {
					break;
				}
				System.arraycopy(pending, i, output, offset + copied, val);
				
				copied+=val;
				bufferNum -= val;
				Log2.d("", "");
				frames++;
				i+=val;
			}
			// Copying starts at index 0, so copied also marks where the unconsumed bytes begin;
			// they move to the front of spare, which then becomes pending.
			System.arraycopy(pending, copied, spare, 0, bufferNum);
			byte[] tmpBuffer = pending;
			pending = spare;
			spare = tmpBuffer;
		}
		
		// Tops pending up to its full length; -1 from the source counts as end of stream and adds
		// nothing.
		int count = read(pending, bufferNum, pending.length - bufferNum);
		boolean ended = count == -1;
		if (count == -1) {
			count = 0;
		} 
		bufferNum += count;
		if(frames > 0) {
			read[0] = frames;
			read[1] = copied;
		} else {
			// With no frames copied and the source ended, a waiting reader gets {0, 0} when empty
			// and a non-waiting one {-1, -1}, even with a cut last frame left over; otherwise {0, 0}
			// from the new array.
			if(isWait && ended && bufferNum <= 0) {
				read[0] = 0;
				read[1] = 0;
			} else if(!isWait && ended) {
				read[0] = -1;
				read[1] = -1;
			}
		}
		return read;
	  }
	 
	  // True when the buffered data is exactly the header
	  private boolean endsWithHeader (byte[] source, int index, int bufferLen) {
	    boolean matches = false;
	    int j = index;
	    int i;
	    int len;
	    if (header.length == bufferLen) {
	      matches = true;
	      for (len = header.length, i = len - 1; i >= 0; i--, j--) {
	        if (header[i] != source[j]) {
	          matches = false;
	          break;
	        }
	      }
	    }
	    return matches;
	  }
	

	  @Override
	  public int read (byte[] b) throws IOException {
	    int[] result = readBlock(b, 0, b.length);
	    return result[1];
	  }
	   
	  static int[] frameSizes = new int[] {
	     12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0
	   };
	   
       
	  byte[] header = "#!AMR".getBytes();
	  byte[] pending;
	  byte[] spare;
	  int position = 0;
	  int mark = 0;
	  int bufferNum = 0;
	  int index = 0;
	  
}
