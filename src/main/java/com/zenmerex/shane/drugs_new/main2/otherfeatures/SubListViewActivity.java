/*
 * Region list screen. It reads the "ListName" extra, and for any of 22 recognised region names it
 * hands the empty adapter and the list view to HealthDataFetcher.populateHospitalList to fill. For
 * a null or unrecognised name the list is left empty.
 */
package com.zenmerex.shane.drugs_new.main2.otherfeatures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;

import app.ads.HealthDataFetcher;

public class SubListViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_list_view);
		ListView listView = findViewById(R.id.SubListView);
		// The adapter is created empty and never set on listView in this file;
		// populateHospitalList receives both.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		Intent intent = this.getIntent();
		String listName = intent.getStringExtra("ListName");
		// The guard is needed because a switch on a null String throws a NullPointerException.
		if(listName != null)
		switch (listName)
		{
			case "Keelung":
			case "Taipei":
			case "NewTaipei":
			case "Taoyuan":
			case "Hsinchu_County":
			case "Hsinchu_City":
			case "Miaoli":
			case "Yilan":
			case "Lianjiang":
			case "Taichung":
			case "Changhua":
			case "Yunlin":
			case "Nantou":
			case "Chiayi_County":
			case "Chiayi_City":
			case "Tainan":
			case "Kaohsiung":
			case "Pingtung":
			case "Penghu":
			case "Kinmen":
			case "Taitung":
			case "Hualien":
				new HealthDataFetcher().populateHospitalList(this, listName, arrayAdapter, listView);
				break;

			// Unrecognised names do nothing, so the screen shows an empty list.
			default:
				break;
		}
	}
}
