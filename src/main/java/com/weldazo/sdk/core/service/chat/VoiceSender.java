/*
 * Coordinates one session's outgoing chat traffic and reports outcomes to an Android Handler as
 * Message objects. Text and image messages go through messageQueue one at a time: the head is
 * sent, and onPreResult removes it and sends the next. Recorded voice takes one of two paths
 * chosen in onVoiceReady. One path is upload through VoiceUploader, whose success puts the request
 * into messageQueue as an encoded message. The other is live streaming through taskQueue, where a
 * begin packet, a send result, VoiceStreamer frames, an end packet and a finished result move the
 * head task along. Subclasses supply packets and file handling through the abstract hooks.
 */
package com.weldazo.sdk.core.service.chat;

import android.os.Handler;
import android.os.Message;

import com.weldazo.core.client.packet.Packet;
import com.weldazo.core.client.data.model.message.BigImageMessage;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.MessageType;
import com.weldazo.core.client.data.model.message.SmallImageMessage;
import com.weldazo.core.client.data.model.message.TextMessage;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.sdk.core.service.voice.SoundEffect;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.sdk.core.service.voice.VoiceRecorder;
import com.weldazo.sdk.core.service.voice.VoiceStreamer;
import com.weldazo.voice.upload.VoiceUploader;
import com.weldazo.core.client.util.BitmapUtil2;
import com.weldazo.core.client.util.CryptoUtil;
import com.weldazo.core.client.util.Log2;
import com.weldazo.service.core.util.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class VoiceSender implements VoiceStreamer.RecordListener,
        VoiceUploader.UploadListener, VoiceRecorder.SendListener {
    /**
     * Voice tasks waiting to be streamed; the head is the task in progress and stays queued until
     * onTaskFinished removes it.
     */
    LinkedBlockingQueue<UploadRequest> taskQueue;
    /**
     * Chat messages in send order; the head is the one awaiting its result, marked sending, until
     * onPreResult polls it.
     */
    LinkedBlockingQueue<Message2> messageQueue;
    /**
     * Non-null while a recording runs; start/stopRecording guard it with this object's lock, and a
     * non-null value makes startRecording refuse a second recording.
     */
    VoiceRecorder encoder;
    long sessionId;
    long customerServiceId;
    Handler handler;
    private boolean started = false;
    /**
     * Set by reset; once true, successful uploads are reported as failures instead of being
     * queued.
     */
    private boolean closed = false;
    /**
     * True when no voice begin is outstanding; startVoiceTask and onTaskFinished clear it while a
     * task is waiting and set it again once taskQueue is empty.
     */
    private boolean sendIdle = true;

    VoiceSender(long customerServiceID, long sessionId, Handler handler) {
        this.customerServiceId = customerServiceID;
        this.sessionId = sessionId;
        messageQueue = new LinkedBlockingQueue<>();
        taskQueue = new LinkedBlockingQueue<>();
        this.handler = handler;
    }

    public void setCustomerServiceId(long customerServiceID) {
        this.customerServiceId = customerServiceID;
    }

    public long getSessionId() {
        return sessionId;
    }

    boolean offerTask(UploadRequest request) {
        // put on this unbounded queue does not wait for space, so the result is false only when
        // the thread is interrupted.
        boolean queued = false;
        try {
            taskQueue.put(request);
            queued = true;
        } catch (InterruptedException e) {
        }
        return queued;
    }

    public Message2 addMessage(Message2 message) {
        message.setCustomerServiceId(customerServiceId);
        try {
            // On interrupt the message is not queued and null is returned; otherwise it is sent
            // only if it is the head and nothing else is in flight.
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        sendNextMessage();
        return message;
    }

    public Message2 queueVoiceMessage(UploadRequest request) {
        // The voice info is encoded into the content so it travels as an ordinary message; sending
        // is reset so that sendNextMessage does not skip it.
        request.setContent(CryptoUtil.encode
                (request.getVoiceInfo()));
        request.setSending(false);
        request.setCustomerServiceId(customerServiceId);
        try {
            messageQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        sendNextMessage();
        return request;
    }

    public Message2 addMessageOrNotify(Message2 message) {
        message.setCustomerServiceId(customerServiceId);
        try {
            messageQueue.put(message);
            sendNextMessage();
        } catch (InterruptedException e) {
            if (handler != null) {
                Message androidMsg = Message.obtain();
                androidMsg.what = 21;
                androidMsg.obj = message;
                androidMsg.arg1 = 1;
                handler.sendMessage(androidMsg);
            }
        }
        return message;
    }

    public static Message2 createMessage(byte[] imageContent, boolean big,
                                         String resUrl, String path) {

        Message2 message = new SmallImageMessage();
        // A big image carries its data, url and file, and its content is packed from the url and
        // bytes; a small image sends the raw bytes as content.
        if (big) {
            message = new BigImageMessage();

            ((BigImageMessage) message).setImageData(imageContent);
            ((BigImageMessage) message).setUrl(resUrl);
            ((BigImageMessage) message).setFile(new File(path));
            byte[] bytes = BitmapUtil2
                    .packImage(0, resUrl, imageContent, imageContent.length);
            message.setContent(bytes);
        } else {
            message = new SmallImageMessage();
            message.setContent(imageContent);
        }

        try {
            message.setDate(TimeUtil.now());
            message.setSending(false);
            message.setRead(true);
            message.setReceived(false);

        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    public boolean startRecording() {
        // Playback is stopped first, so recording and playback do not overlap.
        VoicePlayer.getInstance().stop();
        synchronized (this) {
            // If a recording is running or the recorder is unavailable, the method returns false
            // and posts what 25 with RECORDER_BUSY; stopRecording must run before a new start.
            if (encoder == null && VoiceRecorder.isAvailable()) {
                encoder = createEncoder(SoundEffect.DEFAULT.getPitch(), SoundEffect.DEFAULT.getTempo());
                // The mode is set before the listener is attached and the encoder started.
                encoder.getSettings().setMode(1);
                encoder.setListener(this);
                encoder.start();
                return true;
            } else {
                if (handler != null) {
                    Message androidMsg = Message.obtain();
                    androidMsg.what = 25;
                    androidMsg.obj = VoiceError.RECORDER_BUSY;
                    handler.sendMessage(androidMsg);
                }
            }
            return false;
        }

    }

    public void stopRecording() {
        synchronized (this) {
            if (encoder != null) {
                encoder.stop();
                // Clearing the field lets the next startRecording create a fresh encoder.
                encoder = null;
            }
        }
    }

    synchronized void sendNextMessage() {
        Message2 msg = messageQueue.peek();
        // Only the head is examined, and its sending flag blocks a repeat send. Example: queue [A,
        // B] with A sending does nothing; after onPreResult polls A, B is sent.
        if (msg != null && !msg.isSending()) {
            msg.setSending(true);
            sendMessage(msg);
        }
    }

    synchronized void startVoiceTask(UploadRequest request) {
        offerTask(request);
        // sendIdle stops a second begin while one is outstanding; it is synchronized like the
        // result callbacks that also write it.
        if (sendIdle) {
            sendIdle = false;
            sendVoiceBegin();
        }
    }

    public void reset() {
        // Pending entries are dropped without any result being posted for them, and closed stays
        // true afterwards.
        messageQueue.clear();
        taskQueue.clear();
        closed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        reset();
    }

    @Override
    public void onVoiceReady(UploadRequest request) {
        Message androidMsg = Message.obtain();
        if (request != null) {
            File file = request.getFile();
            // A null request or a missing file posts what 25 with UNKNOWN_ERROR and queues
            // nothing.
            if (file == null || !file.exists()) {
                androidMsg.what = 25;
                androidMsg.obj = VoiceError.UNKNOWN_ERROR;
            } else {
                androidMsg.obj = request;
                request.setCustomerServiceId(customerServiceId);
                request.setRead(true);
                request.setReceived(false);

                // Upload type 1 goes to VoiceUploader and ends in onUploadFinished; any other type
                // is streamed through taskQueue. Both branches post what 19 with the request.
                if (request.getUploadType() == 1) {
                    VoiceUploader.getInstance().enqueue(request, this);
                } else {
                    startVoiceTask(request);
                }
                androidMsg.what = 19;
            }
        } else {
            androidMsg.what = 25;
            androidMsg.obj = VoiceError.UNKNOWN_ERROR;
        }
        if (handler != null) {
            handler.sendMessage(androidMsg);
        }
    }

    @Override
    public void onSendProgress(UploadRequest request, int net, int time) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = request;
            msg.arg1 = net;
            msg.arg2 = time;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVoiceSaved(UploadRequest request) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 23;
            msg.obj = request;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVoiceTooShort() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 25;
            msg.obj = VoiceError.VOICE_TOO_SHORT;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onRecordError() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 25;
            msg.obj = VoiceError.UNKNOWN_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * 这里开始发送声音数据
     */
    @Override
    public void onAudioFrames(byte[] audio, int len, int frames) {

        // Frames from VoiceStreamer go unchanged to the subclass's sendVoiceData, and onVoiceEnd
        // likewise sends the end packet.
        sendVoiceData(audio, len, frames);
    }

    @Override
    public void onVoiceEnd() {
        sendVoiceEnd();
    }


    synchronized void onPreResult(int result) {
        Log2.debug("", "\u53d1\u9001\u6d88\u606f\u7ed3\u679c \uff1a " + result);
        // The head is removed whatever the result, so a failed message is not retried; the result
        // goes to the handler in arg1 with what 21, then the next message is sent.
        Message2 msg = messageQueue.poll();
        Message androidMsg = Message.obtain();
        androidMsg.what = 21;
        assert msg != null;
        if (handler != null) {
            androidMsg.obj = msg;
            androidMsg.arg1 = result;
            handler.sendMessage(androidMsg);
        }
        sendNextMessage();
    }

    /**
     * Maps the received type to a message subclass: BIG_IMAGE content is unpacked into url and
     * thumbnail, and VOICE_FILE content is decoded into voice info. Any other type returns null
     * with no type or date set. Being static synchronized, it locks on the class, not an instance.
     */
    static synchronized Message2 buildMessage(MessageType messageType,
                                              long date, byte[] content) {
        Message2 message = null;
        switch (messageType) {
            case TEXT:
                message = new TextMessage();
                message.setContent(content);
                break;
            case SMALL_IMAGE:
                message = new SmallImageMessage();
                message.setContent(content);
                break;

            case BIG_IMAGE:

                message = new BigImageMessage();
                String url = BitmapUtil2.getUrl(content);
                byte[] thumb = BitmapUtil2.getThumbnail(content);

                ((BigImageMessage) message).setImageData(thumb);
                ((BigImageMessage) message).setUrl(url);
                break;
            case VOICE_FILE:
                message = new UploadRequest();
                ((UploadRequest) message).setVoiceInfo
                        (CryptoUtil.decode(content));
                break;
            default:
                break;
        }
        if (message != null) {
            message.setType(messageType);
            message.setDate(date);
        }
        return message;
    }

    synchronized void onSendResult(int result, long session) {

        assert sessionId == session;
        switch (result) {
            case 0:
            case 2:
                // Result 0 or 2 starts streaming the head task's file; the task stays queued until
                // onTaskFinished.
                UploadRequest task = taskQueue.peek();
                if (task != null) {
                    try {
                        VoiceStreamer streamer = new VoiceStreamer(task.getFile(), this);
                        boolean sendResult = streamer.send();
                        if (sendResult) {
                            // sending is set in every branch because onTaskFinished(0) removes the
                            // head only when it is marked sending.
                            task.setSending(true);
                        } else {
                            // When streaming cannot start (send returns false or the file is
                            // missing), the end packet is sent and what 21 with arg1 1 is posted,
                            // while the task stays queued.
                            task.setSending(true);
                            sendVoiceEnd();
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 21;
                                msg.obj = task;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        task.setSending(true);
                        sendVoiceEnd();
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 21;
                            msg.obj = task;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;
            default:
                // Any other result clears the head's sending flag and sends the end packet, so a
                // later onTaskFinished(0) leaves that task in place.
                task = taskQueue.peek();
                if (task != null) {
                    task.setSending(false);

                }
                sendVoiceEnd();
        }


    }


    synchronized void onTaskFinished(int result) {
        switch (result) {
            case 0:
                // Success removes the head only if it was actually streaming, then posts what 21
                // with arg1 0.
                UploadRequest msg = taskQueue.peek();
                if (msg != null && msg.isSending()) {
                    taskQueue.poll();
                    if (handler != null) {
                        Message androidMsg = Message.obtain();
                        androidMsg.what = 21;
                        androidMsg.obj = msg;
                        androidMsg.arg1 = 0;
                        handler.sendMessage(androidMsg);
                    }
                }
                break;
            case 1:
                // Failure removes the head regardless; on an empty queue the posted obj is null.
                UploadRequest voiceMessage = taskQueue.poll();
                if (handler != null) {
                    Message androidMsg = Message.obtain();
                    androidMsg.what = 21;
                    androidMsg.obj = voiceMessage;
                    androidMsg.arg1 = 1;
                    handler.sendMessage(androidMsg);
                }
                sendIdle = true;
                break;
            default:
                break;
        }
        // Example: queue [T1, T2] and onTaskFinished(0) with T1 sending removes T1, then begins T2
        // and leaves sendIdle false; queue [T1] ends with sendIdle true. For other results nothing
        // is removed, so the same head gets a new begin.
        UploadRequest nextTask = taskQueue.peek();
        if (nextTask != null) {
            sendIdle = false;
            sendVoiceBegin();
        } else {
            sendIdle = true;
        }
    }

    @Override
    public void onUploadFinished(boolean success, UploadRequest message) {
        // A success that arrives after reset is reported like a failure: what 21 with arg1 1.
        if (!closed && success) {
            queueVoiceMessage(message);
        } else {
            Message androidMsg = Message.obtain();
            androidMsg.what = 21;
            assert message != null;
            if (handler != null) {
                androidMsg.obj = message;
                androidMsg.arg1 = 1;
                handler.sendMessage(androidMsg);
            }
        }
    }

    /**
     * Subclass hooks; of these, the base class itself calls only sendMessage, sendVoiceBegin,
     * sendVoiceData, sendVoiceEnd and createEncoder.
     */
    abstract void setVoiceMessage(UploadRequest voiceMessage, Object... obj);

    abstract UploadRequest getVoiceMessage(Object... obj);

    abstract Packet sendVoiceData(byte[] buffer, int len, int frames);

    abstract void closeFile(Object... obj);

    abstract File createVoiceFile(Object... objs);

    abstract void writeAudio(byte[] data, Object... ignore);

    abstract void sendMessage(Message2 message);

    abstract void sendVoiceEnd();

    abstract void sendVoiceBegin();

    abstract VoiceRecorder createEncoder(int pitch, float tempo);
}
