/*
 * Backs a ListView with an in-memory list of messages, rendered in list order, so callers add
 * history oldest first. A message counts as the user's own when its sender id equals the login
 * user's peer id. That choice sets the row gravity, the name source and the view type. Image
 * messages show their picture by URL; others show text from contentText, with a notice in front
 * when sending failed.
 */
package com.brivazo.tt.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.widget.message.RenderType;
import com.brivazo.tt.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldatix.shixi.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The rows of a chat session: the user's own messages on the right, others' on the left. */
public class MessageAdapter extends BaseAdapter {
    protected final Context ctx;
    protected final List<MessageEntity> msgObjectList = new ArrayList<>();
    protected IMService imService;
    /**
     * May be null; then no message counts as the user's own.
     */
    protected UserEntity loginUser;

    public MessageAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public void setImService(IMService imService, UserEntity loginUser) {
        this.imService = imService;
        this.loginUser = loginUser;
    }

    public void clearItem() {
        msgObjectList.clear();
        notifyDataSetChanged();
    }

    /** Appends messages (a history page, oldest first). */
    public void addItem(List<MessageEntity> list) {
        msgObjectList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(MessageEntity message) {
        msgObjectList.add(message);
        notifyDataSetChanged();
    }

    /**
     * The row at position must be a TextMessage, or the cast throws ClassCastException.
     */
    public TextMessage getTextMessage(int position) {
        return (TextMessage) msgObjectList.get(position);
    }

    private boolean isMine(MessageEntity message) {
        return loginUser != null && message.getFromId() == loginUser.getPeerId();
    }

    @Override
    public int getItemViewType(int position) {
        MessageEntity message = msgObjectList.get(position);
        boolean mine = isMine(message);
        if (message instanceof TextMessage) {
            return (mine ? RenderType.MESSAGE_TYPE_MINE_TETX : RenderType.MESSAGE_TYPE_OTHER_TEXT).ordinal();
        }
        if (message instanceof ImageMessage) {
            return (mine ? RenderType.MESSAGE_TYPE_MINE_IMAGE : RenderType.MESSAGE_TYPE_OTHER_IMAGE).ordinal();
        }
        return RenderType.MESSAGE_TYPE_INVALID.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return RenderType.values().length;
    }

    @Override
    public int getCount() {
        return msgObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is cleared and refilled.
        return position;
    }

    /** The text of a message: a notice in JSON by its title or content, any other message as written. */
    private static String contentText(MessageEntity message) {
        // For example, {"title":"A","content":"B"} gives "A" and {"content":"B"} gives "B". {}
        // gives the raw JSON string itself, and plain "hello" fails to parse and is returned as
        // is.
        try {
            JSONObject content = new JSONObject(message.getContent());
            return content.optString("title", content.optString("content", message.getContent()));
        } catch (JSONException e) {
            return message.getContent();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused, so every field below is set on each call, including both
        // visibility states.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.chat_message_item, parent, false);
        }
        MessageEntity message = msgObjectList.get(position);
        boolean mine = isMine(message);
        TextView nameText = (TextView) view.findViewById(R.id.chat_msg_name);
        TextView timeText = (TextView) view.findViewById(R.id.chat_msg_time);
        TextView contentText = (TextView) view.findViewById(R.id.chat_msg_content);
        ImageView image = (ImageView) view.findViewById(R.id.chat_msg_image);
        String name = "";
        if (mine) {
            // mine is true only when loginUser is non-null, so this dereference cannot fail.
            name = loginUser.getDisplayName();
        } else {
            // Other senders are named by the contact's display name when known, otherwise by the
            // name in the message.
            UserEntity sender = ContactManager.getInstance().findContact(message.getFromId());
            name = sender != null ? sender.getDisplayName() : message.getFromName();
        }
        nameText.setText(name);
        timeText.setText(DateUtils.converDatetime(message.getCreated()));
        if (message instanceof ImageMessage) {
            ImageMessage.addToImageMessageList((ImageMessage) message);
            contentText.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(((ImageMessage) message).getUrl(), image);
        } else {
            image.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            String text = contentText(message);
            // A failed send gets the failure string and a space in front of its text.
            if (message.getStatus() == MessageEntity.STATUS_FAILURE) {
                text = ctx.getString(R.string.chat_send_failed) + " " + text;
            }
            contentText.setText(text);
        }
        ((LinearLayout) view).setGravity(mine ? Gravity.END : Gravity.START);
        return view;
    }
}
