/*
 * Holds the basic resume profile as public fields with getters and setters. It is filled by
 * updateContentByJson or built empty and copied field by field through copyOf. It draws no row and
 * has layout id 0. isBlank tests only origin, birth date and political status.
 */
package com.taldatix.shixi.Item;

import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

public class MyResumeBaseInfoItem extends BaseItem
{
	// 属性
	public int politicsStatus; // 政治面貌
	public String postcode; // 邮编
	public String phone; // 电话
	public String name; // 姓名
	public int sex; // 性别
	public int userId; // 用户ID
	public String origin; // 生源地
	public boolean nameChangeable; // 姓名是否允许修改
	public int resumeId; // 简历ID
	public String email;
	public String birthDate; // 出生日期
	public String faceLargeUrl; // 头像

	public MyResumeBaseInfoItem()
	{

	}

	public MyResumeBaseInfoItem(JSONObject json)
	{
		super(json);
	}

	/**
	 * Returns null for null input. Otherwise it uses the no-argument constructor, so no JSON is
	 * parsed, and copies each of the twelve fields through its setter. The strings are passed by
	 * reference, which is harmless since Java strings are immutable.
	 */
	public static MyResumeBaseInfoItem copyOf(MyResumeBaseInfoItem info)
	{
		if (info == null)
			return null;

		MyResumeBaseInfoItem newInfo = new MyResumeBaseInfoItem();

		newInfo.setResumeId(info.getResumeId());
		newInfo.setBirthDate(info.getBirthDate());
		newInfo.setFaceLargeUrl(info.getFaceLargeUrl());
		newInfo.setEmail(info.getEmail());
		newInfo.setName(info.getName());
		newInfo.setNameChangeable(info.isNameChangeable());
		newInfo.setOrigin(info.getOrigin());
		newInfo.setPhone(info.getPhone());
		newInfo.setPostcode(info.getPostcode());
		newInfo.setPoliticsStatus(info.getPoliticsStatus());
		newInfo.setSex(info.getSex());
		newInfo.setUserId(info.getUserId());

		return newInfo;
	}

	public String getBirthDate()
	{
		return birthDate;
	}

	public void setResumeId(int resumeId)
	{
		this.resumeId = resumeId;
	}

	public void setBirthDate(String birthDate)
	{
		this.birthDate = birthDate;
	}

	public void setNameChangeable(boolean nameChangeable)
	{
		this.nameChangeable = nameChangeable;
	}

	public String getEmail()
	{
		return email;
	}

	public void setPoliticsStatus(int politicsStatus)
	{
		this.politicsStatus = politicsStatus;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	@Override
	public void bindView(View convertView)
	{
	}

	public int getResumeId()
	{
		return resumeId;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isNameChangeable()
	{
		return nameChangeable;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	public String getName()
	{
		return name;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getOrigin()
	{
		return origin;
	}

	public void setPostcode(String postcode)
	{
		this.postcode = postcode;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setFaceLargeUrl(String faceLargeUrl)
	{
		this.faceLargeUrl = faceLargeUrl;
	}

	public int getPoliticsStatus()
	{
		return politicsStatus;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public int getSex()
	{
		return sex;
	}

	public int getUserId()
	{
		return userId;
	}

	public String getFaceLargeUrl()
	{
		return faceLargeUrl;
	}

	@Override
	public int getLayoutId()
	{
		return 0;
	}

	/**
	 * True only when origin and birthDate are both null or empty and politicsStatus is 0. Name,
	 * phone, email and the other fields do not affect the result.
	 */
	public boolean isBlank()
	{
		return TextUtils.isEmpty(origin) && TextUtils.isEmpty(birthDate) 
				&& politicsStatus == 0;
	}
	
	@Override
	public void updateContentByJson(JSONObject json)
	{
		// Runs before the null check, so the parent sees a null json too.
		super.updateContentByJson(json);

		if (json == null)
			return;

		// Keys mix snake case and camel case; the server names are used as they stand. Missing
		// strings become "", and missing numbers and flags become 0 or false.
		birthDate = getStringValueByKeyForJSON(json, "birth_date", "");
		faceLargeUrl = getStringValueByKeyForJSON(json, "faceLargeFullUrl", "");
		email = getStringValueByKeyForJSON(json, "email", "");
		// "id" is stored as resumeId, while the user id comes from the separate "user_id" key.
		resumeId = getIntValueByKeyForJSON(json, "id", 0);
		nameChangeable = getBooleanValueByKeyForJSON(json, "isNameCanChange", false); 
		name = getStringValueByKeyForJSON(json, "name", "");
		origin = getStringValueByKeyForJSON(json, "origin", "");
		phone = getStringValueByKeyForJSON(json, "phone", "");
		politicsStatus = getIntValueByKeyForJSON(json, "politics_status", 0);
		postcode = getStringValueByKeyForJSON(json, "postcode", "");
		sex = getIntValueByKeyForJSON(json, "sex", 0);
		userId = getIntValueByKeyForJSON(json, "user_id", 0);
	}
}
