/*
 * Shows the stored messages in a vertical list and lets the user open them, mark them read, and
 * select and delete them in batches. loadMessages copies every row from MessageDao into the shared
 * messages list. The inner adapter binds rows straight from that list and from the editMode and
 * selectedMessages fields. Click handlers change those fields and then refresh the adapter, mostly
 * through setEditMode. A row of type TYPE_NONE at position 0 acts as a help entry: it has a fixed
 * title, can never be selected and is skipped on delete. initViews must run before loadMessages.
 * The activity listens to ConnectionManager from onCreate until onDestroy and reloads the list
 * whenever a message arrives.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.connect.ProtocolConstants;
import com.obvetro.meitubao.connect.info.MessageInfo;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, MessageListener {


    /**
     * The adapter holds no data of its own; it reads messages, editMode and selectedMessages from
     * this activity each time it binds.
     */
    public MessageAdapter adapter;
    /**
     * loadMessages replaces this list as a whole. The adapter indexes this field directly, so any
     * change to it must be followed by a notifyDataSetChanged call.
     */
    public List<MessageInfo> messages = new ArrayList<>();
    /**
     * This is the subset of messages checked in edit mode. contains and remove on it rely on
     * MessageInfo's equals.
     */
    public List<MessageInfo> selectedMessages = new ArrayList<>();
    /**
     * Decides whether a row click toggles its checkbox or opens the message. It is changed only
     * through setEditMode.
     */
    public boolean editMode=false;

    public TextView titleView;
    public ImageView backView;
    public ImageView notEditView;
    public View selectAllLayout;
    public ConstraintLayout noDataView;
    public View bottomView;
    public ImageView selectAllIcon;
    public TextView allReadView;

    /**
     * onBindViewHolder picks one of these three formats based on how old a message is.
     */
    public SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
    public SimpleDateFormat dayFormat=new SimpleDateFormat("MM-dd");
    public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews has to run before loadMessages, because loadMessages uses the adapter,
        // allReadView and noDataView that initViews assigns. The listener is added after the first
        // load, so onMessageReceived starts from a list that is already filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_messagecenter);

        initViews();
        loadMessages();
        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling onMessageReceived on a destroyed activity.
        ConnectionManager.getInstance().removeListener(this);
    }
    public final void loadMessages() {
        // The whole list is reread from the database. Rows before the first unread one are logged,
        // and the first unread row shows the all-read button. For example, read flags 1, 1, 0 log
        // two rows and then show the button.
        messages=MessageDao.getInstance().getAllMessages();
        for(MessageInfo messageInfo:messages) {
            if(messageInfo.getRead()!=1) {
                allReadView.setVisibility(View.VISIBLE);
                break;
            }else {
                DebugLog.error("messageInfo = "+messageInfo.getType()+","+messageInfo.getContent()+","+messageInfo.getCreateTime());
            }
        }

        // The selection is emptied so it cannot keep entries from the list that was just replaced.
        selectedMessages.clear();
        adapter.notifyDataSetChanged();

        // An empty list shows the no-data view instead of the rows.
        if(messages.size()==0) {
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Every header control and the delete bar send their clicks to onClick, which branches on the
     * view id.
     */
    public final void initViews() {
        allReadView = findViewById(R.id.tv_allred);
        allReadView.setOnClickListener(this);
        noDataView=findViewById(R.id.v_nodata);
        titleView=findViewById(R.id.tv_title);
        backView=findViewById(R.id.iv_back);
        notEditView=findViewById(R.id.iv_not_edit);
        selectAllLayout=findViewById(R.id.cli_all_select);
        selectAllIcon=findViewById(R.id.iv_selectall);
        bottomView=findViewById(R.id.v_bottom);

        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        backView.setOnClickListener(this);
        notEditView.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        findViewById(R.id.v_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_allred) {
            // Each message is marked read and saved one at a time. If the list is empty the loop
            // never runs, so the button stays visible.
            for(MessageInfo messageInfo: messages) {
                messageInfo.setRead(1);
                MessageDao.getInstance().update(messageInfo);
                adapter.notifyDataSetChanged();
                allReadView.setVisibility(View.GONE);
            }
        }

        if(v.getId()==R.id.iv_back) {
            onBackPressed();
        }
        if(v.getId()==R.id.iv_not_edit) {
            // The cancel icon leaves edit mode. That clears the selection and restores the normal
            // header.
            setEditMode(false);
        }
        if(v.getId()==R.id.cli_all_select) {
            // the help entry at the top cannot be selected
            if(selectedMessages.size()==selectableCount()) {
                selectedMessages.clear();
                selectAllIcon.setImageResource(R.drawable.iv_select_notall);
            }else {
                selectedMessages.clear();
                selectedMessages.addAll(messages);
                // Example: for messages help, A, B, select-all gives the selection A, B.
                // selectableCount is then 2, so the next tap sees 2 == 2 and clears the selection.
                if(selectedMessages.get(0).getType()==ProtocolConstants.TYPE_NONE) {
                    selectedMessages.remove(0);
                }
                selectAllIcon.setImageResource(R.drawable.iv_select_all);
            }
            adapter.notifyDataSetChanged();
        }

        if(v.getId()==R.id.v_delete) {
            // Nothing is selected, so a toast is shown and no dialog opens.
            if(selectedMessages.size()==0) {
                ToastUtils.showToastInApp("请先选择内容~");
                return;
            }

            // The dialog shows the number of selected rows. It is shown with its confirm button
            // hidden, and the deletion runs in onDismiss while onConfirm does nothing.
            new DeleteConfirmDialog(this,"删除提示",
                    selectedMessages.size()+"条信息将被删除",
                    "",
                    new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            // Each selected row other than the help entry is deleted from the
                            // database by id and removed from the in-memory list.
                            // setEditMode(false) then clears the selection and redraws the list.
                            for(MessageInfo messageInfo :selectedMessages) {
                                if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                                    continue;
                                }
                                MessageDao.getInstance().deleteById(messageInfo.getId());
                                messages.remove(messageInfo);
                            }
                            setEditMode(false);
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).showWithConfirmVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        if(editMode) {
            setEditMode(false);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Entering edit mode hides the all-read and back controls and shows cancel, select-all and the
     * bottom bar. It does not clear the selection, and the long-press handler relies on that.
     * Leaving edit mode rechecks for unread rows to set the all-read button, empties the selection
     * and resets the select-all icon. The closing notifyDataSetChanged makes every row show or
     * hide its checkbox.
     */
    public final void setEditMode(boolean edit) {

        editMode=edit;
        if(edit) {
            allReadView.setVisibility(View.GONE);
            titleView.setText("批量操作");
            backView.setVisibility(View.GONE);
            notEditView.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        }else {
            boolean unread = false;
            for (MessageInfo messageInfo : messages) {
                if (messageInfo.getRead() != 1) {
                    unread = true;
                    break;
                }
            }
            if (unread) {
                allReadView.setVisibility(View.VISIBLE);
            } else {
                allReadView.setVisibility(View.GONE);
            }
            titleView.setText("消息");
            backView.setVisibility(View.VISIBLE);
            notEditView.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            selectedMessages.clear();
            selectAllIcon.setImageResource(R.drawable.iv_select_notall);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called after each checkbox toggle in edit mode, so the header icon follows manual selection.
     */
    public final void updateSelectAllIcon() {
        // The selection counts as complete when it holds every row except the help entry, if
        // present, matching the select-all toggle.
        if(selectedMessages.size()==selectableCount()) {
            selectAllIcon.setImageResource(R.drawable.iv_select_all);
        }else {
            selectAllIcon.setImageResource(R.drawable.iv_select_notall);
        }
    }

    private int selectableCount() {
        // Example: four rows with the help entry first give 3, and an empty list gives 0. The size
        // check comes first so that get(0) is never called on an empty list.
        if(messages.size()>0&&messages.get(0).getType()==ProtocolConstants.TYPE_NONE) {
            return messages.size()-1;
        }
        return messages.size();
    }


    public final void openMessage(MessageInfo messageInfo) {
        // Types 15 and 14 open the content's web_url in the in-app web view, but only when it is
        // non-empty. The content must be a JSON object; if parsing fails, nothing opens.
        if(messageInfo.getType()==ProtocolConstants.MSG_TYPE_15||messageInfo.getType()==ProtocolConstants.MSG_TYPE_14) {
            try{
                JSONObject jsonObject=new JSONObject(messageInfo.getContent());
                String url=jsonObject.optString("web_url");
                if(!TextUtils.isEmpty(url)) {
                    Intent intent=new Intent(this, SimpleWebviewActivity.class);
                    intent.putExtra("EXTRA_TITLE",jsonObject.optString("title"));
                    intent.putExtra("EXTRA_URL",url);
                    startActivity(intent);
                }
            }catch (Exception e) {

            }
        }else if(messageInfo.getType()==ProtocolConstants.MSG_TYPE_12||messageInfo.getType()==ProtocolConstants.MSG_TYPE_11) {
            // Types 12 and 11 open the VIP payment screen with a fixed pay type, the monthly
            // option selected and a fixed label for where the order came from.
            Intent intent=new Intent(this,PayVipActivity.class);
            intent.putExtra("PAY_TYPE",1);
            intent.putExtra("EXTRA_SELECT_MONTHLY",1);
            intent.putExtra("extra_order_from","个人中心页面充值");
            startActivity(intent);

        }else if(messageInfo.getType()==ProtocolConstants.MSG_TYPE_16) {
            // Type 16 opens the ranking screen and ignores the message content.
            startActivity(new Intent(this,RankActivity.class));
        }else  {
            try{
                JSONObject jsonObject=new JSONObject(messageInfo.getContent());
                String url=jsonObject.optString("web_url");
                // For all other types the URL must be longer than five characters. A
                // three-character web_url would open for type 14 but is ignored here.
                if(!TextUtils.isEmpty(url) && url.length() >5) {
                    Intent intent=new Intent(this, SimpleWebviewActivity.class);
                    intent.putExtra("EXTRA_TITLE",jsonObject.optString("title"));
                    intent.putExtra("EXTRA_URL",url);
                    startActivity(intent);
                }
            }catch (Exception e) {

            }

        }
    }




    /**
     * Rows are laid out from item_message_center.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            MessageViewHolder holder = new MessageViewHolder(
                    getLayoutInflater().inflate(R.layout.item_message_center, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position) {
            final MessageInfo messageInfo=messages.get(position);
            // The red dot marks rows whose read flag is anything other than 1.
            if(messageInfo.getRead()!=1) {
                holder.redPointView.setVisibility(View.VISIBLE);
            }else {
                holder.redPointView.setVisibility(View.GONE);
            }
            // Only a TYPE_NONE row at position 0 gets the help layout: a fixed title, the help
            // icon, the bottom view shown and no checkbox, even in edit mode.
            if(position==0&&messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                holder.titleView.setText("使用帮助");
                holder.subtitleView.setVisibility(View.GONE);
                holder.icon.setImageResource(R.mipmap.ic_message_help);
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }else {
                // Title, subtitle and icon come from the message JSON through bindItem.
                bindItem(holder,messageInfo);
                holder.bottomView.setVisibility(View.GONE);

                if(editMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox state comes from selectedMessages on every bind, so recycled
                    // rows do not keep another row's checked state.
                    if(selectedMessages.contains(messageInfo)) {
                        holder.checkBox.setSelected(true);
                    }else {
                        holder.checkBox.setSelected(false);
                    }
                }else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            }

            // Date's year, month and day fields are compared in local time. A message from today
            // shows hours and minutes, one from an earlier day this year shows month and day, and
            // an older one shows the full date.
            if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                holder.timeView.setVisibility(View.GONE);
            }else {
                holder.timeView.setVisibility(View.VISIBLE);
                Date nowDate=new Date(System.currentTimeMillis());
                Date messageDate=new Date(messageInfo.getCreateTime());
                if(messageDate.getYear()==nowDate.getYear()) {
                    if(messageDate.getMonth()==nowDate.getMonth()&& messageDate.getDate()==nowDate.getDate()) {
                        holder.timeView.setText(timeFormat.format(new Date(messageInfo.getCreateTime())));
                    }else {
                        holder.timeView.setText(dayFormat.format(new Date(messageInfo.getCreateTime())));
                    }
                }else {
                    holder.timeView.setText(dateFormat.format(new Date(messageInfo.getCreateTime())));
                }

            }

            // The divider is hidden under the help row and under the last row, and shown
            // everywhere else. Example with help, A, B: position 0 is hidden, position 1 is shown
            // and position 2 is hidden.
            if(position==0) {
                if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                    holder.dividerView.setVisibility(View.GONE);
                }else if(position==messages.size()-1) {
                    holder.dividerView.setVisibility(View.GONE);
                }else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }else if(position==1) {
                if(messages.get(0).getType()==ProtocolConstants.TYPE_NONE) {
                    if(position==messages.size()-1) {
                        holder.dividerView.setVisibility(View.GONE);
                    }else {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(position==messages.size()-1) {
                        holder.dividerView.setVisibility(View.GONE);
                    }else {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                if(position==messages.size()-1) {
                    holder.dividerView.setVisibility(View.GONE);
                }else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMode) {
                        // The help row ignores clicks in edit mode, so it never enters the
                        // selection.
                        if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                            return;
                        }
                        // The checkbox view holds the toggled state, and the list is updated to
                        // match it. The contains checks keep the list free of duplicates.
                        holder.checkBox.setSelected(!holder.checkBox.isSelected());
                        if(holder.checkBox.isSelected()) {
                            if(!selectedMessages.contains(messageInfo)) {
                                selectedMessages.add(messageInfo);
                            }
                        }else {
                            if(selectedMessages.contains(messageInfo)) {
                                selectedMessages.remove(messageInfo);
                            }
                        }
                        updateSelectAllIcon();
                    }else {
                        // The row is marked read and saved at once, and its red dot is hidden
                        // directly without rebinding the row.
                        if(messageInfo.getRead()!=1) {
                            holder.redPointView.setVisibility(View.GONE);
                            messageInfo.setRead(1);
                            MessageDao.getInstance().update(messageInfo);
                        }
                        if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                            // The help row always opens the fixed help page from AppConfig,
                            // whatever its content is.
                            Intent intent=new Intent(MessageCenterActivity.this,SimpleWebviewActivity.class);
                            intent.putExtra("EXTRA_TITLE","使用帮助");
                            intent.putExtra("EXTRA_URL", AppConfig.helpPageUrl);
                            startActivity(intent);
                        }else {
                            openMessage(messageInfo);
                        }

                        // The click is reported on the thread pool using the row's current title
                        // text as its label. Any exception is swallowed, so a failed report does
                        // not affect the screen.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().reportFunctionClick("消息点击-"+holder.titleView.getText().toString());
                                }catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            });

            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press on the help row is consumed but does nothing.
                    if(messageInfo.getType()==ProtocolConstants.TYPE_NONE) {
                        return true;
                    }
                    // The selection is seeded with the pressed row before edit mode starts.
                    // Because setEditMode(true) keeps the selection, this row appears checked.
                    // Returning true consumes the event.
                    selectedMessages.clear();
                    selectedMessages.add(messageInfo);
                    setEditMode(true);
                    return true;
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return messages == null ? 0 : messages.size();
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
        public View redPointView;
        public View contentView;
        public View bottomView;
        public View dividerView;
        public TextView timeView;
        public ImageView checkBox;

        /**
         * Looks up the row's child views once, so each bind can reuse them.
         */
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_des);
            redPointView = itemView.findViewById(R.id.v_redpoint);
            contentView = itemView.findViewById(R.id.v_content);
            bottomView = itemView.findViewById(R.id.v_bottom);
            dividerView = itemView.findViewById(R.id.v_divider);
            checkBox = itemView.findViewById(R.id.checkBox);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Reads title, subtitle and icon_url from the content JSON. An empty subtitle hides its view.
     * An icon URL is loaded with the default icon as placeholder, and when there is no URL the
     * default icon is loaded directly.
     */
    public final void bindItem(MessageViewHolder holder, MessageInfo messageInfo) {

        // If the content fails to parse, the row is reset to an empty title and the default icon.
        try {
            JSONObject jsonObject = new JSONObject(messageInfo.getContent());
            String title=jsonObject.optString("title");
            holder.titleView.setText(title);
            if(TextUtils.isEmpty(jsonObject.optString("subtitle"))){
                holder.subtitleView.setVisibility(View.GONE);
            }else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(jsonObject.optString("subtitle"));
            }
            String iconUrl = jsonObject.optString("icon_url");
            if(!TextUtils.isEmpty(iconUrl)) {
                Glide.with(this).load(iconUrl).placeholder(R.mipmap.ic_messageicon__default).into(holder.icon);
            }else {
                Glide.with(this).load(R.mipmap.ic_messageicon__default).into(holder.icon) ;
            }

            messageInfo.getType();
            String encoding = ProtocolConstants.ENCODING;
        }catch (Exception e) {
            holder.titleView.setText("");
            holder.subtitleView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.ic_messageicon__default).into(holder.icon);
        }

    }

    @Override
    public void onMessageReceived() {
        // A new message triggers a full reload from the database, which also clears any current
        // selection and redraws the list.
        loadMessages();
    }

    @Override
    public void onUserUpdated() {

    }
}
