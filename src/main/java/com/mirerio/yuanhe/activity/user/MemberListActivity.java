/*
 * Shows a member grid under a header whose back button closes the screen and whose arrow opens a
 * drop-down menu. In init, the menu is built from two layouts already in the page: a menu panel
 * and a translucent background behind it. They slide and fade in or out together, and touching the
 * background hides both. initmPopupWindowView builds the same menu as a full-screen PopupWindow
 * instead. Its "my community" item opens MainActivity with an integer extra "no" of 2. The
 * popupwindow field is shared between that method and its listeners and is set to null whenever
 * the popup is dismissed.
 */
package com.mirerio.yuanhe.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.main.MainActivity;

public class MemberListActivity extends Activity {
	private Button arrow_down;//点击箭头下拉选项
	private ImageView back;//后退按钮
	private PopupWindow popupwindow;//菜单框，跟header一样
	private GridView gridView;//成员的列表
	private ImageView myCommuntiy,onLineChat,communtiyTalk,communtiyList;//菜单框组件
	//我的社群菜单
	private LinearLayout   layout_common_menu_bg,layout_common_menu; 
	private TextView group_Chat_Name;
	private ImageView group_Chat_Name_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cylb);
		init();
	}
	private void init() {
		arrow_down = (Button)findViewById(R.id.cylb_head_down);
		back = (ImageView)findViewById(R.id.cylb_head_back);
		gridView = (GridView)findViewById(R.id.cylb_gridview);
		group_Chat_Name = (TextView)findViewById(R.id.cylb_qlmc);
		group_Chat_Name_right = (ImageView)findViewById(R.id.cylb_qlmc_arrow_right);
		/**
		 * 以下是不用PopUpWindow时菜单用到的组件
		 */
		myCommuntiy = (ImageView)findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView)findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView)findViewById(R.id.array_down_communtiy_talk);
		communtiyList = (ImageView)findViewById(R.id.array_down_communtiy_list);
		// The community-list icon is switched to its highlighted image to mark this screen as the
		// current entry in the menu.
		communtiyList.setImageResource(R.drawable.btn_sqlb_2);//改变图标（社群列表标黑）
		
		layout_common_menu = (LinearLayout) findViewById(R.id.layout_common_menu);
		layout_common_menu_bg = (LinearLayout) findViewById(R.id.layout_common_menu_bg);
		
		// Any touch on the background hides the menu. Returning false leaves the event unconsumed,
		// so the listener gets no further events of that gesture after the first.
		layout_common_menu_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Animation translateAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.translate_out);
				// Fill-after keeps the animation's last frame on screen once it ends, so the slide
				// and fade do not snap back.
				translateAnimation.setFillAfter(true);
				Animation alphaAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.fade_out);
				alphaAnimation.setFillAfter(true);
				layout_common_menu.startAnimation(translateAnimation);
				// Visibility is set right after the animation starts, so the state the arrow
				// checks changes at once, not when the animation finishes.
				layout_common_menu.setVisibility(View.GONE);
				layout_common_menu_bg.startAnimation(alphaAnimation);
				layout_common_menu_bg.setVisibility(View.GONE);
				return false;
			}
			
		});
		
		//点击箭头
		arrow_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 菜单透明图层
				 */
				if (layout_common_menu_bg.getVisibility() == View.GONE) {
					Animation translateAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.translate_in);
					translateAnimation.setFillAfter(true);
					Animation alphaAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.fade_in);
					alphaAnimation.setFillAfter(true);
					layout_common_menu.startAnimation(translateAnimation);
					layout_common_menu.setVisibility(View.VISIBLE);
					layout_common_menu_bg.startAnimation(alphaAnimation);
					layout_common_menu_bg.setVisibility(View.VISIBLE);
					
				} else {
					Animation translateAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.translate_out);
					translateAnimation.setFillAfter(true);
					Animation alphaAnimation = AnimationUtils.loadAnimation(MemberListActivity.this, R.anim.fade_out);
					alphaAnimation.setFillAfter(true);
					layout_common_menu.startAnimation(translateAnimation);
					layout_common_menu.setVisibility(View.GONE);
					layout_common_menu_bg.startAnimation(alphaAnimation);
					layout_common_menu_bg.setVisibility(View.GONE);
				}
			}
		});
		//点击后退按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberListActivity.this.finish();
			}
		});
		//在群聊名称与箭头上设置触发事件
		group_Chat_Name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(MemberListActivity.this, "TTTTTTT", 3000).show();
			}
		});
		group_Chat_Name_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(MemberListActivity.this, "IIIIIIIII", 3000).show();
			}
		});
	}
	/**
	 * 以下是使用PopUpWindow时用到的
	 */
public void initmPopupWindowView() {
    	
    	// 获取自定义布局文件的视图   
    	View customView = getLayoutInflater().inflate(R.layout.widget_menu, null,false);   
    	// 创建PopupWindow实例   
    	DisplayMetrics dm = new DisplayMetrics();
		// The popup is sized to the full display, so a touch anywhere outside the menu items lands
		// on customView and dismisses it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;  
    	popupwindow = new PopupWindow(customView, screenWidth, screenHeight); 
	    popupwindow.setAnimationStyle(R.style.AnimationFade);
    	
    	// 点击其他地方消失
    	customView.setOnTouchListener(new View.OnTouchListener() {   
    	        
    	    @Override
    	    public boolean onTouch(View v, MotionEvent event) {   
    	               
    	        // The check is needed because an item click may already have dismissed the popup
    	        // and cleared the field.
    	        if (popupwindow != null && popupwindow.isShowing()) {   
    	            popupwindow.dismiss();   
    	            popupwindow = null;   
    	        }   
    	               
    	        return false;   
    	    }   
    	});  
    	ImageView myCommuntiy = (ImageView)customView.findViewById(R.id.arrow_down_my_community);
    	ImageView onLineChat = (ImageView)customView.findViewById(R.id.arrown_down_online_chat);
    	ImageView communtiyTalk = (ImageView)customView.findViewById(R.id.array_down_communtiy_talk);
    	ImageView communtiyList = (ImageView)customView.findViewById(R.id.array_down_communtiy_list);
    	communtiyList.setImageResource(R.drawable.btn_sqlb_2);
    	myCommuntiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换活动
				Intent intent = new Intent();
				intent.setClass(MemberListActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				// The integer extra is read by MainActivity; this screen only sets it.
				bundle.putInt("no", 2);
				intent.putExtras(bundle);
				// The popup is dismissed and released before the next activity starts, so the next
				// call to initmPopupWindowView builds a fresh instance.
				popupwindow.dismiss(); 
				popupwindow = null; 
				startActivity(intent);
			}
		});
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.member_list, menu);
		return true;
	}

}
