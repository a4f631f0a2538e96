/*
 * Sends one session's chat and voice traffic to the server through the NetworkManager singleton,
 * and can record audio into a local file. Each protocol step creates a packet from its PacketId,
 * builds it with this sender's sessionId and sends it at once; the steps are chat message, voice
 * begin, voice data frames and voice end. The file side keeps state across calls: createVoiceFile
 * opens voiceFile with amrOutput buffering over fileStream, writeAudio appends to it and closeFile
 * finishes it, so they must run in that order. reset and finalize close any stream still open.
 */
package com.weldazo.sdk.core.service.chat;

import android.os.Handler;

import com.weldazo.service.core.net.NetworkManager;
import com.weldazo.core.client.packet.PacketId;
import com.weldazo.sdk.core.protocol.packet.ChatSendRequest;
import com.weldazo.core.client.packet.Packet;
import com.weldazo.sdk.core.protocol.packet.VoiceBeginRequest;
import com.weldazo.sdk.core.protocol.packet.VoiceDataRequest;
import com.weldazo.sdk.core.protocol.packet.VoiceEndRequest;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.MessageType;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.sdk.core.service.voice.VoiceRecorder;
import com.weldazo.core.client.util.Log2;
import com.weldazo.core.client.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileVoiceSender extends VoiceSender {
    /**
     * Cleared by closeFile before the stream is closed, so it no longer refers to the finished
     * recording.
     */
    protected File voiceFile;
    protected FileOutputStream fileStream;
    /**
     * Wraps fileStream; closing this buffered stream also closes fileStream underneath, which is
     * why closeFile only closes amrOutput.
     */
    protected BufferedOutputStream amrOutput;
    protected BufferedOutputStream spareOutput;
    /**
     * Holds whatever setVoiceMessage last stored; the varargs of the setter and the getter are
     * ignored.
     */
    UploadRequest voiceMessage;

    FileVoiceSender(long customerServiceID, long sessionId, Handler handler) {
        super(customerServiceID, sessionId, handler);
    }

    @Override
    public void setVoiceMessage(UploadRequest voiceMessage, Object... ignore) {
        this.voiceMessage = voiceMessage;
    }

    @Override
    public UploadRequest getVoiceMessage(Object... ignore) {
        return voiceMessage;
    }

    @Override
    public Packet sendVoiceData(byte[] buffer, int bufferLen, int frames) {
        VoiceDataRequest packet = (VoiceDataRequest) PacketId.C2U_REQ_CHAT_VOICEDATA.createPacket();
        packet.build(sessionId, bufferLen, buffer, frames);
        NetworkManager.getInstance().send(packet);
        // The packet is already on its way, and this implementation returns null, so callers get
        // no packet back.
        return null;
    }

    @Override
    public void closeFile(Object... objs) {
        // voiceFile is cleared even when no stream is open.
        voiceFile = null;
        if (amrOutput != null) {
            try {
                Log2.info("", "write end");
                // The bytes of "#!AMR" are appended after all the audio, and flush pushes what is
                // left in the 512-byte buffer to the file before close.
                amrOutput.write("#!AMR".getBytes());
                amrOutput.flush();
                amrOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing both fields makes later writeAudio calls drop their data, and stops reset
            // from closing the stream a second time.
            amrOutput = null;
            fileStream = null;
        }
    }

    @Override
    public File createVoiceFile(Object... objs) {

        File folder = new File(StorageUtil.getVoiceDir().getAbsolutePath());
        // The file name is a random UUID inside the voice directory, so each recording gets its
        // own file.
        voiceFile = new File(folder.getAbsolutePath() + "/" + UUID.randomUUID().toString());

        if (voiceFile.exists()) {
            voiceFile.delete();
        }

        // Failures here and when opening the stream are only printed; the File object is returned
        // either way, and no new stream is opened on failure.
        try {
            voiceFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileStream = new FileOutputStream(voiceFile);
            // With a 512-byte buffer, audio reaches the file in chunks until closeFile flushes the
            // rest.
            amrOutput = new BufferedOutputStream(fileStream, 512);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return voiceFile;
    }

    @Override
    public void writeAudio(byte[] data, Object... ignore) {
        // With no open stream (before createVoiceFile or after closeFile), the data is dropped
        // without an error.
        if (amrOutput != null) {
            try {
                amrOutput.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void sendMessage(Message2 message) {
        ChatSendRequest packet = (ChatSendRequest) PacketId.C2U_REQ_CHAT_SENDMSG.createPacket();
        // The type travels as its enum ordinal; plain VOICE is sent as VOICE_FILE, the type that
        // buildMessage decodes into voice info.
        int type = message.getType().ordinal();
        if (MessageType.VOICE == message.getType()) {
            type = MessageType.VOICE_FILE.ordinal();
        }
        packet = packet.build(sessionId, type, message
                .getContent());
        NetworkManager.getInstance().send(packet);
    }

    @Override
    void sendVoiceEnd() {
        VoiceEndRequest packet = (VoiceEndRequest) PacketId.C2U_REQ_CHAT_VOICEEND.createPacket();
        packet = packet.build(sessionId);
        NetworkManager.getInstance().send(packet);
    }

    /**
     * 发送声音开始的消息
     */
    @Override
    void sendVoiceBegin() {
        VoiceBeginRequest packet = (VoiceBeginRequest) PacketId.C2U_REQ_CHAT_VOICEBEGIN.createPacket();
        packet = packet.build(sessionId);
        NetworkManager.getInstance().send(packet);
    }

    @Override
    VoiceRecorder createEncoder(int pitch, float tempo) {

        // The recorder uses the context held by the ChatManager singleton; startRecording passes
        // the SoundEffect.DEFAULT pitch and tempo.
        return new VoiceRecorder(ChatManager.getInstance().getContext(), pitch, tempo);
    }

    @Override
    public void reset() {
        // super.reset empties both queues and marks the sender closed before the streams are
        // closed; close errors are only printed.
        super.reset();
        if (amrOutput != null) {
            try {
                amrOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (spareOutput != null) {
            try {
                spareOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs reset when the object is garbage-collected, which happens at no fixed time.
        reset();
    }
}
