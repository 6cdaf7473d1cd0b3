/*
 * Shows a speedometer screen: a dial whose pointer turns to the current GPS speed, galleries for
 * picking a speed limit, alert on/off buttons and a unit toggle. Speed broadcasts reach
 * mSpeedReceiver, which converts the Location speed to the active unit and posts it to myHandler.
 * The handler calls setSpeedPointer to animate from the last speed to the new one. Limit picks,
 * unit changes and alert changes are saved to MusicSharePre and then pushed to speedMonitorView.
 * onCreate must run init before refleshLayout, which lays the screen out per orientation and
 * measures dial and pointer sizes once per orientation through global layout listeners, caching
 * them in static fields.
 */
package com.philips.cl.carstudiov3.speed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.speed.adapter.LandspaceGalleryAdapter;
import com.philips.cl.carstudiov3.speed.adapter.PortGalleryAdapter;
import com.philips.cl.carstudiov3.speed.baseview.OnPortGalleryClickedListener;
import com.philips.cl.carstudiov3.speed.baseview.OnPortGalleryScrollListener;
import com.philips.cl.carstudiov3.speed.baseview.PortGalleryView;
import com.philips.cl.carstudiov3.speed.baseview.SpeedGallery;
import com.philips.cl.carstudiov3.speed.baseview.SpeedLimitView;
import com.philips.cl.carstudiov3.speed.baseview.SpeedMonitorView;

public class SpeedMainActivity extends CaradioActivity implements AdapterView.OnItemSelectedListener, OnPortGalleryScrollListener
{
	/**
	 * Gallery labels for the MPH unit, 14 steps of 10, so a saved limit maps to index limit / 10
	 * (60 mph gives index 6, label "60").
	 */
	private static final String[] limitSpeedMPHStrs = {"0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130"};
	/**
	 * Gallery labels for the km/h unit, 14 steps of 20, so a saved limit maps to index limit / 20
	 * (100 km/h gives index 5, label "100").
	 */
	private static final String[] limitSpeedKMStrs = {"0", "20", "40", "60", "80", "100", "120", "140", "160", "180", "200", "220", "240", "260"};
	/**
	 * Set once the dial size has been measured in that orientation; while false, refleshLayout
	 * attaches speedBgListener instead of reusing the cached size. onCreate clears all four flags,
	 * so each new activity instance measures again.
	 */
	private static boolean portFirst = false;
	private static boolean landFirst = false;
	private static boolean pointerPortFirst = false;
	private static boolean pointerLandFirst = false;
	/**
	 * Cached min(width, height) of speed_bg per orientation, filled by speedBgListener and passed
	 * to freshSpeedView on later layouts.
	 */
	private static int port_speed_bg_size = 0;
	private static int land_speed_bg_size = 0;
	/**
	 * Cached pointer image size per orientation, whose halves give the pivot of every pointer
	 * RotateAnimation.
	 */
	private static int port_pointer_width = 0;
	private static int port_pointer_height = 0;
	private static int land_pointer_width = 0;
	private static int land_pointer_height = 0;
	private RelativeLayout root;
	private View head_view;
	private View bottom_view;
	
	private RelativeLayout speedViewLayout = null;
	private RelativeLayout speedTypeView = null;
	private RelativeLayout alertInfoView = null;
	private RelativeLayout speed_alert_view = null;
	private LinearLayout speed_alert_view2 = null;
	
	private ImageView speed_bg = null;
	private ImageView speed_bg_center = null;
	private ImageView speedTypeImg = null;
	private ImageView speed_bg_kedu = null;
	private SpeedLimitView speedLimitText = null;
	private ImageView speed_pointer = null;
	
	private Button speed_alert_on = null;
	private Button speed_alert_off = null;
	private TextView speed_alert_title = null;
	
	/** 定义速度限值轮播图 */
	private SpeedGallery speedLimitGallery = null;
	private PortGalleryView speedLimitPortGallery = null;
	LandspaceGalleryAdapter landAdapter = null;
	PortGalleryAdapter portAdapter = null;
	Animation speedPointerAnimation = null;
	/**
	 * Message codes for myHandler: SHOW_SPEED carries the new speed in arg1, and CLOSE_SPEED_ALERT
	 * has no payload.
	 */
	private static final int SHOW_SPEED = 1;	// 定义消息的终端
	private static final int CLOSE_SPEED_ALERT = 2;	// 定义消息的终端
	/**
	 * Broadcast actions handled by mSpeedReceiver; SPEED_INFO must carry a Location under the
	 * "location" extra.
	 */
	public static final String SPEED_INFO = "com.quanevio.speed";
	public static final String SPEED_ALERT_OFF = "com.quanevio.speed.alert";
	/**
	 * Speed last shown by the pointer, used as the start of the next pointer animation.
	 */
	private int startSpeed = 0;
	private int startAngle = 0;
	private int endAngle = 0;
	
	// 显示速度指针
	ViewTreeObserver.OnGlobalLayoutListener pointerListener = null;
	// 显示速度控件的背景
	ViewTreeObserver.OnGlobalLayoutListener speedBgListener = null;
	private SpeedMonitorView speedMonitorView;
	
	/**
	 * Count how many global layout passes each listener has seen; refleshLayout resets them to 0
	 * before attaching a listener.
	 */
	private int speedBgLayoutCount = 0;
	private int pointerLayoutCount = 0;
	Bitmap bg1 = null;
	Bitmap bg2 = null;
	
	/**
	 * Runs on the thread that created the activity, so the receiver's work reaches the views
	 * there.
	 */
	Handler myHandler = new Handler()
    {
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// 处理消息
			case SHOW_SPEED:	// 显示速度
				// The pointer animates from the previous speed to the new one, and the new speed
				// then becomes the start of the next move.
				setSpeedPointer(startSpeed, msg.arg1);
				startSpeed = msg.arg1;
				break;
				
			case CLOSE_SPEED_ALERT:
				// Refreshes the alert buttons from the saved preference; this branch itself saves
				// no alert state.
				changeState();
				MToast.makeText(SpeedMainActivity.this, 5, getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
			}
		}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_main);
		
		// Static flags outlive the activity, so clearing them here makes this instance remeasure
		// the dial and pointer before using cached sizes.
		portFirst = false;
		landFirst = false;
		pointerPortFirst = false;
		pointerLandFirst = false;
		
		// init must come first, because refleshLayout uses the views, galleries and layout
		// listeners it creates.
		init();
		
		refleshLayout();
		
		// Registered for the life of the activity and unregistered in onDestroy.
		IntentFilter filter=new IntentFilter();  
        filter.addAction(SPEED_INFO);
        filter.addAction(SPEED_ALERT_OFF);
        registerReceiver(mSpeedReceiver, filter);
		
        // When GPSInfo reports no location, the failure text is sent through CarBluetoothConnUtils
        // and also shown as a long toast.
        if(!GPSInfo.isLocation)
        {
        	CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
        	MToast.makeText(this, 11, getString(R.string.saveLocationFail), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Syncs the alert button backgrounds with the stored alert setting each time the screen
		// comes back.
		changeState();
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化
	 * @return void
	 */
	private void init()
	{
		root = (RelativeLayout)findViewById(R.id.root);
		root.addView(getHeaderInstance(0, getString(R.string.speed_title)));
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		// Header and bottom bars are each one sixth of the smaller screen side, e.g. 120 px when
		// that side is 720 px.
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (CaradioApp.screenMin / 6));
		head_view.setLayoutParams(headParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (CaradioApp.screenMin / 6));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);
		if(CaradioApp.isLandscape(this))
		{
			bottom_view.setVisibility(View.GONE);
		}else
		{
			bottom_view.setVisibility(View.VISIBLE);
		}
		
		speedViewLayout = (RelativeLayout)findViewById(R.id.speedViewLayout);
		speedTypeView = (RelativeLayout)findViewById(R.id.speedTypeView);
		alertInfoView = (RelativeLayout) findViewById(R.id.alertInfoView);
		speed_alert_view = (RelativeLayout)findViewById(R.id.speed_alert_view);
		speed_alert_view2 = (LinearLayout)findViewById(R.id.speed_alert_view2);
		
		speedLimitText = (SpeedLimitView)findViewById(R.id.speedLimitText);
		speedMonitorView = (SpeedMonitorView)findViewById(R.id.speed_panel);
		
		speed_alert_title = (TextView)findViewById(R.id.speed_alert_title);
		
		speed_alert_on = (Button)findViewById(R.id.speed_alert_on);
		speed_alert_off = (Button)findViewById(R.id.speed_alert_off);
		speed_alert_on.setOnClickListener(this);
		speed_alert_off.setOnClickListener(this);
		
		speedLimitGallery = (SpeedGallery)findViewById(R.id.gallery);
		speedLimitPortGallery = (PortGalleryView)findViewById(R.id.portGallery);
		speedLimitPortGallery.addScrollingListener(this);
		speedLimitGallery.setOnItemSelectedListener(this);
		// A tap on a port gallery item selects it in both galleries and saves the limit in the
		// active unit. The other unit is saved as double or half: MPH index 3 saves 30 mph and 60
		// km/h, and km/h index 3 saves 60 km/h and 30 mph.
		speedLimitPortGallery.addClickingListener(new OnPortGalleryClickedListener()
		{
			@Override
			public void onItemClicked(PortGalleryView wheel, int itemIndex)
			{
				portAdapter.setSelectedID(itemIndex);
				speedLimitGallery.setSelection(itemIndex, true);
				speedLimitPortGallery.setCurrentItem(itemIndex);
				if(MusicSharePre.getSpeedLimitType() == 0)
				{
					MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]));
					MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]) * 2);
				}else
				{
					MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]));
					MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]) / 2);
				}
				// The monitor view picks up the newly saved limit here.
				speedMonitorView.setWarningSpeed();
			}
		});
		
		speed_bg = (ImageView)findViewById(R.id.speed_bg);
		bg1 = BitmapCache.getInstance().getBitmap(this.getResources(), R.drawable.i_speed1);
		speed_bg.setImageBitmap(bg1);
		
		speed_bg_center = (ImageView)findViewById(R.id.speed_bg_center);
		bg2 = BitmapCache.getInstance().getBitmap(this.getResources(), R.drawable.i_speed1a);
		speed_bg_center.setImageBitmap(bg2);
		
		speed_bg_kedu = (ImageView)findViewById(R.id.speed_bg_kedu);
		speed_bg_kedu.setImageBitmap(BitmapCache.getInstance().getBitmap2(this.getResources(), R.drawable.i_speed2));
		
		speed_pointer = (ImageView)findViewById(R.id.speed_pointer);
		speed_pointer.setImageBitmap(BitmapCache.getInstance().getBitmap3(this.getResources(), R.drawable.i_speed3));
		// Each of the first six layout passes restarts a one second sweep from 130 to -130 degrees
		// around the pointer's current centre. On the seventh pass (count 6, post-incremented) the
		// listener removes itself and caches the pointer size for the current orientation.
		pointerListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if(pointerLayoutCount++ > 5)
				{
					speed_pointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if(CaradioApp.isLandscape(SpeedMainActivity.this))
					{
						land_pointer_width = speed_pointer.getWidth();
						land_pointer_height = speed_pointer.getHeight();
						pointerLandFirst = true;
					}else
					{
						port_pointer_width = speed_pointer.getWidth();
						port_pointer_height = speed_pointer.getHeight();
						pointerPortFirst = true;
					}
				}else
				{
					speed_pointer.clearAnimation();
					//初始化animation时，参数是转动的开始的角度和结束的角度，中心点坐标
					speedPointerAnimation = new RotateAnimation(130, -130, speed_pointer.getWidth() / 2, speed_pointer.getHeight() / 2);
					speedPointerAnimation.setDuration(1000);//执行时间
					speedPointerAnimation.setFillAfter(true);
					
					speed_pointer.startAnimation(speedPointerAnimation);
				}
			}
		};
		
		// On the first six layout passes this resizes the dial from min(width, height) of
		// speed_bg. On the seventh it removes itself, caches that size per orientation and sets
		// the matching flag, so refleshLayout can call freshSpeedView directly later.
		speedBgListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int width = speed_bg.getWidth();
				int height = speed_bg.getHeight();
				if(speedBgLayoutCount++ > 5)
				{
					speed_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// The smaller side is kept so the dial stays square, e.g. 480x400 gives 400.
					int temp = width;
					if(width < height)
					{
						temp = width;
					}else
					{
						temp = height;
					}
					
					if(CaradioApp.isLandscape(SpeedMainActivity.this))
					{
						land_speed_bg_size = temp;
						landFirst = true;
					}else
					{
						port_speed_bg_size = temp;
						portFirst = true;
					}
				}else
				{
					int temp = width;
					if(width < height)
					{
						temp = width;
					}else
					{
						temp = height;
					}
					freshSpeedView(temp);
				}
			}
		};
		
		speedTypeImg = (ImageView)findViewById(R.id.speedTypeImg);
		// Type 0 shows the i_speed9 unit icon and any other type shows i_speed8; onClick swaps
		// them on each toggle.
		if(MusicSharePre.getSpeedLimitType() == 0)
		{
			Bitmap bm = BitmapCache.getInstance().getBitmap3(this.getResources(), R.drawable.i_speed9);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			speedTypeImg.setImageDrawable(bd);
		}else
		{
			Bitmap bm = BitmapCache.getInstance().getBitmap3(this.getResources(), R.drawable.i_speed8);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			speedTypeImg.setImageDrawable(bd);
		}
		speedTypeImg.setOnClickListener(this);
	}
	
	/**
	 * @Title: freshSpeedView
	 * @Description: 刷新界面
	 * @return void
	 */
	private void freshSpeedView(int temp)
	{
		// The monitor gets an eighth more than the dial size (400 gives 450); the limit text and
		// the centred speedTypeView square get the dial size itself.
		speedMonitorView.setActivity(getApplicationContext(), temp / 8 + temp);
		speedLimitText.setActivity(getApplicationContext(), temp);
		
		RelativeLayout.LayoutParams speedTypeViewParams = new RelativeLayout.LayoutParams(temp, temp);
		speedTypeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		speedTypeView.setLayoutParams(speedTypeViewParams);
	}
	
	/**
	 * Replays the 130 to -130 degree sweep using the size cached for the current orientation.
	 * Until pointerListener has cached that size the values are 0, so the pivot is the view's
	 * top-left corner.
	 */
	private void freshSpeedPointer()
	{
		if(CaradioApp.isLandscape(this))
		{
			speed_pointer.clearAnimation();
			//初始化animation时，参数是转动的开始的角度和结束的角度，中心点坐标
			speedPointerAnimation = new RotateAnimation(130, -130, land_pointer_width / 2, land_pointer_height / 2);
			speedPointerAnimation.setDuration(1000);//执行时间
			speedPointerAnimation.setFillAfter(true);
			
			speed_pointer.startAnimation(speedPointerAnimation);
		}else
		{
			speed_pointer.clearAnimation();
			//初始化animation时，参数是转动的开始的角度和结束的角度，中心点坐标
			speedPointerAnimation = new RotateAnimation(130, -130, port_pointer_width / 2, port_pointer_height / 2);
			speedPointerAnimation.setDuration(1000);//执行时间
			speedPointerAnimation.setFillAfter(true);
			
			speed_pointer.startAnimation(speedPointerAnimation);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout for the new orientation without recreating the activity, so the
		// static size caches are reused.
		refleshLayout();
	}
	
	/**
	 * Places the galleries, alert panel and dial for the current orientation, reuses cached sizes
	 * or attaches the measuring listeners, then rebuilds both gallery adapters from the saved
	 * limit.
	 */
	private void refleshLayout()
	{
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		// In landscape the vertical speedLimitPortGallery is shown at the left, the alert panel
		// sits at the right with its buttons stacked, and the dial fills the space between them.
		if(CaradioApp.isLandscape(this))
		{
			bottom_view.setVisibility(View.GONE);
			root.removeView(getFooterInstance(3));
			
			speedLimitGallery.setVisibility(View.GONE);
			speedLimitPortGallery.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams alertInfoViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			alertInfoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			alertInfoViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
			alertInfoView.setLayoutParams(alertInfoViewParams);
			speed_alert_title.setBackgroundResource(R.drawable.speed_alert_title);
			
			RelativeLayout.LayoutParams alertViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			alertViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			alertViewParams.addRule(RelativeLayout.BELOW, R.id.speed_alert_title);
			speed_alert_view.setLayoutParams(alertViewParams);
			
			speed_alert_view2.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams speedViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			speedViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.portGallery);
			speedViewParams.addRule(RelativeLayout.LEFT_OF, R.id.alertInfoView);
			speedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			speedViewLayout.setLayoutParams(speedViewParams);
			
			// The listener is attached only until a size has been cached for this orientation;
			// after that the cached size is applied at once.
			if(!landFirst)
			{
				speedBgLayoutCount = 0;
				speed_bg.getViewTreeObserver().addOnGlobalLayoutListener(speedBgListener);
			}else
			{
				freshSpeedView(land_speed_bg_size);
			}
			if(!pointerLandFirst)
			{
				pointerLayoutCount = 0;
				speed_pointer.getViewTreeObserver().addOnGlobalLayoutListener(pointerListener);
			}else
			{
				freshSpeedPointer();
			}
		}else
		{
			// In portrait speedLimitGallery is shown at the top, the alert panel sits at the
			// bottom with its buttons side by side, and the dial fills the space between them.
			bottom_view.setVisibility(View.VISIBLE);
			root.addView(getFooterInstance(3));
			
			speedLimitPortGallery.setVisibility(View.GONE);
			speedLimitGallery.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams alertInfoViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			alertInfoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			alertInfoView.setLayoutParams(alertInfoViewParams);
			speed_alert_title.setBackgroundResource(R.drawable.speed_alert_title2);
			
			RelativeLayout.LayoutParams alertViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			alertViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			alertViewParams.addRule(RelativeLayout.BELOW, R.id.speed_alert_title);
			alertViewParams.setMargins(10, 0, 10, 0);
			speed_alert_view.setLayoutParams(alertViewParams);
			
			speed_alert_view2.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout.LayoutParams speedViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			speedViewParams.addRule(RelativeLayout.BELOW, R.id.gallery);
			speedViewParams.addRule(RelativeLayout.ABOVE, R.id.alertInfoView);
			speedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			speedViewLayout.setLayoutParams(speedViewParams);

			if(!portFirst)
			{
				speedBgLayoutCount = 0;
				speed_bg.getViewTreeObserver().addOnGlobalLayoutListener(speedBgListener);
			}else
			{
				freshSpeedView(port_speed_bg_size);
			}
			if(!pointerPortFirst)
			{
				pointerLayoutCount = 0;
				speed_pointer.getViewTreeObserver().addOnGlobalLayoutListener(pointerListener);
			}else
			{
				freshSpeedPointer();
			}
		}
		// Both adapters get the label set of the saved unit, and the selected index comes from the
		// saved limit, e.g. 70 mph gives index 7 and 140 km/h gives index 7.
		if(MusicSharePre.getSpeedLimitType() == 0)
		{
			landAdapter = new LandspaceGalleryAdapter(this, limitSpeedMPHStrs, MusicSharePre.getMPHSpeedLimit() / 10);
			speedLimitGallery.setAdapter(landAdapter);
			speedLimitGallery.setSelection(MusicSharePre.getMPHSpeedLimit() / 10);
			portAdapter = new PortGalleryAdapter(this, limitSpeedMPHStrs, MusicSharePre.getMPHSpeedLimit() / 10);
			speedLimitPortGallery.setViewAdapter(portAdapter);
			speedLimitPortGallery.setCurrentItem(MusicSharePre.getMPHSpeedLimit() / 10);
			landAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
			portAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
		}else
		{
			landAdapter = new LandspaceGalleryAdapter(this, limitSpeedKMStrs, MusicSharePre.getKMSpeedLimit() / 20);
			speedLimitGallery.setAdapter(landAdapter);
			speedLimitGallery.setSelection(MusicSharePre.getKMSpeedLimit() / 20);
			portAdapter = new PortGalleryAdapter(this, limitSpeedKMStrs, MusicSharePre.getKMSpeedLimit() / 20);
			speedLimitPortGallery.setViewAdapter(portAdapter);
			speedLimitPortGallery.setCurrentItem(MusicSharePre.getKMSpeedLimit() / 20);
			landAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
			portAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
		}
	}
	
	/**
	 * @Title: changeState
	 * @Description: 改变界面
	 * @return void
	 */
	private void changeState()
	{
		// The button matching the stored alert state gets its active image and the other button
		// gets its plain background.
		if(MusicSharePre.getSpeedAlert())
		{
			speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on);
			speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off_bg);
		}else
		{
			speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on_bg);
			speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
		// Saves alert on, refreshes the buttons and shows a short toast.
		case R.id.speed_alert_on:
				MusicSharePre.saveSpeedAlert(true);
				changeState();
				MToast.makeText(SpeedMainActivity.this, 0, getString(R.string.alert_on), Toast.LENGTH_SHORT).show();
				if(MusicSharePre.getSpeedAlert())
				{
					speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on);
					speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off_bg);
				}else
				{
					speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on_bg);
					speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off);
				}
			break;
		case R.id.speed_alert_off:
			MusicSharePre.saveSpeedAlert(false);
			changeState();
			MToast.makeText(SpeedMainActivity.this, 5, getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
			break;
		// Toggles the unit between MPH (0) and km/h (1). It replays the pointer sweep, swaps the
		// icon, saves the new type, swaps the gallery labels and reselects the index of the limit
		// already saved in the new unit. When the alert is on, that limit is also shown as text.
		case R.id.speedTypeImg:
			freshSpeedPointer();
			if(MusicSharePre.getSpeedLimitType() == 0)
			{
				Bitmap bm = BitmapCache.getInstance().getBitmap3(this.getResources(), R.drawable.i_speed8);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
				speedTypeImg.setImageDrawable(bd);
				MusicSharePre.saveSpeedLimitType(1);
				speedMonitorView.setWarningSpeed();
				landAdapter.setStrs(limitSpeedKMStrs);
				portAdapter.setStrs(limitSpeedKMStrs);
				landAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
				portAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
				speedLimitGallery.setSelection(MusicSharePre.getKMSpeedLimit() / 20);
				speedLimitPortGallery.setCurrentItem(MusicSharePre.getKMSpeedLimit() / 20);
				if(MusicSharePre.getSpeedAlert())
				{
					setSpeedText(MusicSharePre.getKMSpeedLimit() + "");
				}
			}else
			{
				Bitmap bm = BitmapCache.getInstance().getBitmap3(this.getResources(), R.drawable.i_speed9);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
				speedTypeImg.setImageDrawable(bd);
				MusicSharePre.saveSpeedLimitType(0);
				speedMonitorView.setWarningSpeed();
				landAdapter.setStrs(limitSpeedMPHStrs);
				portAdapter.setStrs(limitSpeedMPHStrs);
				landAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
				portAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
				speedLimitGallery.setSelection(MusicSharePre.getMPHSpeedLimit() / 10);
				speedLimitPortGallery.setCurrentItem(MusicSharePre.getMPHSpeedLimit() / 10);
				if(MusicSharePre.getSpeedAlert())
				{
					setSpeedText(MusicSharePre.getMPHSpeedLimit() + "");
				}
			}
			break;
			default:
			break;
		}
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Called by speedLimitGallery. It saves the picked limit in the active unit, saves the
		// other unit as double or half (MPH "50" also saves 100 km/h), shows the limit text when
		// the alert is on, and updates the monitor.
		landAdapter.setSelectedID(position);
		if(MusicSharePre.getSpeedLimitType() == 0)
		{
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[position]));
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[position]) * 2);
			if(MusicSharePre.getSpeedAlert())
			{
				setSpeedText(limitSpeedMPHStrs[position] + "");
			}
		}else
		{
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[position]));
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedKMStrs[position]) / 2);
			if(MusicSharePre.getSpeedAlert())
			{
				setSpeedText(limitSpeedKMStrs[position] + "");
			}
		}
		speedMonitorView.setWarningSpeed();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

	@Override
	public void onScrollingStarted(PortGalleryView wheel)
	{
		
	}

	@Override
	public void onScrollingFinished(PortGalleryView wheel)
	{
		// Called when the port gallery stops. It mirrors the index into speedLimitGallery and
		// saves the limit only in the active unit.
		portAdapter.setSelectedID(wheel.getCurrentItem());
		speedLimitGallery.setSelection(wheel.getCurrentItem(), true);
		if(MusicSharePre.getSpeedLimitType() == 0)
		{
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]));
		}else
		{
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]));
		}
		speedMonitorView.setWarningSpeed();
	}
	
	/**
	 * @Title: setSpeedPointer
	 * @Description: 设置指针的角度
	 * @return void
	 */
	private void setSpeedPointer(int speed, int newSpeed)
	{
		if(MusicSharePre.getSpeedLimitType() == 0)
		{
			if(speed >= 0 && speed <= 65)
			{
				startAngle = -(65 - speed) * 2;
			}else if(speed > 65 && speed <= 130)
			{
				startAngle = (speed - 65) * 2;
			}else if(speed < 0)
			{
				startAngle = -130;
			}else if(speed > 130)
			{
				startAngle = 130;
			}
			if(newSpeed >= 0 && newSpeed <= 65)
			{
				endAngle = -(65 - newSpeed) * 2;
			}else if(newSpeed > 65 && newSpeed <= 130)
			{
				endAngle = (newSpeed - 65) * 2;
			}else if(newSpeed < 0)
			{
				endAngle = -130;
			}else if(newSpeed > 130)
			{
				endAngle = 130;
			}
		}else
		{
			if(speed >= 0 && speed <= 130)
			{
				startAngle = -(130 - speed);
			}else if(speed > 130 && speed <= 260)
			{
				startAngle = speed - 130;
			}else if(speed < 0)
			{
				startAngle = -130;
			}else if(speed > 260)
			{
				startAngle = 130;
			}
			if(newSpeed >= 0 && newSpeed <= 130)
			{
				endAngle = -(130 - newSpeed);
			}else if(newSpeed > 130 && newSpeed <= 260)
			{
				endAngle = newSpeed - 130;
			}else if(newSpeed < 0)
			{
				endAngle = -130;
			}else if(newSpeed > 260)
			{
				endAngle = 130;
			}
		}
		if(CaradioApp.isLandscape(this))
		{
			speedPointerAnimation = new RotateAnimation(startAngle, endAngle, land_pointer_width / 2, land_pointer_height / 2);
			// The 10 ms duration with fill-after makes the pointer jump to and stay at endAngle.
			speedPointerAnimation.setDuration(10);//执行时间
			speedPointerAnimation.setFillAfter(true);
			
			speed_pointer.startAnimation(speedPointerAnimation);
		}else
		{
			speed_pointer.clearAnimation();
			//初始化animation时，参数是转动的开始的角度和结束的角度，中心点坐标
			speedPointerAnimation = new RotateAnimation(startAngle, endAngle, port_pointer_width / 2, port_pointer_height / 2);
			speedPointerAnimation.setDuration(10);//执行时间
			speedPointerAnimation.setFillAfter(true);
			
			speed_pointer.startAnimation(speedPointerAnimation);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registerReceiver in onCreate.
		unregisterReceiver(mSpeedReceiver);
		// The cast holds because init and onClick only ever give speedTypeImg a BitmapDrawable.
		// The image is detached and its drawable callback cleared before a garbage collection is
		// requested.
		BitmapDrawable bd = (BitmapDrawable) speedTypeImg.getDrawable();
		speedTypeImg.setImageDrawable(null);
		bd.setCallback(null);
		System.gc();
	}
	
	private BroadcastReceiver mSpeedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(SPEED_INFO.equals(action))
			{
				// The unit comes from GPSInfo.speedLimitType, while setSpeedPointer picks its
				// angle scale from MusicSharePre.
				Location mLocation = (Location) intent.getParcelableExtra("location");
				if(GPSInfo.speedLimitType == 0)
				{
					// Location speed is in metres per second: times 3.6 gives km/h and times
					// 0.6214 gives mph, e.g. 10 m/s gives 36 km/h or about 22.37 mph, truncated to
					// 22.
					float speedMPH = mLocation.getSpeed() * 3.6f * 0.6214f;
					// The speed is handed to myHandler rather than drawn here, so every pointer
					// update goes through handleMessage in arrival order.
					myHandler.obtainMessage(SHOW_SPEED, (int) speedMPH, 0)
					.sendToTarget();
				}else
				{
					float speedKM = mLocation.getSpeed() * 3.6f;
					myHandler.obtainMessage(SHOW_SPEED, (int) speedKM, 0)
					.sendToTarget();
				}
			}else if(SPEED_ALERT_OFF.equals(action))
			{
				// The handler refreshes the alert buttons and shows the alert-off toast.
				myHandler.obtainMessage(CLOSE_SPEED_ALERT)
				.sendToTarget();
			}
		}
	};
}
