/*
 * Uploads voice files to a server one at a time on a single background thread, resuming partial
 * uploads chunk by chunk. The shared instance is itself the task queue, and the first enqueue
 * starts the worker. The worker takes each task and asks GetFileInfo how many bytes the server
 * holds for the file id. It then posts the next chunk from that offset to UploadFile, and repeats
 * until a chunk reports no next position. Each outcome goes to the task's listener, which send
 * connects to the VoiceListener given to setListener.
 */
package com.weldazo.voice.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlatix.codec.AmrFileReader;
import com.weldazo.sdk.core.chat.login.AppConfig;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.core.client.util.Log2;
import com.weldazo.service.core.chat.voice.VoiceListener;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class VoiceUploader extends LinkedBlockingQueue<VoiceUploader.UploadTask>
  implements Runnable
{
  /**
   * Created lazily by getInstance; because the class extends LinkedBlockingQueue, this single
   * object is also the queue of pending tasks.
   */
  private static VoiceUploader instance;
  /**
   * Set by start and cleared by the worker as it exits, both under the instance lock.
   */
  private Thread workerThread;
  private boolean running = false;

  private VoiceUploader()
  {
  }

  public static synchronized VoiceUploader getInstance()
  {
    if (instance == null)
      instance = new VoiceUploader();
    return instance;
  }

  /**
   * Starts the worker before queueing so the task has a thread to take it; a null request is
   * dropped after that start, and an interrupted put drops the task with only a stack trace.
   */
  public void enqueue(UploadRequest request, UploadListener listener)
  {
    start();
    if (request != null)
    {
      try
      {
        put(new UploadTask(request, listener));
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void run()
  {
    while (this.running)
    {
      UploadTask task;
      try
      {
        // Blocks until a task arrives; stop interrupts this wait, and the continue returns to the
        // running check.
        task = take();
      }
      catch (InterruptedException e)
      {
        continue;
      }
      File uploadFile = task.request.getFile();
      // A missing file is skipped without calling the listener.
      if ((uploadFile == null) || (!uploadFile.exists()))
        continue;
      // Each attempt that fails (offset query, non-200 upload or exception) spends one of these
      // five.
      int retry = 5;
      String fileId = null;
      String[] result = new String[2];
      while (true)
      {
        int remaining = retry - 1;
        if (retry <= 0)
          break;
        try
        {
          // Without a file id this returns 0 and sends nothing; afterwards the server's stored
          // length becomes the Pos of the next chunk, so sending resumes where the server stopped.
          long offset = queryUploadedLength(fileId);
          if (offset == -1L)
          {
            result = null;
            retry = remaining;
            continue;
          }
          // the first request is limited to 4096 bytes, later ones pass -1
          int length;
          if (fileId == null)
            length = 4096;
          else
            length = -1;
          result = uploadChunk(task.request, uploadFile, offset, length, fileId);
          if (result == null)
          {
            retry = remaining;
            continue;
          }
          // The second element is the next position as text, and -1 means the file went to its
          // end; for example a first 4096-byte chunk that returns id X and a position other than
          // -1 keeps X, leaves retry at its value, and the next pass queries X's length and sends
          // the rest with length -1.
          if (Integer.parseInt(result[1]) != -1)
          {
            // more data is left: an uploaded chunk does not use up a retry
            fileId = result[0];
            remaining++;
            retry = remaining;
            continue;
          }
          // The server id is stored on the request only here, and the break below leaves result
          // non-null to mark success.
          fileId = result[0];
          task.request.setFileId(fileId);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          result = null;
          retry = remaining;
          continue;
        }
        break;
      }
      // Every path that spends a retry also nulls result, so running out of retries always reports
      // failure here.
      if (result == null)
      {
        if (task.listener != null)
          task.listener.onUploadFinished(false, task.request);
      }
      else if (task.listener != null)
      {
        task.listener.onUploadFinished(true, task.request);
      }
    }
    // Tasks still queued when the loop ends are dropped without their listeners being called.
    clear();
    synchronized (this)
    {
      this.workerThread = null;
    }
  }

  /**
   * Returns true only when this call created and started a new worker; a call while running logs
   * and returns false.
   */
  public boolean start()
  {
    boolean started = true;
    synchronized (this)
    {
      if (this.running)
      {
        Log2.d("voiceUpload", "aready start");
        started = false;
      }
      else
      {
        this.running = true;
        this.workerThread = new Thread(this);
        this.workerThread.start();
      }
      return started;
    }
  }

  /**
   * Sends one multipart POST and returns the server's FileID plus the body's next position, or
   * null on a non-200 status; file, network and JSON errors propagate to run, where they cost one
   * attempt.
   */
  private String[] uploadChunk(UploadRequest request, File file, long position, long length, String fileId)
    throws Exception
  {
    HttpClient client = new DefaultHttpClient();
    HttpContext context = new BasicHttpContext();
    String serverUrl = AppConfig.serverUrl;
    Log2.d("", "upload=" + serverUrl);
    HttpPost post = new HttpPost(serverUrl + "UploadFile");
    post.addHeader("UID", URLEncoder.encode("" + AppConfig.userId));
    post.addHeader("UKEY", AppConfig.userKey);
    VoiceSource voiceSource;
    try
    {
      // A missing file throws here and fails the attempt.
      voiceSource = new AmrFileReader(file, "r", true);
    }
    catch (FileNotFoundException e)
    {
      throw e;
    }
    MultipartEntity entity = new MultipartEntity();
    entity.addPart("Ext", new StringBody("amr", Charset.forName("utf-8")));
    entity.addPart("Pos", new StringBody(String.valueOf(position), Charset.forName("utf-8")));
    // The first chunk carries no id; the reply to it supplies the id used for every later chunk.
    if (fileId != null)
      entity.addPart("FileID", new StringBody(fileId, Charset.forName("utf-8")));
    // Streams from the reader at position, bounded by length, and records how far it got; that
    // next position is what run checks against -1.
    StreamBody streamBody = new StreamBody(voiceSource, file.getName(), position, length);
    entity.addPart("uploaded_file", streamBody);
    post.setEntity(entity);
    HttpResponse response = client.execute(post, context);
    InputStream in = response.getEntity().getContent();
    StatusLine statusLine = response.getStatusLine();
    int statusCode = statusLine.getStatusCode();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    StringBuffer reply = new StringBuffer();
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
        break;
      reply = reply.append(line);
    }
    Log2.d("voiceUpload", "return " + reply);
    reader.close();
    Log2.d("voiceUpload", "resp code = " + statusCode);
    if (statusCode != 200)
      return null;
    String uploadedFileId;
    try
    {
      JSONObject json = new JSONObject(reply.toString());
      // A 200 reply without a FileID key throws JSONException.
      uploadedFileId = json.getString("FileID");
    }
    catch (JSONException e)
    {
      throw e;
    }
    Log2.d("voiceUpload", "up count : " + streamBody.getUploadedCount());
    return new String[] { uploadedFileId, "" + streamBody.getNextPosition() };
  }

  // length already stored on the server; 0 without a file id, -1 on a non-200 response
  private long queryUploadedLength(String fileId)
    throws Exception
  {
    if (fileId != null)
    {
      HttpClient client = new DefaultHttpClient();
      HttpContext context = new BasicHttpContext();
      String serverUrl = AppConfig.serverUrl;
      Log2.d("", "GetFileInfo=" + serverUrl);
      HttpPost post = new HttpPost(serverUrl + "GetFileInfo");
      post.addHeader("UID", URLEncoder.encode("" + AppConfig.userId));
      post.addHeader("UKEY", AppConfig.userKey);
      ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
      BasicNameValuePair fileIdPair = new BasicNameValuePair("FileID", String.valueOf(fileId));
      params.add(fileIdPair);
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
      post.setEntity(formEntity);
      HttpResponse response = client.execute(post, context);
      InputStream in = response.getEntity().getContent();
      StatusLine statusLine = response.getStatusLine();
      int statusCode = statusLine.getStatusCode();
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      StringBuffer reply = new StringBuffer();
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        reply = reply.append(line);
      }
      Log2.d("voiceUpload", "return " + reply);
      reader.close();
      Log2.d("voiceUpload", "resp code = " + statusCode);
      if (statusCode != 200)
        return -1L;
      JSONObject json;
      try
      {
        json = new JSONObject(reply.toString());
      }
      catch (JSONException e)
      {
        throw e;
      }
      // A reply without Length throws, failing the attempt in run.
      return json.getLong("Length");
    }
    return 0L;
  }

  /**
   * Called on the worker thread once for each task that reaches the upload loop.
   */
  public interface UploadListener
  {
    void onUploadFinished(boolean success, UploadRequest request);
  }

  private VoiceListener voiceListener;

  /**
   * The field is read when each upload finishes, so a new listener also applies to uploads already
   * queued.
   */
  public void setListener(VoiceListener l)
  {
    this.voiceListener = l;
  }

  /** Uploads a voice file that ends (or will end, when continuous) with the "#!AMR" trailer. */
  public void send(String path, boolean continuous)
  {
    // Only the file is set; the worker adds the server id on success.
    UploadRequest request = new UploadRequest();
    request.setFile(new File(path));
    enqueue(request, new UploadListener()
    {
      public void onUploadFinished(boolean success, UploadRequest uploaded)
      {
        if (voiceListener != null)
          voiceListener.onVoiceUploaded(success, uploaded);
      }
    });
  }

  /**
   * The inner retry loop does not check running, so the current task keeps its attempts before the
   * worker exits.
   */
  public void stop()
  {
    synchronized (this)
    {
      this.running = false;
      if (this.workerThread != null)
        this.workerThread.interrupt();
    }
  }

  /**
   * Pairs a request with the listener to notify; the worker reads both fields directly.
   */
  class UploadTask
  {
    private UploadRequest request;
    private UploadListener listener;

    public UploadTask(UploadRequest request, UploadListener listener)
    {
      this.request = request;
      this.listener = listener;
    }
  }
}
