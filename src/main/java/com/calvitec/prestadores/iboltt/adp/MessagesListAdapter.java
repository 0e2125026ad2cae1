/*
 * Backs a ListView of chat messages, using one layout that has a right bubble and a left bubble.
 * Messages flagged as self appear in the right bubble and all others in the left one. Each row's
 * views are found once and kept in a holder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.vo.MessageVO;

import java.util.List;

public class MessagesListAdapter extends BaseAdapter {
    private Context context;
    private List<MessageVO> messagesItems;

    public MessagesListAdapter(Context context, List<MessageVO> navDrawerItems) {
        this.context = context;
        this.messagesItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        // Throws if the list given to the constructor was null.
        return messagesItems.size();
    }

    @Override
    public Object getItem(int position) {
        return messagesItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        View rowView = convertView;

        // A row is inflated only when the ListView has none to recycle; a recycled row already
        // carries its MessageHolder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_message, null);
            holder = new MessageHolder();
            holder.txtStatus = rowView.findViewById(R.id.txt_status);
            holder.txtMsgR = rowView.findViewById(R.id.txt_msg_rigth);
            holder.txtMsgL = rowView.findViewById(R.id.txt_msg_left);
            holder.llLeft = rowView.findViewById(R.id.ll_message_left);
            holder.llRigth = rowView.findViewById(R.id.ll_message_rigth);

            rowView.setTag(holder);
        }else
            holder = (MessageHolder)convertView.getTag();

        MessageVO item = messagesItems.get(position);

        // Both bubbles get an explicit visibility in each branch, because a recycled row may still
        // show the other side from its previous message.
        if(item.isSelf()){
            holder.llRigth.setVisibility(View.VISIBLE);
            holder.llLeft.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);
            holder.txtMsgR.setText(item.getMessage());
        }else{
            holder.llRigth.setVisibility(View.GONE);
            holder.llLeft.setVisibility(View.VISIBLE);
            // Only the visible bubble's text is updated; the hidden one keeps whatever text it had
            // before.
            holder.txtMsgL.setText(item.getMessage());
        }

        // The status line is hidden for every row, whichever side is shown.
        holder.txtStatus.setVisibility(View.GONE);
        return rowView;
    }

    class MessageHolder {
        public TextView txtMsgL ;
        public TextView txtMsgR ;
        public TextView txtStatus;
        public LinearLayout llLeft ;
        public LinearLayout llRigth ;

    }
}
