/* Chat SDK class missing from the tree, written from its callers (stubs/java): the file part of an upload, the
 * whole AMR frames of a VoiceSource from position, up to length bytes (-1: to the end, waiting while the file
 * grows). Afterwards getNextPosition is where the next part starts, or -1 when the file ended. */
package com.weldazo.voice.upload;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

import java.io.IOException;
import java.io.OutputStream;

public class StreamBody extends AbstractContentBody {

	private final VoiceSource source;
	private final String filename;
	private final long position;
	private final long length;
	private long uploaded;
	private long nextPosition;

	public StreamBody(VoiceSource source, String filename, long position, long length) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.source = source;
		this.filename = filename;
		this.position = position;
		this.length = length;
		this.nextPosition = position;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		source.seek(position);
		uploaded = 0;
		try {
			while (length == -1 || uploaded < length) {
				int room = length == -1 ? buf.length : (int) Math.min(buf.length, length - uploaded);
				int[] read = source.readBlock(buf, 0, room);
				if (read[1] == -1) {
					nextPosition = -1;
					return;
				}
				if (read[1] == 0) {
					if (length != -1 && room < buf.length)
						break;
					Thread.sleep(20);
					continue;
				}
				out.write(buf, 0, read[1]);
				uploaded += read[1];
			}
			nextPosition = position + uploaded;
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			source.close();
		}
	}

	public long getUploadedCount() {
		return uploaded;
	}

	public long getNextPosition() {
		return nextPosition;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getContentLength() {
		return -1;
	}
}
