/*
 * Hosts a four-tab search screen whose ViewPager pages hold evaluation reports, crowd-test goods,
 * posts and users, with the starting page and input hint chosen by the intent's "flag" (1 to 4).
 * initUI, initFragment and bindEvent must run in that order, because bindEvent builds the tabs and
 * adapter from the lists that initFragment fills. Pressing the keyboard's search action broadcasts
 * the trimmed keyword with the action com.fensarel.pet.refresh, so any receiver for that action
 * can reload. tv_search and the back key both close the screen.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.DDFragmentAdapter;
import com.fensarel.pet.fragment.CePingFragment;
import com.fensarel.pet.fragment.SearchDongtaiFragment;
import com.fensarel.pet.fragment.SearchUserFragment;
import com.fensarel.pet.utils.KeyBordUtils;
import com.fensarel.pet.utils.StringUtils;

import java.util.ArrayList;

/**
 * 搜索界面，根据不同的flag
 * 1：搜索测评报告，2：搜索商品，3：搜索动态，4：搜索用户，加载不同的界面,并显示不同的提示
 */
public class SearchUI extends BaseUI implements View.OnClickListener{
	/**
	 * Flag values 1 to 4 map to pages 0 to 3; any other value selects no page explicitly and sets
	 * no hint.
	 */
	private int flag=1;//默认情况下，搜素测试报告
	private TabLayout search_tab_layout;
	private ViewPager vp_search;
	private EditText et_search;
	private TextView tv_search;

	/**
	 * The order must match titleList and the page indexes used in bindEvent and onPageSelected.
	 */
	private ArrayList<Fragment> fragmentArrayList;//搜索测评报告，搜素商品，搜索用户，搜索动态
	private FragmentManager fragmentManager;
	private ArrayList<String> titleList;//标题名字
    private String keyWord="";
	@Override
	protected void onCreate(Bundle base) {
		super.onCreate(base);
		setContentView(R.layout.serach_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
		initUI();
		initFragment();
		bindEvent();
	}

	private void initFragment(){
		// tv_search's click listener is set here, so this must run after initUI has found the
		// view.
		tv_search.setOnClickListener(this);
		fragmentArrayList=new ArrayList<>();
		// The two CePingFragment instances differ only in their argument: 0 for the report page
		// and 1 for the goods page.
		fragmentArrayList.add(CePingFragment.newInstance(0));
		fragmentArrayList.add(CePingFragment.newInstance(1));
		fragmentArrayList.add(SearchDongtaiFragment.newInstance());
		fragmentArrayList.add(SearchUserFragment.newInstance());
		fragmentManager=getSupportFragmentManager();
		//标题
		titleList = new ArrayList<>();
		titleList.add("测评报告");
		titleList.add("众测商品");
		titleList.add("动态");
		titleList.add("用户");
	}

	@Override
	protected void initUI() {
		flag=getIntent().getIntExtra("flag", 1);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		search_tab_layout = (TabLayout) findViewById(R.id.search_tab_layout);
		vp_search = (ViewPager) findViewById(R.id.vp_search);
		et_search.setOnEditorActionListener(actionListener);
	}
	//监听回车键的结果
	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is handled, yet true is returned for every action, so the
			// editor consumes all of them.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// 搜索
				keyWord=et_search.getText().toString().trim();
				// Blank input sends nothing. Otherwise the keyword is broadcast, the keyboard is
				// closed and the cursor stays visible for the next edit.
				if(!StringUtils.isEmpty(keyWord)){//如果内容不为空，则会征用广播
					//做广播，通知刷新
					Intent intent=new Intent("com.fensarel.pet.refresh");
					intent.putExtra("keyWord",keyWord);
					SearchUI.this.sendBroadcast(intent);//刷新fragment
					KeyBordUtils.closeKeybord(et_search,SearchUI.this);
					et_search.setCursorVisible(true);//再次点击
				}
			}
			return true;
		}
	};
	@Override
	protected void bindEvent() {
		//创建tablayout
		search_tab_layout.addTab(search_tab_layout.newTab().setText(titleList.get(0)));
		search_tab_layout.addTab(search_tab_layout.newTab().setText(titleList.get(1)));
		search_tab_layout.addTab(search_tab_layout.newTab().setText(titleList.get(2)));
		search_tab_layout.addTab(search_tab_layout.newTab().setText(titleList.get(3)));
		//创建adapter
		DDFragmentAdapter mAdapter = new DDFragmentAdapter(fragmentManager, fragmentArrayList, titleList);
		vp_search.setAdapter(mAdapter);//为viewpager绑定适配器
		search_tab_layout.setupWithViewPager(vp_search);//将viewpager和tabalyout联系起来
		// For example, flag 3 sets the posts hint and selects page 2.
		if(flag==1){
			et_search.setHint("请输入测评报告");
			vp_search.setCurrentItem(0);//设置当前界面
		}else if(flag==2){
			et_search.setHint("请输入众测商品");
			vp_search.setCurrentItem(1);//设置当前界面
		}else if(flag==3){
			et_search.setHint("请输入动态");
			vp_search.setCurrentItem(2);//设置当前界面
		}else if(flag==4){
			et_search.setHint("请输入用户");
			vp_search.setCurrentItem(3);//设置当前界面
		}
		vp_search.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the hint matched to whichever page the user swipes or taps to.
				switch(position){
				case 0:
				    et_search.setHint("请输入测评报告");
					break;
				case 1:
				    et_search.setHint("请输入众测商品");
					break;
				case 2:
				    et_search.setHint("请输入动态");
					break;
				case 3:
				    et_search.setHint("请输入用户");
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_search:
			// tv_search acts as the close control, finishing the screen with the slide-out
			// animation.
			finish();
			overridePendingTransition(0,R.anim.out_from_right);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key follows the same path as tv_search, so both close the screen
			// the same way.
			tv_search.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
