/*
 * Lists all media of one conversation in a three-column grid, taking the items from
 * ConversationSingleton and the title from the "receiverName" extra. It registers with EventBus
 * only after the list is known to be non-null and unregisters in onDestroy. Delete events for the
 * same conversation remove the matching messages from the list the adapter also holds, then
 * refresh the grid.
 */
package com.dortevik.chat.gallery;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.R;
import com.dortevik.baseClasses.BaseActivity;
import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.bean.DeleteMessageEventBusBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.utils.SpaceItemDecorationRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryUserMediaActivity extends BaseActivity {

    private GalleryUserMediaAdapter mediaAdapter;
    private ArrayList<ConversationDetailBean> mConversationList;
    private String mReceiverName;
    private String mConversationId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_media);

        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if (mExtras.containsKey("receiverName")) {
                mReceiverName = mExtras.getString("receiverName");
            }
        }

        mConversationList = ConversationSingleton.getInstance().getConversationProfileMediaList();
        // A null list closes the screen before any EventBus registration or view setup.
        if (mConversationList == null){
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        // The conversation id is taken from the first item, so the list must hold at least one
        // entry; get(0) on an empty list throws IndexOutOfBoundsException.
        mConversationId = mConversationList.get(0).getConversationId();

        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        ActionBar actionBar = getSupportActionBar();
        // The action bar is non-null here because the toolbar was just installed as the support
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mReceiverName);

        final RecyclerView mList = findViewById(R.id.mRecyclerviewList);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        mList.setLayoutManager(layoutManager);
        // The dp_4 dimension is converted to whole pixels and used as the gap between grid cells.
        int spaceVertical = getResources().getDimensionPixelOffset(R.dimen.dp_4);
        mList.addItemDecoration(new SpaceItemDecorationRecyclerView(spaceVertical));
        // The adapter receives the same list reference, so removals in the event handler show
        // after notifyDataSetChanged. setLayoutSize is never called here, so layoutType stays 0
        // and every item is shown with no "more" tile.
        mediaAdapter = new GalleryUserMediaAdapter(GalleryUserMediaActivity.this,
                mConversationList, mReceiverName);
        mList.setAdapter(mediaAdapter);


        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so list removal and the adapter refresh both happen on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageDeleteForEveryoneEvent(DeleteMessageEventBusBean deleteEventBusBean) {
        try {
            if (mConversationId.equals(deleteEventBusBean.getConversationId())) {
                ArrayList<String> messageIds = deleteEventBusBean.getMessageIds();
                if (messageIds != null && messageIds.size() > 0) {
                    // Each id removes at most one item, found by scanning from the end. For
                    // example, ids [b] with list [a, b, c] removes index 1 and leaves [a, c].
                    for (int i = 0, size = messageIds.size(); i < size; i++) {
                        // The size is read again for each id because earlier removals shrink the
                        // list.
                        int conversationSize = mConversationList.size();
                        String messageId = messageIds.get(i);
                        for (int index = conversationSize - 1; index >= 0; index--) {
                            if (messageId.equals(mConversationList.get(index).getMessageId())) {
                                mConversationList.remove(index);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only printed; the refresh and sticky-event removal below still run.
            e.printStackTrace();
        }

        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
        // Clearing the sticky event stops it from being delivered again to a subscriber that
        // registers later.
        EventBus.getDefault().removeStickyEvent(DeleteMessageEventBusBean.class);
    }
}
