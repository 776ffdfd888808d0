/*
 * Hosts two fragments in a ViewPager with a tab strip and keeps two radio buttons and the title
 * text in step with the shown page. The intent extra flag_CallRecordsActivity ("0" or "1") picks
 * the start page, and CallRecordsActivityTitle sets the first title. findView builds the fragment
 * and title lists and sets the adapter. setListen then wires page changes, button clicks, search,
 * back and a title tap that scrolls the visible page's list.
 */
package com.example.policesystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CallRecordsActivity extends FragmentActivity {
	private ImageView img_search;
	private ImageView img_back;
	private RadioButton rb_call_record;
	private RadioButton rb_hight_areas;
	private PagerTabStrip pagerTabStrip;
	private TextView tv_title;
	private ViewPager m_vp;
	
	//Fragment对象
	private ArrayList<Fragment> fragmentList;
	//标题
	ArrayList<String> titleList=new ArrayList<>();
	/**
	 * findView must run before setListen because setListen attaches listeners to the views
	 * findView looks up; init and setAdapter are empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_records_activity);
		
		init();
		findView();
		setListen();
		setAdapter();
	}
	private void init() {
	}
	private void findView() {
		rb_hight_areas = (RadioButton) findViewById(R.id.rb_hight_areas);
		rb_call_record = (RadioButton) findViewById(R.id.rb_call_record);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		m_vp = (ViewPager) findViewById(R.id.viewpager_main);
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(android.R.color.holo_green_dark));
		pagerTabStrip.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
		
		FragmentRecords2 fragmentRecords2=new FragmentRecords2();
		FragmentHighAreas fragmentHighAreas=new FragmentHighAreas();
		
		// The order of this list fixes the page indexes: 0 is the call records and 1 the high
		// areas. The radio buttons and titleList use the same indexes.
		fragmentList=new ArrayList<Fragment>();
		
		fragmentList.add(fragmentRecords2);
		fragmentList.add(fragmentHighAreas);
		
		titleList.add("拨打记录 ");
		titleList.add("高发地区");
		
		// The adapter reads fragmentList and titleList, so both are filled before it is set.
		m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		
		
		// The page listener is only added later in setListen, so this first page change never
		// reaches onPageSelected and the button is checked here by hand. A flag other than "0" or
		// "1" leaves page 0 shown with no button checked.
		if(getIntent().getStringExtra("flag_CallRecordsActivity").equals("0")){
			m_vp.setCurrentItem(0);
			rb_call_record.setChecked(true);
		}else if (getIntent().getStringExtra("flag_CallRecordsActivity").equals("1")) {
			m_vp.setCurrentItem(1);
			rb_hight_areas.setChecked(true);
		}
		// The caller's title stays until the first page change replaces it with a fixed page name.
		tv_title.setText(getIntent().getStringExtra("CallRecordsActivityTitle"));
	}
	private void setListen() {
		// Swiping updates the buttons and title here, while tapping a button moves the pager,
		// whose listener then updates the title.
		m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if(arg0==0){
					rb_call_record.setChecked(true);
					tv_title.setText("拨打记录");
				}else if(arg0==1){
					rb_hight_areas.setChecked(true);
					tv_title.setText("高发地区");
				}
				
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		rb_call_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_vp.setCurrentItem(0);
			}
		});
		rb_hight_areas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				m_vp.setCurrentItem(1);
			}
		});
		
		img_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the search screen with searchType "FragmentRecords" whichever page is
				// shown.
				Intent intent=new Intent(CallRecordsActivity.this, SearchData.class);
				intent.putExtra("searchType", "FragmentRecords");
				startActivity(intent);
			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the title moves the visible page's list to position 1 through static
				// list fields on each fragment class.
				if (m_vp.getCurrentItem()==0) {
					FragmentRecords2.lv_records.setSelection(1);
				}else {
					FragmentHighAreas.lv_high_areas.setSelection(1);
				}
			}
		});
	}
	@Override
	public void onStart(){
		super.onStart();
		
	};
	private void setAdapter() {
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	};
	
	@Override
	public void onPause(){
		super.onPause();
	};

	@Override
	public void onResume(){
		super.onResume();
	};

	@Override
	public void onStop(){
		super.onStop();
	};
	
	/**
	 * Serves the same fragment objects from fragmentList by position, and getPageTitle uses that
	 * index into titleList.
	 */
	public  class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

	}
}
