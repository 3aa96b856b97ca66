/*
 * Shows the conversations stored in the local chat database and keeps the list current. Every
 * reload goes through onRefresh, which runs GetConversationUserListAsync with LOAD_USERS; the
 * result returns through onDatabaseChange, which replaces the users list and redraws it. Reloads
 * are triggered on start, by the "refresh_user" local broadcast, by new-message events and by
 * onScroll. Presence and typing events change only onlineIds or typingId before redrawing.
 * Deleting removes the selected conversations locally first, then tells the server about them one
 * request at a time, with each reply starting the next request.
 */
package com.dortevik.chat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.activityies.ConversationActivity3;
import com.dortevik.chat.background.DatabaseChangeListener;
import com.dortevik.chat.background.GetConversationUserListAsync;
import com.dortevik.chat.background.SyncConversationUserListJobIntentService;
import com.dortevik.chat.bean.OfflineFriendStatusBean;
import com.dortevik.chat.bean.OnlineFriendStatusBean;
import com.dortevik.chat.bean.TypingEventBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.dortevik.utils.SessionMgmt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Home tab 2: the conversations kept in the local chat database (filled by the user-list sync
 * job), newest first, with unread counts, presence and typing. A tap opens the conversation; a
 * long press selects conversations for removal.
 */
public class ConversationUserListFragment extends Fragment implements DatabaseChangeListener, APIResponseInterface {
    /**
     * Request code passed to the loader and checked in onDatabaseChange, which drops results
     * carrying any other code.
     */
    private static final int LOAD_USERS = 1;
    /**
     * Passed with each delete request; isSuccess and isError do not look at it.
     */
    private static final int DELETE_CHAT = 2;

    /**
     * Backing list of the adapter, read by position; onDatabaseChange replaces its whole content
     * on each load.
     */
    private final ArrayList<ConversationUserBean> users = new ArrayList<>();
    /**
     * Receiver ids currently shown as online. onOnlineFriends and onFriendStatus fill it, and
     * onSocketOffline empties it.
     */
    private final HashSet<String> onlineIds = new HashSet<>();
    /**
     * Holds conversation ids, not receiver ids. While it is non-empty the list is in selection
     * mode, where a tap toggles a row instead of opening it.
     */
    private final HashSet<String> selectedIds = new HashSet<>();
    /**
     * Conversation ids not yet sent to the server; deleteNextOnServer takes them from the head.
     */
    private final ArrayDeque<String> deletedOnServerNext = new ArrayDeque<>();
    /**
     * Receiver id of the one row shown as typing. A newer typing event from someone else replaces
     * it.
     */
    private String typingId;
    private UserAdapter adapter;
    /**
     * Posted on the fragment's view three seconds after the latest typing event, so the row falls
     * back to its last message.
     */
    private final Runnable clearTyping = () -> {
        typingId = null;
        adapter.notifyDataSetChanged();
    };
    private TextView emptyTxt;
    private View deleteBtn;
    private String loggedInUserId;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    public static ConversationUserListFragment getInstance() {
        return new ConversationUserListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_user_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.conversationUserRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        emptyTxt = view.findViewById(R.id.noConversationTxt);
        deleteBtn = view.findViewById(R.id.deleteConversations);
        deleteBtn.setOnClickListener(v -> deleteSelected());
        loggedInUserId = new SessionMgmt(requireContext()).getUserId();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus and the receiver are registered before the sync starts and before online
        // friends are requested, so replies that arrive after this point reach this fragment.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh_user"));
        SyncConversationUserListJobIntentService.enqueueWork(requireContext(), new Intent());
        onRefresh();
        // the online friends were asked for when the socket connected, before this list listened
        SocketEmitter.emitOnlineFriendsSocket(loggedInUserId);
    }

    @Override
    public void onStop() {
        // Events and broadcasts sent while the fragment is stopped are lost; the refresh and
        // online request in onStart make up for them.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /** Reloads the list from the local database. */
    public void onRefresh() {
        // The null check skips a reload once the fragment is detached, for example a late
        // broadcast or scroll callback.
        if (getContext() != null) {
            new GetConversationUserListAsync(getContext(), loggedInUserId, this, LOAD_USERS).execute();
        }
    }

    /** Leaves selection mode, if it is on. */
    public void onBackPressed() {
        // Does nothing when no row is selected, so it is harmless outside selection mode.
        if (!selectedIds.isEmpty()) {
            selectedIds.clear();
            deleteBtn.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteSelected() {
        // Copied because onBackPressed below clears selectedIds before the server requests have
        // all been sent.
        ArrayList<String> ids = new ArrayList<>(selectedIds);
        // Rows are removed locally at once, so the reload below no longer shows them, whatever the
        // server later replies.
        new DatabaseHelper(requireContext()).deleteUserFromDatabase(ids);
        deletedOnServerNext.addAll(ids);
        deleteNextOnServer();
        onBackPressed();
        onRefresh();
    }

    /** Tells the server of the deleted conversations one at a time, as each request shows the one progress HUD. */
    private void deleteNextOnServer() {
        // An empty queue yields null and ends the chain. Without an activity the polled id is
        // dropped, and the rest stay queued until the next deleteSelected starts the chain again.
        String conversationId = deletedOnServerNext.poll();
        if (conversationId == null || getActivity() == null) {
            return;
        }
        try {
            // Example body: {"conversationId":"c1","userId":"u1"}.
            JSONObject body = new JSONObject().put("conversationId", conversationId).put("userId", loggedInUserId);
            new APIManager(requireActivity(), this).makeRequestForDeleteChat(requireActivity(),
                    RequestBody.create(MediaType.parse("application/json"), body.toString()), DELETE_CHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isSuccess(Object response, int serviceCode, int modifiedPosition) {
        // A reply of either kind sends the next queued id, so the requests never overlap.
        deleteNextOnServer();
    }

    @Override
    public void isError(Object errorMsg, int serviceCode, int modifiedPosition) {
        // A server failure is not retried; the conversation is already gone locally.
        deleteNextOnServer();
    }

    @Override
    public void onDatabaseChange(Object object, int requestCode) {
        // Results that arrive after the fragment left its activity are ignored, because the views
        // they would touch may be gone.
        if (requestCode != LOAD_USERS || !isAdded()) {
            return;
        }
        users.clear();
        // A result that is not a list is treated as empty, so the empty-list text shows.
        if (object instanceof ArrayList) {
            for (Object item : (ArrayList<?>) object) {
                users.add((ConversationUserBean) item);
            }
        }
        emptyTxt.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll() {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(ConversationDetailBean bean) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendStatus(OnlineFriendStatusBean status) {
        // Only the status "1" means online; any other value removes the friend.
        if ("1".equals(status.getStatus())) {
            onlineIds.add(status.getFriendId());
        } else {
            onlineIds.remove(status.getFriendId());
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineFriends(ArrayList<?> friends) {
        for (Object friend : friends) {
            if (friend instanceof OnlineFriendStatusBean) {
                onlineIds.add(((OnlineFriendStatusBean) friend).getFriendId());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketOffline(OfflineFriendStatusBean bean) {
        // When the socket goes offline, every friend is shown offline until new presence events
        // arrive.
        onlineIds.clear();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTyping(TypingEventBean typing) {
        // Example: events at 0 s and 2 s. The second removes the first reset, so the text clears
        // at 5 s. Without a view no reset is scheduled.
        typingId = typing.getFrom();
        adapter.notifyDataSetChanged();
        if (getView() != null) {
            getView().removeCallbacks(clearTyping);
            getView().postDelayed(clearTyping, 3000);
        }
    }

    private void openConversation(ConversationUserBean user) {
        // isPaid becomes "true" only for the value 1; receiverType is always empty.
        startActivity(new Intent(getActivity(), ConversationActivity3.class)
                .putExtra("receiverId", user.getReceiverId())
                .putExtra("receiverImg", user.getReceiverImage())
                .putExtra("receiverName", user.getReceiverName())
                .putExtra("conversationId", user.getConversationId())
                .putExtra("messageId", user.getLastMessageId())
                .putExtra("receiverType", "")
                .putExtra("isPaid", user.getIsPaid() == 1 ? "true" : "false"));
    }

    private String lastMessageText(ConversationUserBean user) {
        // Types 2 to 5 show a media label; any other type, text included, shows the stored
        // last-message text.
        switch (user.getLastMessageType()) {
            case 2:
                return getString(R.string.photo);
            case 3:
                return getString(R.string.video);
            case 4:
                return getString(R.string.audio);
            case 5:
                return getString(R.string.location_);
            default:
                return user.getLastMessage();
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserHolder> {
        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            ConversationUserBean user = users.get(position);
            holder.name.setText(user.getReceiverName());
            // A null receiver id never matches, so such a row never shows typing.
            boolean typing = user.getReceiverId() != null && user.getReceiverId().equals(typingId);
            holder.lastMessage.setText(typing ? getString(R.string.typing) : lastMessageText(user));
            holder.time.setText(user.getLastMessageTimestamp());
            // A count of zero or less hides the badge.
            holder.unread.setVisibility(user.getUnread() > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(String.valueOf(user.getUnread()));
            // INVISIBLE rather than GONE keeps the row's layout from shifting as presence changes.
            holder.online.setVisibility(onlineIds.contains(user.getReceiverId()) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setActivated(selectedIds.contains(user.getConversationId()));
            Glide.with(holder.image).load(user.getReceiverImage()).placeholder(R.drawable.avatar_contact).into(holder.image);
            // The listeners are set again on every bind so that they capture the user now at this
            // position, because holders are reused.
            holder.itemView.setOnClickListener(v -> {
                if (!selectedIds.isEmpty()) {
                    toggle(user);
                } else {
                    openConversation(user);
                }
            });
            // A long press always toggles, which also starts selection mode. Returning true
            // consumes the press so no click follows.
            holder.itemView.setOnLongClickListener(v -> {
                toggle(user);
                return true;
            });
        }

        private void toggle(ConversationUserBean user) {
            // remove returns false when the id is absent, and the id is then added. Example: {}
            // becomes {c1}, and then {c1} becomes {}.
            if (!selectedIds.remove(user.getConversationId())) {
                selectedIds.add(user.getConversationId());
            }
            // The delete button is visible exactly while at least one row is selected.
            deleteBtn.setVisibility(selectedIds.isEmpty() ? View.GONE : View.VISIBLE);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Looks up the row's views once per holder so that binding does not search the view tree
     * again.
     */
    private static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View online;
        final TextView name, lastMessage, time, unread;

        UserHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.userImg);
            online = itemView.findViewById(R.id.onlineDot);
            name = itemView.findViewById(R.id.userNameTxt);
            lastMessage = itemView.findViewById(R.id.lastMessageTxt);
            time = itemView.findViewById(R.id.lastMessageTimeTxt);
            unread = itemView.findViewById(R.id.unreadCountTxt);
        }
    }
}
