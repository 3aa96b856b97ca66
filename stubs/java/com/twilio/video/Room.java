// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * A room joined by Video.connect. With no media server here it holds only this device: it
 * reports itself connected, and disconnected after disconnect(), on the main thread.
 */
public class Room {
    public enum State {
        CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private State state = State.CONNECTING;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        this.localParticipant = new LocalParticipant(options.audioTracks);
        handler.post(() -> {
            if (state != State.CONNECTING) return;
            state = State.CONNECTED;
            listener.onConnected(this);
        });
    }

    public String getName() {
        return name;
    }

    public synchronized State getState() {
        return state;
    }

    public LocalParticipant getLocalParticipant() {
        return state == State.CONNECTED ? localParticipant : null;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return Collections.emptyList();
    }

    public synchronized void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
