/*
 * Binds a list of FindBean posts to recycled rows of R.layout.item_find. getView inflates a row
 * once and caches its child views in a ViewHolder stored as the row's tag. On every call it then
 * hides all feature sections, loads the avatar and up to three thumbnails, and switches on
 * supplyDemandFeatureId to fill at most one section from the item's jsonInfoData, cast to the bean
 * type for that id. Tapping a photo opens every image of the post through PhotoOnClickListener,
 * tapping the avatar opens the poster's home page, and the more icon hands share data to the
 * OnMoreClickListener, which setOnMoreClickListener must supply before any more icon is tapped.
 */
package com.fentebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.activity.preview.ViewPagerActivity;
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
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.util.screen.DensityUtil;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.widget.GlideRoundTransform;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发现 适配器
 */
public class FindAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve resources and start activities; getView also casts it to
     * BaseActivity to load thumbnails, so it must be a BaseActivity instance.
     */
    private Context context;
    /**
     * Kept by reference rather than copied; getCount and every click handler read it live, so
     * whoever changes the list should tell the adapter through the usual BaseAdapter notification.
     */
    private List<FindBean> items;

    public FindAdapter(Context context, List<FindBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The row count follows the backing list, so an empty list produces no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The position is final so the listeners created below can capture it; because new listeners
     * are set on every call, a recycled row drops the handlers of the item it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and every
        // child view is looked up once; otherwise the cached holder is taken from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the list does not supply layout params for the
            // row root at this point.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
            holder.headImage = (PhotoView) convertView.findViewById(R.id.iv_head_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.expiredIcon = (ImageView) convertView.findViewById(R.id.iv_expired);
            holder.projectLayout = (LinearLayout) convertView.findViewById(R.id.ll_project);
            holder.projectMoney = (TextView) convertView.findViewById(R.id.tv_project_money);
            holder.projectDate = (TextView) convertView.findViewById(R.id.tv_project_data);
            holder.ipLayout = (LinearLayout) convertView.findViewById(R.id.ll_ip);
            holder.ipTheme = (TextView) convertView.findViewById(R.id.tv_ip_theme);
            holder.ipAuthor = (TextView) convertView.findViewById(R.id.tv_ip_author);
            holder.performerLayout = (LinearLayout) convertView.findViewById(R.id.ll_performer);
            holder.performerLocation = (TextView) convertView.findViewById(R.id.tv_performer_location);
            holder.performerTime = (TextView) convertView.findViewById(R.id.tv_performer_time);
            holder.performerSalary = (TextView) convertView.findViewById(R.id.tv_performer_salary);
            holder.propLayout = (LinearLayout) convertView.findViewById(R.id.ll_prop);
            holder.propLocation = (TextView) convertView.findViewById(R.id.tv_prop_location);
            holder.propSalary = (TextView) convertView.findViewById(R.id.tv_prop_salary);
            holder.areaLayout = (LinearLayout) convertView.findViewById(R.id.ll_area);
            holder.areaLocation = (TextView) convertView.findViewById(R.id.tv_area_location);
            holder.areaSalary = (TextView) convertView.findViewById(R.id.tv_area_salary);
            holder.propLayout = (LinearLayout) convertView.findViewById(R.id.ll_prop);
            holder.propLocation = (TextView) convertView.findViewById(R.id.tv_prop_location);
            holder.otherLayout = (LinearLayout) convertView.findViewById(R.id.ll_other);
            holder.otherLocation = (TextView) convertView.findViewById(R.id.tv_other_location);
            holder.movementLayout = (LinearLayout) convertView.findViewById(R.id.ll_movement);
            holder.movementProfession = (TextView) convertView.findViewById(R.id.tv_movement_profession);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.ll_photo);
            holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_photo_1);
            holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_photo_2);
            holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_photo_3);
            holder.label = (TextView) convertView.findViewById(R.id.tv_label);
            holder.readCount = (TextView) convertView.findViewById(R.id.tv_read_count);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);


            // One LayoutParams object is assigned to all three thumbnails, so they always share a
            // single square size: a third of the window width after 36 dp is taken off. For
            // example, on a 1080 px wide window where dip2px returns 108 px for 36 dp, each side
            // is (1080 - 108) / 3 = 324 px.
            ViewGroup.LayoutParams layoutParams = holder.photo1.getLayoutParams();
            layoutParams.width = (ScreenSizeUtil.getWinWidth(context) - DensityUtil.dip2px(context, 36)) / 3;
            layoutParams.height = (ScreenSizeUtil.getWinWidth(context) - DensityUtil.dip2px(context, 36)) / 3;
            holder.photo1.setLayoutParams(layoutParams);
            holder.photo2.setLayoutParams(layoutParams);
            holder.photo3.setLayoutParams(layoutParams);

            // Storing the holder as the tag lets later calls for a recycled row skip every
            // findViewById above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-empty headPhoto is a relative path appended to a fixed host prefix; a null or
        // empty value loads the bundled no_picture image instead. Both branches apply
        // GlideRoundTransform so avatars look the same either way.
        if (items.get(position).headPhoto != null && !items.get(position).headPhoto.equals("")) {
            Glide.with(context)
                    .load("http://app.marketplace.example" + items.get(position).headPhoto)
                    .placeholder(R.mipmap.no_picture)
                    .transform(new GlideRoundTransform(context))
                    .into(holder.headImage);
        } else {
            Glide.with(context)
                    .load(R.mipmap.no_picture)
                    .transform(new GlideRoundTransform(context))
                    .into(holder.headImage);
        }
        holder.headImage.enable();
        holder.readCount.setText(items.get(position).visitTimes);
        // Recycled rows may still show the section of the item they last displayed, so every
        // section is hidden first and the switch below reveals only the one for this item.
        resetVisibility(holder);
        try {
            // ImagesJson is parsed as a JSON array of image paths. Text that does not parse throws
            // JSONException, and the catch below hides the whole photo row.
            final JSONArray jsonArray = new JSONArray(items.get(position).ImagesJson);

            // The entry count picks the thumbnails: 1 shows photo1 only, 2 shows the first two, 0
            // removes the photo row, and 3 or more shows the first three. Any further images can
            // be reached only in the viewer. Unused slots are INVISIBLE rather than GONE so they
            // keep their space and the visible thumbnails stay in place.
            if (jsonArray.length() == 1) {
                ((BaseActivity) context).loadImage(jsonArray.get(0).toString(), holder.photo1,
                        context.getResources().getInteger(R.integer.thumbnail));
                holder.photoLayout.setVisibility(View.VISIBLE);
                holder.photo1.setVisibility(View.VISIBLE);
                holder.photo2.setVisibility(View.INVISIBLE);
                holder.photo3.setVisibility(View.INVISIBLE);
            } else if (jsonArray.length() == 2) {
                ((BaseActivity) context).loadImage(jsonArray.get(0).toString(), holder.photo1,
                        context.getResources().getInteger(R.integer.thumbnail));
                ((BaseActivity) context).loadImage(jsonArray.get(1).toString(), holder.photo2,
                        context.getResources().getInteger(R.integer.thumbnail));
                holder.photoLayout.setVisibility(View.VISIBLE);
                holder.photo1.setVisibility(View.VISIBLE);
                holder.photo2.setVisibility(View.VISIBLE);
                holder.photo3.setVisibility(View.INVISIBLE);
            } else if (jsonArray.length() == 0) {
                holder.photoLayout.setVisibility(View.GONE);
            } else {
                ((BaseActivity) context).loadImage(jsonArray.get(0).toString(), holder.photo1,
                        context.getResources().getInteger(R.integer.thumbnail));
                ((BaseActivity) context).loadImage(jsonArray.get(1).toString(), holder.photo2,
                        context.getResources().getInteger(R.integer.thumbnail));
                ((BaseActivity) context).loadImage(jsonArray.get(2).toString(), holder.photo3,
                        context.getResources().getInteger(R.integer.thumbnail));
                holder.photoLayout.setVisibility(View.VISIBLE);
                holder.photo1.setVisibility(View.VISIBLE);
                holder.photo2.setVisibility(View.VISIBLE);
                holder.photo3.setVisibility(View.VISIBLE);
            }
            // Each thumbnail gets the whole array plus its own index, so the viewer opens on the
            // tapped photo and can page through every image, including those past the third.
            holder.photo1.setOnClickListener(new PhotoOnClickListener(holder.photo1, jsonArray, 0));
            holder.photo2.setOnClickListener(new PhotoOnClickListener(holder.photo2, jsonArray, 1));
            holder.photo3.setOnClickListener(new PhotoOnClickListener(holder.photo3, jsonArray, 2));

        } catch (JSONException e) {
            e.printStackTrace();
            holder.photoLayout.setVisibility(View.GONE);
        }
        try {
            // A switch on a null String throws NullPointerException. That exception, and one from
            // a null bean or field in any case, is absorbed by the outer catch, and the row keeps
            // whatever was set before the failure. A feature id matching no case leaves every
            // section hidden.
            switch (items.get(position).supplyDemandFeatureId) {
                //项目
                case "1":
                    // Project posts. If jsonInfoData has another type, the cast falls back to an
                    // empty FindProjectBean so the rest of this case still runs.
                    holder.projectLayout.setVisibility(View.VISIBLE);
                    FindProjectBean findProjectBean;
                    try {
                        findProjectBean = (FindProjectBean) items.get(position).jsonInfoData;
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        findProjectBean = new FindProjectBean();
                    }

                    if (findProjectBean != null) {
                        holder.name.setText("[项目]" + findProjectBean.Name);
                        try {
                            // Amounts above 10000 are shown in units of 万 using integer division.
                            // For example, Money "25000" gives 25000 / 10000 = 2, shown as "￥2万",
                            // while exactly "10000" stays "￥10000". A non-numeric Money throws
                            // NumberFormatException, which is caught here, and the money text is
                            // left as it was.
                            if (Integer.valueOf(findProjectBean.Money) > 10000) {
                                holder.projectMoney.setText("￥" + Integer.valueOf(findProjectBean.Money) / 10000 + "万");
                            } else {
                                holder.projectMoney.setText("￥" + findProjectBean.Money);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // DataUtil.stampToDate turns the EndTime stamp into the text of the
                        // deadline line.
                        holder.projectDate.setText("截止日期：" + DataUtil.stampToDate(findProjectBean.EndTime));
                        holder.content.setText(findProjectBean.Blurb);
                        // The expired badge shows only when DataUtil.timeDifference returns
                        // exactly the string 已到期; most cases below repeat this test on their own
                        // EndTime.
                        if (DataUtil.timeDifference(findProjectBean.EndTime).equals("已到期")) {
                            holder.expiredIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.expiredIcon.setVisibility(View.GONE);
                        }
                    }
                    holder.label.setText("项目");
                    break;
                //IP出售
                case "39":
                    // IP sale posts read no end time, so this case always hides the expired badge.
                    holder.ipLayout.setVisibility(View.VISIBLE);
                    IpSellBean ipSellBean = (IpSellBean) items.get(position).jsonInfoData;
                    holder.name.setText("[IP出售]" + ipSellBean.Name);
                    holder.ipTheme.setText("题材：" + ipSellBean.ThemeName);
                    holder.ipAuthor.setText("作者：" + ipSellBean.Author);
                    holder.content.setText(ipSellBean.Highlights);
                    holder.expiredIcon.setVisibility(View.GONE);
                    holder.label.setText("剧本出售");
                    break;
                //剧本征集
                case "2":
                    // Collection posts reuse the IP section. The author line is cleared explicitly
                    // so a recycled row cannot keep an author from a sale post.
                    holder.ipLayout.setVisibility(View.VISIBLE);
                    IpCollectBean ipCollectBean = (IpCollectBean) items.get(position).jsonInfoData;
                    holder.name.setText("[征集]" + ipCollectBean.TypeName);
                    holder.ipTheme.setText("题材：" + ipCollectBean.ThemeName);
                    holder.ipAuthor.setText("");
                    holder.content.setText(ipCollectBean.ContentWant);
                    if (DataUtil.timeDifference(ipCollectBean.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("剧本征集");
                    break;
                //人才招募(招聘)
                case "40":
                    // Pay that is null, empty or 面议 shows "￥ 面议". Otherwise PayType "0" formats
                    // the pay per day and "1" per month, both through AccountMatchUtil.getMoney.
                    // Any other PayType sets no salary text in this case.
                    holder.performerLayout.setVisibility(View.VISIBLE);
                    RecruitBean recruitBean = (RecruitBean) items.get(position).jsonInfoData;
                    holder.name.setText("[招募]" + recruitBean.Name);
                    holder.performerLocation.setText(AccountMatchUtil.matchArea(recruitBean.AreaName));
                    holder.performerTime.setText(recruitBean.ExperienceName);
                    if (recruitBean.PayMoney == null || recruitBean.PayMoney.equals("") ||
                            recruitBean.PayMoney.equals("面议")) {
                        holder.performerSalary.setText("￥ 面议");
                    } else {
                        if (recruitBean.PayType != null && recruitBean.PayType.equals("0")) {
                            holder.performerSalary.setText("￥"
                                    + AccountMatchUtil.getMoney(recruitBean.PayMoney) + "元/天");
                        } else if (recruitBean.PayType != null && recruitBean.PayType.equals("1")) {
                            holder.performerSalary.setText("￥"
                                    + AccountMatchUtil.getMoney(recruitBean.PayMoney) + "元/月");
                        }
                    }
                    holder.content.setText(recruitBean.Depict);
                    if (DataUtil.timeDifference(recruitBean.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("人才招募");
                    break;
                //人才求职
                case "41":
                    // The job-seeker title uses the item's own myName, not a bean field. A salary
                    // is shown only when PayType is "0" or "1" and PayMoney is non-null, non-empty
                    // and not 面议; every other combination, including an unknown PayType, falls
                    // through to "￥ 面议".
                    holder.performerLayout.setVisibility(View.VISIBLE);
                    JobFindBean jobFindBean = (JobFindBean) items.get(position).jsonInfoData;
                    holder.name.setText("[求职]" + items.get(position).myName);
                    holder.performerLocation.setText(AccountMatchUtil.matchArea(jobFindBean.AreaName));
                    holder.performerTime.setText(jobFindBean.ExperienceName);
                    if (jobFindBean.PayType != null && jobFindBean.PayType.equals("0") &&
                            jobFindBean.PayMoney != null && !jobFindBean.PayMoney.equals("面议") &&
                            !jobFindBean.PayMoney.equals("")) {
                        holder.performerSalary.setText("￥" + AccountMatchUtil.getMoney(jobFindBean.PayMoney) + "元/天");
                    } else if (jobFindBean.PayType != null && jobFindBean.PayType.equals("1") &&
                            jobFindBean.PayMoney != null && !jobFindBean.PayMoney.equals("面议") &&
                            !jobFindBean.PayMoney.equals("")) {
                        holder.performerSalary.setText("￥" + AccountMatchUtil.getMoney(jobFindBean.PayMoney) + "元/月");
                    } else {
                        holder.performerSalary.setText("￥ 面议");
                    }
                    holder.content.setText(jobFindBean.Advantage);
                    holder.expiredIcon.setVisibility(View.GONE);
                    holder.label.setText("人才求职");
                    break;
                //其他提供
                case "42":
                    // Offers fill the "other" section; the location goes through
                    // AccountMatchUtil.matchArea, as it does in every case that shows an area.
                    holder.otherLayout.setVisibility(View.VISIBLE);
                    OtherBean otherBean = (OtherBean) items.get(position).jsonInfoData;
                    holder.name.setText("[提供]" + otherBean.Name);
                    holder.otherLocation.setText(AccountMatchUtil.matchArea(otherBean.AreaName));
                    holder.content.setText(otherBean.Depict);
                    if (DataUtil.timeDifference(otherBean.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("其他提供");
                    break;
                //道具出租
                case "43":

                    // The cast and the filling of fields share one try. On ClassCastException an
                    // empty AreaBean takes the bean's place, so the expiry test below still has an
                    // object to read.
                    holder.propLayout.setVisibility(View.VISIBLE);
                    AreaBean areaBean;
                    try {
                        areaBean = (AreaBean) items.get(position).jsonInfoData;

                        holder.name.setText("[出租]" + areaBean.Name);
                        holder.propLocation.setText(AccountMatchUtil.matchArea(areaBean.AreaName));

                        if (areaBean.price == null || areaBean.price.equals("面议") ||
                                areaBean.price.equals("")) {
                            holder.propSalary.setText("面议");
                        } else {
                            holder.propSalary.setText("￥" + AccountMatchUtil.getMoney(areaBean.price) + "元/天");
                        }
                        holder.content.setText(areaBean.Depict);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        areaBean = new AreaBean();
                    }

                    // This test sits outside the try so it runs for both the real bean and the
                    // empty fallback.
                    if (DataUtil.timeDifference(areaBean.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("道具出租");
                    break;
                //道具求租
                case "44":
                    // Prop-wanted posts share the prop section with case 43 and read the same
                    // AreaBean fields: Name, AreaName, price, Depict and EndTime.
                    holder.propLayout.setVisibility(View.VISIBLE);
                    AreaBean areaBean2 = (AreaBean) items.get(position).jsonInfoData;
                    holder.name.setText("[求租]" + areaBean2.Name);
                    holder.propLocation.setText(AccountMatchUtil.matchArea(areaBean2.AreaName));
                    if (areaBean2.price == null || areaBean2.price.equals("面议") ||
                            areaBean2.price.equals("")) {
                        holder.propSalary.setText("面议");
                    } else {
                        holder.propSalary.setText(AccountMatchUtil.getMoney(areaBean2.price) + "元/天");
                    }
                    holder.content.setText(areaBean2.Depict);
                    if (DataUtil.timeDifference(areaBean2.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("道具求租");
                    break;
                //场地出租
                case "45":
                    // Venue posts fill the area section. A missing, empty or 面议 price shows "￥面议";
                    // any other price is formatted per day.
                    holder.areaLayout.setVisibility(View.VISIBLE);
                    AreaBean areaBean3 = (AreaBean) items.get(position).jsonInfoData;
                    holder.name.setText("[出租]" + areaBean3.Name);
                    holder.areaLocation.setText(AccountMatchUtil.matchArea(areaBean3.AreaName));
                    if (areaBean3.price == null || areaBean3.price.equals("") ||
                            areaBean3.price.equals("面议")) {
                        holder.areaSalary.setText("￥面议");
                    } else {
                        holder.areaSalary.setText("￥" + AccountMatchUtil.getMoney(areaBean3.price) + "元/天");
                    }
                    holder.content.setText(areaBean3.Depict);
                    if (DataUtil.timeDifference(areaBean3.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("场地出租");
                    break;
                //场地求租
                case "46":
                    // This case matches case 45 except for the title prefix and the label text.
                    holder.areaLayout.setVisibility(View.VISIBLE);
                    AreaBean areaBean4 = (AreaBean) items.get(position).jsonInfoData;
                    holder.name.setText("[求租]" + areaBean4.Name);
                    holder.areaLocation.setText(AccountMatchUtil.matchArea(areaBean4.AreaName));
                    if (areaBean4.price == null || areaBean4.price.equals("") ||
                            areaBean4.price.equals("面议")) {
                        holder.areaSalary.setText("￥面议");
                    } else {
                        holder.areaSalary.setText("￥" + AccountMatchUtil.getMoney(areaBean4.price) + "元/天");
                    }
                    holder.content.setText(areaBean4.Depict);
                    if (DataUtil.timeDifference(areaBean4.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("场地求租");
                    break;
                //其他需求
                case "47":
                    // Demand posts share the "other" section with case 42 and differ only in the
                    // title prefix and the label.
                    holder.otherLayout.setVisibility(View.VISIBLE);
                    OtherBean otherBean1 = (OtherBean) items.get(position).jsonInfoData;
                    holder.name.setText("[需求]" + otherBean1.Name);
                    holder.otherLocation.setText(AccountMatchUtil.matchArea(otherBean1.AreaName));
                    holder.content.setText(otherBean1.Depict);
                    if (DataUtil.timeDifference(otherBean1.EndTime).equals("已到期")) {
                        holder.expiredIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.expiredIcon.setVisibility(View.GONE);
                    }
                    holder.label.setText("其他需求");
                    break;
                //个人动态
                case "48":
                    // Personal updates build their header from the item's publishIdentityname and
                    // trimmed punit. A null punit throws NullPointerException, which is caught
                    // locally, so the content step below still runs.
                    try {
                        holder.movementLayout.setVisibility(View.VISIBLE);
                        holder.name.setText("[动态]" + items.get(position).myName);
                        holder.movementProfession.setText(items.get(position).publishIdentityname + " | " +
                                items.get(position).punit.trim());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The body comes from a MovementBean; if jsonInfoData has another type,
                        // the exception is caught and the content view keeps its previous text.
                        MovementBean movementBean = (MovementBean) items.get(position).jsonInfoData;
                        holder.content.setText("" + movementBean.content);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    holder.expiredIcon.setVisibility(View.GONE);
                    holder.label.setText("个人动态");
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Builds a FindBean that carries only mob and passes it as "personInfo" to
        // PersonHomePageActivity. The activity is started only when mob is non-empty; otherwise
        // the tap does nothing.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PersonHomePageActivity.class);
                FindBean findBean = new FindBean();
                findBean.mob = items.get(position).mob;
                intent.putExtra("personInfo", findBean);
                if (items.get(position).mob != null && !items.get(position).mob.equals("")) {
                    context.startActivity(intent);
                }
            }
        });
        // The share image is the remote avatar when headPhoto is set, and the bundled placeholder
        // otherwise, matching the choice made for the avatar view above.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMImage image;
                if (items.get(position).headPhoto != null && !items.get(position).headPhoto.equals("")) {
                    image = new UMImage(context, "http://app.marketplace.example" + items.get(position).headPhoto);//网络图片
                } else {
                    image = new UMImage(context, R.mipmap.no_picture);
                }
                // Title and text are read from the holder when the icon is tapped, so they are the
                // strings this row currently displays, including any type prefix. The share
                // address ends with the item's infoid. moreClickListener must be non-null by then.
                moreClickListener.onClick(holder.name.getText().toString(), holder.content.getText().toString(),
                        "http://app.marketplace.example/Share/Share_Info?id=" + items.get(position).infoid, image);
            }
        });
        return convertView;
    }

    /**
     * Hides the seven feature sections. The photo row and the expired badge are not touched here
     * because getView sets them itself.
     */
    private void resetVisibility(ViewHolder holder) {
        holder.projectLayout.setVisibility(View.GONE);
        holder.ipLayout.setVisibility(View.GONE);
        holder.performerLayout.setVisibility(View.GONE);
        holder.propLayout.setVisibility(View.GONE);
        holder.areaLayout.setVisibility(View.GONE);
        holder.otherLayout.setVisibility(View.GONE);
        holder.movementLayout.setVisibility(View.GONE);
    }

    /**
     * Holds one row's parsed image array and the index of the tapped thumbnail, and opens the
     * full-screen viewer with them.
     */
    private class PhotoOnClickListener implements View.OnClickListener {

        private ImageView imageView;
        private JSONArray photoArray;
        private int position;

        public PhotoOnClickListener(ImageView imageView, JSONArray photoArray, int position) {
            this.imageView = imageView;
            this.photoArray = photoArray;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Copies every entry of the array, not only the three shown. A JSONException partway
            // through is caught, the list keeps the entries read so far, and the viewer still
            // opens.
            List<String> list = new ArrayList<>();
            try {
                for (int i = 0; i < photoArray.length(); i++) {
                    list.add(photoArray.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context, ViewPagerActivity.class);
            // The viewer receives the path list, the starting index under "photoItem", and string
            // flags that turn off deleting and turn on saving.
            intent.putStringArrayListExtra("photoPathList", (ArrayList<String>) list);
            intent.putExtra("photoItem", position);
            intent.putExtra("type", "1");//图片来源：网络
            intent.putExtra("delete", "not");//是否支持删除
            intent.putExtra("save", "save");
            context.startActivity(intent);
        }
    }

    /**
     * Caches each row's child views so a recycled row avoids repeated lookups. The fields are
     * grouped by the feature section they belong to, and each section is shown by the switch cases
     * named in its comment.
     */
    static class ViewHolder {
        PhotoView headImage;
        /**
         * Holds a bracketed type prefix followed by the post title or poster name; the share
         * callback reuses this text as its title.
         */
        TextView name;
        ImageView expiredIcon;//已过期提示

        LinearLayout projectLayout;//项目
        TextView projectMoney;
        TextView projectDate;

        LinearLayout ipLayout;//ip
        TextView ipTheme;
        TextView ipAuthor;

        LinearLayout performerLayout;//人才招募 人才求职
        TextView performerLocation;
        TextView performerTime;
        TextView performerSalary;

        LinearLayout propLayout;//道具出租 道具求租
        TextView propLocation;
        TextView propSalary;

        LinearLayout areaLayout;//场地出租 场地求租
        TextView areaLocation;
        TextView areaSalary;

        LinearLayout otherLayout;//其他提供 其他需求
        TextView otherLocation;

        LinearLayout movementLayout;//个人动态
        TextView movementProfession;

        /**
         * Shared by every feature type: the body text, the photo row with its three thumbnails,
         * and, below, the label and read count.
         */
        TextView content;
        LinearLayout photoLayout;
        ImageView photo1;
        ImageView photo2;
        ImageView photo3;

        TextView label;//标识 项目/IP
        TextView readCount;//阅读量

        ImageView moreIcon;//更多（分享）
    }

    /**
     * Receives the share data for one row: the title from the name view, the text from the content
     * view, the share address built from infoid, and the chosen image.
     */
    public interface OnMoreClickListener {
        void onClick(String title, String contentText, String URI, UMImage image);
    }

    /**
     * Stays null until setOnMoreClickListener is called, and a more icon tap calls it directly.
     */
    private OnMoreClickListener moreClickListener;

    /**
     * Replaces any earlier listener. Rows already on screen use the new one too, because their
     * handlers read this field when tapped.
     */
    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }
}
