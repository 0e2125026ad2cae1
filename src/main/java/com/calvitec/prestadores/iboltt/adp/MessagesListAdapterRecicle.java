/*
 * Backs a RecyclerView of chat messages with the same row layout and rules as the ListView
 * version. Self messages show in the right bubble and others in the left. The status line is
 * always hidden. Views are looked up once per holder when it is created and then reused on each
 * bind.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.vo.MessageVO;

import java.util.List;

public class MessagesListAdapterRecicle extends RecyclerView.Adapter<MessagesListAdapterRecicle.MessageHolder> {
    private Context context;
    private List<MessageVO> messagesItems;

    public MessagesListAdapterRecicle(Context context, List<MessageVO> navDrawerItems) {
        this.context = context;
        this.messagesItems = navDrawerItems;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        MessageVO item = messagesItems.get(position);

        // Each branch sets both bubbles' visibility because holders are reused across positions.
        if(item.isSelf()){
            holder.llRigth.setVisibility(View.VISIBLE);
            holder.llLeft.setVisibility(View.GONE);
            holder.txtStatus.setVisibility(View.GONE);
            holder.txtMsgR.setText(item.getMessage());
        }else{
            holder.llRigth.setVisibility(View.GONE);
            holder.llLeft.setVisibility(View.VISIBLE);
            holder.txtMsgL.setText(item.getMessage());
        }

        // Hides the status line on every bind, whichever side is shown.
        holder.txtStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Throws if the list given to the constructor was null.
        return messagesItems.size();
    }

    /**
     * Holds the five views of one message row, found once when the holder is created.
     */
    public class MessageHolder extends RecyclerView.ViewHolder{
        public TextView txtMsgL ;
        public TextView txtMsgR ;
        public TextView txtStatus;
        public LinearLayout llLeft ;
        public LinearLayout llRigth ;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            txtStatus = itemView.findViewById(R.id.txt_status);
            txtMsgR = itemView.findViewById(R.id.txt_msg_rigth);
            txtMsgL = itemView.findViewById(R.id.txt_msg_left);
            llLeft = itemView.findViewById(R.id.ll_message_left);
            llRigth = itemView.findViewById(R.id.ll_message_rigth);
        }
    }
}
