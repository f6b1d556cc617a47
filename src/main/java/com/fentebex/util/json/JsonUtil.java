/*
 * Converts between JSON and the app's beans using Gson and org.json. formatFindList is the main
 * part: each FindBean's jsonInfoData is parsed again into a concrete bean type chosen by its
 * supplyDemandFeatureId. Entries whose JSON does not fit are removed from the list in place.
 */
package com.fentebex.util.json;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.fentebex.bean.find.AreaBean;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.FindProjectBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.bean.find.JobFindBean;
import com.fentebex.bean.find.MovementBean;
import com.fentebex.bean.find.OtherBean;
import com.fentebex.bean.find.RecruitBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil {
	/**
	 * 转换成json
	 */
	public static <T> String convertToJson(T bean) {
		// A new Gson instance is built on every call, with default settings.
		Gson gson = new Gson();
		return gson.toJson(bean);
	}

	/**
	 * 将json数组转换成List<PhotoInfo>
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<PhotoInfo> jsonArrayToList(String jsonString) {
		// Invalid JSON is printed and gives an empty list. A failure part-way through keeps the
		// elements read before it. For example, ["a.jpg","b.jpg"] gives two PhotoInfo objects
		// whose paths are those strings.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setPhotoPath(jsonArray.get(i).toString());
					list.add(photoInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 获取供求列表时该富文本格式化 
	 * @param beanList
	 */
	public static void formatFindList(List<FindBean> beanList) {
		// The list is changed in place and must allow removal. Ids that are not listed leave
		// jsonInfoData as it was.
		for (int i = 0; i < beanList.size(); i++) {
			try{
			switch (beanList.get(i).supplyDemandFeatureId) {
			case "1":
				// The current value is turned into its string form, and that string is parsed as
				// JSON into the target class.
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(),
						FindProjectBean.class);// 项目投资
				break;
			case "2":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(),
						IpCollectBean.class);// 购买IP
				break;
			case "39":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), IpSellBean.class);// 卖IP
				break;
			case "40":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), RecruitBean.class);// 人才招聘
				break;
			case "41":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), JobFindBean.class);// 人才申请
				break;
			case "42":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), OtherBean.class);
				break;
			// Ids "43" to "46" all parse to AreaBean, and "42" and "47" both parse to OtherBean.
			case "43":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), AreaBean.class);
				break;
			case "44":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), AreaBean.class);
				break;
			case "45":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), AreaBean.class);
				break;
			case "46":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), AreaBean.class);
				break;
			case "47":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), OtherBean.class);// 其他
				break;
			case "48":
				beanList.get(i).jsonInfoData = new Gson().fromJson(beanList
						.get(i).jsonInfoData.toString(), MovementBean.class);// 活动
				break;
			}
			}catch(JsonSyntaxException e){
				//json格式错误时，删除该bean
				e.printStackTrace();
				// After removal the next element moves into index i, so i-- makes the loop visit
				// it. For example, in a list of 3 where index 1 fails, i becomes 0, then 1, which
				// now holds the former third element.
				beanList.remove(i);
				i--;
			}
		}
	}
}
