/*
 * Reuses the add-address screen for editing. After the parent builds the views and spinners, it
 * fills them from the intent extras and keeps the address id for the update request. Setting
 * province and city before selecting the province lets the parent's province listener rebuild the
 * city list and reselect the passed city.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.os.Bundle;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.Net;

/**
 * 编辑收货地址：同新增页面，先填入上页传来的地址（id, name, phone, defaultstate, address, province, city, county），
 * 保存时发 newupdateUserAddress_url。
 */
public class ChangeProfileActivity extends AddProfileActivity {
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		province = i.getStringExtra("province");
		city = i.getStringExtra("city");
		String county = i.getStringExtra("county");
		// Prefixing "" turns a missing extra into the text "null" instead of a null reference, so
		// startsWith below cannot fail on a null address.
		String address = "" + i.getStringExtra("address");
		// address 是整条地址（省市区县 + 详细地址），编辑框只放详细地址
		if (address.startsWith(province + city + county)) {
			// With province A, city B and county C, "ABC12 Road" becomes "12 Road". If the prefix
			// does not match, the whole string stays.
			address = address.substring((province + city + county).length());
		}
		name_et.setText(i.getStringExtra("name"));
		phone_et.setText(i.getStringExtra("phone"));
		county_et.setText(county);
		address_et.setText(address);
		mTogBtn.setChecked("1".equals(i.getStringExtra("defaultstate")));
		// Falls back to the first province when the passed one is not in the list.
		provinceSpinning.setSelection(Math.max(0, provinceList.indexOf(province)));
	}

	/** 修改成功：查看页（CheckShouHuoAddress）只在打开时加载，一并关闭，回到重新加载的地址列表 */
	@Override
	protected void saved() {
		AppManager.getAppManager().finishActivity(CheckShouHuoAddress.class);
		super.saved();
	}

	@Override
	protected int layout() {
		return R.layout.changeprofile_activity_layout;
	}

	@Override
	protected String request(String name, String phone, String county, String address, String defaultstate) throws Exception {
		// Same fields as the add request, plus aid, which identifies the address being changed.
		return Net.getJson(Constant.newupdateUserAddress_url, "sigen", Constant.sigen, "aid", id, "name", name,
				"phone", phone, "province", province, "city", city, "county", county, "address", address,
				"defaultstate", defaultstate);
	}
}
