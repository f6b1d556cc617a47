/*
 * Lists the user's own FindBean releases in rows from item_mine_release. Each row has a review
 * status badge, a visit count, a divider and category-specific text chosen from
 * supplyDemandFeatureId. The id decides which bean class jsonInfoData is cast to, matching
 * InvolveAdapter's mapping, except that the activity case shows no author name and guards its
 * cast. Rows are recycled through a ViewHolder in the view tag, and getItem and getItemId return
 * placeholders.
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
import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.fentebex.util.date.DataUtil;

import java.util.List;

public class MineReleaseAdapter extends BaseAdapter {
    private Context context;
    private List<FindBean> findBeans;

    public MineReleaseAdapter(Context context, List<FindBean> findBeans) {
        this.context = context;
        this.findBeans = findBeans;
    }

    @Override
    public int getCount() {
        return findBeans.size();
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
            // Null parent, so the item root's layout attributes are ignored. Seven views are
            // cached for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_release, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.heat = (TextView) convertView.findViewById(R.id.tv_heat);
            viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.line = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hides the divider only on the last row. The else branch is required because a row that
        // was last before may be recycled into a mid-list position. With three entries, position 2
        // hides the divider and positions 0 and 1 show it.
        if (position == findBeans.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // isVerify must not be null, since equals is called on it. Only the exact string "1"
        // counts as approved; any other value, such as "0", shows the pending text on gray.
        if (findBeans.get(position).isVerify.equals("1")) {
            viewHolder.status.setText("审核通过");
            // The background is set from a color resource each time, so a recycled row loses the
            // previous badge color.
            viewHolder.status.setBackgroundResource(R.color.colorPrimary);
        } else {
            viewHolder.status.setText("审核中...");
            viewHolder.status.setBackgroundResource(R.color.bottom_font_gray);
        }
        // Empty-string concatenation makes the count text, so the CharSequence overload of setText
        // is used.
        viewHolder.heat.setText(findBeans.get(position).visitTimes + "");
        // Each case must set the name, the content and the dateLayout visibility. An id without a
        // case leaves a recycled row's old values, and a payload of the wrong class throws
        // ClassCastException in every case except 48.
        switch (findBeans.get(position).supplyDemandFeatureId) {
            case "1":
                final FindProjectBean findProjectBean = (FindProjectBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[项目]" + findProjectBean.Name);
                viewHolder.content.setText(findProjectBean.Blurb);
                // The empty-string prefix converts timeDifference's result to text.
                viewHolder.date.setText("" + DataUtil.timeDifference(findProjectBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                // Collection entries use TypeName as the title rather than a name.
                final IpCollectBean ipCollectBean = (IpCollectBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[征集]" + ipCollectBean.TypeName);
                viewHolder.content.setText(ipCollectBean.ContentWant);
                viewHolder.date.setText(DataUtil.timeDifference(ipCollectBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // IP sale and job-seeking entries (39 and 41) hide the date row. The other cases with
            // a deadline show timeDifference of EndTime.
            case "39":
                final IpSellBean ipSellBean = (IpSellBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[IP出售]" + ipSellBean.Name);
                viewHolder.content.setText(ipSellBean.Highlights);
                viewHolder.dateLayout.setVisibility(View.GONE);
                break;
            case "40":
                final RecruitBean recruitBean = (RecruitBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[招募]" + recruitBean.Name);
                viewHolder.content.setText(recruitBean.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(recruitBean.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "41":
                final JobFindBean jobFindBean = (JobFindBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[求职]" + jobFindBean.Name);
                viewHolder.content.setText(jobFindBean.Advantage);
                viewHolder.dateLayout.setVisibility(View.GONE);
                break;
            // Cases 42 and 47 read OtherBean. Cases 43 and 45 share one label and 44 and 46
            // another, all reading AreaBean.
            case "42":
                final OtherBean otherBean42 = (OtherBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[提供]" + otherBean42.Name);
                viewHolder.content.setText(otherBean42.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(otherBean42.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "43":
                final AreaBean areaBean43 = (AreaBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[出租]" + areaBean43.Name);
                viewHolder.content.setText(areaBean43.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean43.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "44":
                final AreaBean areaBean44 = (AreaBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[求租]" + areaBean44.Name);
                viewHolder.content.setText(areaBean44.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean44.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "45":
                AreaBean areaBean45 = (AreaBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[出租]" + areaBean45.Name);
                viewHolder.content.setText(areaBean45.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean45.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "46":
                AreaBean areaBean46 = (AreaBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[求租]" + areaBean46.Name);
                viewHolder.content.setText(areaBean46.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(areaBean46.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            case "47":
                OtherBean otherBean47 = (OtherBean) findBeans.get(position).jsonInfoData;
                viewHolder.name.setText("[需求]" + otherBean47.Name);
                viewHolder.content.setText(otherBean47.Depict);
                viewHolder.date.setText(DataUtil.timeDifference(otherBean47.EndTime));
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                break;
            // The label is set before the try, so it stays even if the cast fails.
            case "48":
                viewHolder.name.setText("[动态]");
                // A ClassCastException here is caught and printed. The content text and date row
                // visibility then keep whatever the recycled row last held.
                try {
                    MovementBean movementBean = (MovementBean) findBeans.get(position).jsonInfoData;
                    viewHolder.content.setText(movementBean.content + "");
                    viewHolder.dateLayout.setVisibility(View.GONE);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no adapter reference. line is a plain View used only as the
     * divider.
     */
    static class ViewHolder {
        TextView name, content, heat, date, status;
        LinearLayout dateLayout;
        View line;
    }
}
