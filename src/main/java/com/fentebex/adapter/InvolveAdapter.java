/*
 * Renders InvolveBean entries as rows from item_involve, choosing a label, body text and optional
 * deadline from the entry's supplyDemandFeatureId. Each id maps to one bean class stored in
 * jsonInfoData, and getView casts to that class, so the id and the payload type must agree or a
 * ClassCastException is thrown. The avatar is loaded through the hosting BaseActivity, so the
 * context given to the constructor has to be one. Recycled rows come back through a ViewHolder in
 * the view tag, and getItem and getItemId return placeholders.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.bean.mine.InvolveBean;
import com.fentebex.util.date.DataUtil;
import com.fentebex.widget.RoundImageView;

import java.util.List;

public class InvolveAdapter extends BaseAdapter{
    private Context context;
    private List<InvolveBean> involves;

    public InvolveAdapter(Context context, List<InvolveBean> involves) {
        this.context = context;
        this.involves =  involves;
    }

    @Override
    public int getCount() {
        return involves.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null parent means the item root's layout attributes are ignored. The holder caches
            // six views so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_involve, null);
            viewHolder.headImage = (RoundImageView) convertView.findViewById(R.id.iv_head_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.heat = (TextView) convertView.findViewById(R.id.tv_heat);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ((BaseActivity)context).loadCircleImage(involves.get(position).headPhoto, viewHolder.headImage, context.getResources().getInteger(R.integer.thumbnail));
        // The avatar call just before this casts context to BaseActivity and passes the thumbnail
        // integer resource as its last argument. Appending an empty string turns VisitTimes into
        // text, so the CharSequence form of setText is chosen rather than the resource-id form.
        viewHolder.heat.setText(involves.get(position).VisitTimes + "");
        // Every branch must set the title, the content and the dateLayout visibility, because a
        // recycled row otherwise keeps the previous entry's values. An id with no case, such as
        // "3", leaves all three as they were.
        switch (involves.get(position).supplyDemandFeatureId) {
            // For a project, the Blurb is shown and the deadline row is filled from
            // DataUtil.timeDifference on EndTime.
            case "1":
                final FindProjectBean findProjectBean = (FindProjectBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[项目]" + findProjectBean.Name);
                viewHolder.content.setText(findProjectBean.Blurb);
                // The empty-string prefix makes the result text, whatever type timeDifference
                // returns.
                viewHolder.date.setText("" + DataUtil.timeDifference(findProjectBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // Collection entries are titled with TypeName and show ContentWant as the body.
            case "2":
                final IpCollectBean ipCollectBean = (IpCollectBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[征集]" + ipCollectBean.TypeName);
                viewHolder.content.setText(ipCollectBean.ContentWant);
                viewHolder.date.setText(DataUtil.timeDifference(ipCollectBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // IP sale entries show no end time, so the date row is hidden with GONE, which also
            // frees its space.
            case "39":
                final IpSellBean ipSellBean = (IpSellBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[IP出售]" + ipSellBean.Name);
                viewHolder.content.setText(ipSellBean.Highlights);
                viewHolder.dateLayout.setVisibility(View.GONE);
                break;
            // Recruitment shows Depict and a deadline, unlike the job-seeking case below, which
            // hides the date row.
            case "40":
                final RecruitBean recruitBean = (RecruitBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[招募]" + recruitBean.Name);
                viewHolder.content.setText(recruitBean.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(recruitBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "41":
                final JobFindBean jobFindBean = (JobFindBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[求职]" + jobFindBean.Name);
                viewHolder.content.setText(jobFindBean.Advantage);
                viewHolder.dateLayout.setVisibility(View.GONE);
                break;
            // Cases 42 and 47 both read OtherBean and differ only in the label.
            case "42":
                final OtherBean otherBean42 = (OtherBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[提供]" + otherBean42.Name);
                viewHolder.content.setText(otherBean42.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(otherBean42.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // Cases 43 and 45 print the same label, as do 44 and 46. All four read AreaBean with
            // identical fields.
            case "43":
                final AreaBean areaBean43 = (AreaBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[出租]" + areaBean43.Name);
                viewHolder.content.setText(areaBean43.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean43.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "44":
                final AreaBean areaBean44 = (AreaBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[求租]" + areaBean44.Name);
                viewHolder.content.setText(areaBean44.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean44.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "45":
                AreaBean areaBean45 = (AreaBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[出租]" + areaBean45.Name);
                viewHolder.content.setText(areaBean45.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean45.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "46":
                AreaBean areaBean46 = (AreaBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[求租]" + areaBean46.Name);
                viewHolder.content.setText(areaBean46.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean46.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "47":
                OtherBean otherBean47 = (OtherBean) involves.get(position).jsonInfoData;
                viewHolder.title.setText("[需求]" + otherBean47.Name);
                viewHolder.content.setText(otherBean47.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(otherBean47.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // The activity case labels the row with the entry's own myName rather than a payload
            // field. Appending an empty string makes a null content print as the text null instead
            // of failing.
            case "48":
                viewHolder.title.setText("[动态]" + involves.get(position).myName);
                MovementBean movementBean = (MovementBean) involves.get(position).jsonInfoData;
                viewHolder.content.setText(movementBean.content + "");
                viewHolder.dateLayout.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        RoundImageView headImage;
        TextView title, content, heat, date;
        LinearLayout dateLayout;
    }
}
