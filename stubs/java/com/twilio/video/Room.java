// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room joined by Video.connect. With no media server here it holds the rooms of this process
 * only: it reports itself connected, meets the others joined under the same name as remote
 * participants, and reports disconnected after disconnect(), on the main thread.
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
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();
    private final String identity;
    private final List<RemoteParticipant> remotes = new ArrayList<>();
    private State state = State.CONNECTING;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        // The whole access token is the identity the other rooms see, whereas the library takes
        // the identity from inside the token.
        this.identity = String.valueOf(options.accessToken);
        this.localParticipant = new LocalParticipant(options.audioTracks);
        // Connecting always succeeds, on the main thread. onConnectFailure, onReconnecting,
        // onReconnected and both recording callbacks are never called here, unlike the library.
        handler.post(() -> {
            if (state != State.CONNECTING) return;
            state = State.CONNECTED;
            List<Room> others = ROOMS.computeIfAbsent(name, k -> new ArrayList<>());
            for (Room o : others) remotes.add(new RemoteParticipant(o.identity));
            others.add(this);
            listener.onConnected(this);
            for (Room o : others) {
                if (o == this) continue;
                RemoteParticipant me = new RemoteParticipant(identity);
                o.remotes.add(me);
                o.listener.onParticipantConnected(o, me);
            }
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
        return new ArrayList<>(remotes);
    }

    public synchronized void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        List<Room> others = ROOMS.getOrDefault(name, new ArrayList<>());
        others.remove(this);
        handler.post(() -> {
            listener.onDisconnected(this, null);
            for (Room o : new ArrayList<>(others)) {
                for (RemoteParticipant p : new ArrayList<>(o.remotes)) {
                    if (p.getIdentity().equals(identity) && o.remotes.remove(p)) o.listener.onParticipantDisconnected(o, p);
                }
            }
        });
    }
}
