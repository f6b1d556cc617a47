/*
 * Lists VisitorBean entries as rows with a round avatar, a name and job, a visit time and a chat
 * button. Tapping chat sends a contact request through the Hyphenate EMClient for the visitor's
 * mob. It then opens ChatActivity with a FindBean built from the visitor's mob, head photo and
 * name. The context must be a BaseActivity, since avatars load through it.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.chat.ChatActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.message.VisitorBean;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.widget.RoundImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * Description:
 *  访客适配器
 */
public class VisitorAdapter extends BaseAdapter {
    private Context context;
    private List<VisitorBean> visitors;

    public VisitorAdapter(Context context, List<VisitorBean> visitors) {
        this.context = context;
        this.visitors = visitors;
    }

    @Override
    public int getCount() {
        return visitors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VisitorViewHolder holder;
        // Child views are inflated and cached only when no recycled row is given.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_visitor,null);
            holder = new VisitorViewHolder();
            holder.headImageView = (RoundImageView) view.findViewById(R.id.iv_img);
            holder.identityView = (TextView) view.findViewById(R.id.tv_identity);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.chatButton = (TextView) view.findViewById(R.id.tv_chat);

            view.setTag(holder);
        } else {
            holder = (VisitorViewHolder) view.getTag();
        }

        ((BaseActivity)context).loadCircleImage(visitors.get(position).headPhoto,holder.headImageView,context.getResources().getInteger(R.integer.thumbnail));
        // Name and job are joined with a vertical bar; for Name "Tom" and JobName "Chef" the text
        // is Tom|Chef.
        holder.identityView.setText(visitors.get(position).Name + "|" + visitors.get(position).JobName);
        // Time is turned into a number by AccountMatchUtil.getNumber, then formatted as a date
        // string by DataUtil.mStampToDate.
        holder.timeView.setText(DataUtil.mStampToDate(AccountMatchUtil.getNumber(visitors.get(position).Time)));

        // The listener is rebound on each bind so that it acts on this row's visitor.
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed contact request is only printed, so the chat screen still opens.
                try {
                    EMClient.getInstance().contactManager().addContact(visitors.get(position).mob,"123");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // Only mob, headPhoto and myName are filled, and the visitor's Name goes into
                // myName.
                FindBean info = new FindBean();
                info.mob = visitors.get(position).mob;
                info.headPhoto = visitors.get(position).headPhoto;
                info.myName = visitors.get(position).Name;

                Intent intent = new Intent(context,ChatActivity.class);
                intent.putExtra("info",info);
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class VisitorViewHolder {
        RoundImageView headImageView;
        TextView identityView;
        TextView timeView;
        TextView chatButton;
    }

}
