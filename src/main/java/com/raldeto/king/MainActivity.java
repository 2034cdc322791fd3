/*
 * Hosts a web game in a WebView inside a splash and loading shell. onCreate inflates the layout by
 * resource name, scales the background, sets up the WebView with a JavaScript bridge, loads asset
 * parameters, starts the splash fade and then checks runtime permissions. init runs once
 * permissions are in place, either straight from checkPermission or from the permission callback.
 * Without the SDK, a background thread fetches channel JSON, stores it and posts message 0 to the
 * main-thread handler, which loads the game URL. Native code reaches the page through callJS, and
 * each lifecycle callback goes to the SDK singleton before the superclass runs.
 */
package com.raldeto.king;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeto.sdk.U8SDK;
import com.raldeto.util.CommonUtil;
import com.raldeto.util.HttpUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	private final String TAG = "MainActivity";
	
    private WebView webView = null;
	private RelativeLayout rlLoading = null;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; background code
	 * uses it to touch the WebView.
	 */
	private Handler handler = null;
	
	/**
	 * Passed to the crash reporter in init, only on the SDK branch.
	 */
	private String APP_ID = "YOUR_BUGLY_APP_ID";
	private String APP_KEY = "YOUR_BUGLY_APP_KEY";

	private View mainView = null;
     private TextView tvTips = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Views and layouts are looked up by name; getIdentifier returns 0 for an unknown name, so
		// a renamed resource makes the lookups below yield null and fail on first use.
		int layoutId = getResources().getIdentifier("activity_main", "layout", getPackageName());
		LayoutInflater inflater = LayoutInflater.from(this);
		mainView = inflater.inflate(layoutId, null);
		setContentView(mainView);

		InputMethodHelper.assistActivity(this);

		scaleBg();
		rlLoading = mainView.findViewById(getResources().getIdentifier("ya_rlLoading", "id", getPackageName()));
		webView = mainView.findViewById(getResources().getIdentifier("ya_webview", "id", getPackageName()));
		tvTips = mainView.findViewById(getResources().getIdentifier("ya_tvTips", "id", getPackageName()));
        tvTips.setText("加载资源中，小主请稍候……");
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用DOM存储API
        webView.getSettings().setDomStorageEnabled(true);
        // 支持ContentAccess
        webView.getSettings().setAllowContentAccess(true);
		// Page scripts reach a YAPlatform instance as the global AndroidJS object.
		webView.addJavascriptInterface(new YAPlatform(), "AndroidJS");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only message 0 is handled; requestGameData sends it after channel data is
				// stored.
				switch (msg.what) {
					case 0:
						openGameUrl();
						break;
				}
			}
		};

		// 加载参数
		loadAssetsConfig(this, "param.conf");
		// 启动画面动画
		appendAnimation();
		// 检查权限并去初始化
		checkPermission();
	}

	/**
	 * Reached once per permission pass, from checkPermission or from onRequestPermissionsResult.
	 */
	private void init() {
		Log.i(CommonUtil.GAME_TAG, "init... ");
		// The SDK branch does not request game data or hide the loading view here.
		if(CommonUtil.hasSdk()){
			Log.i(CommonUtil.GAME_TAG, "hasSdk");
			YAPlatform.init(this);
			//bugly 初始化
			CrashReport.initCrashReport(getApplicationContext(), APP_ID, false);
		}else{
			Log.i(CommonUtil.GAME_TAG, "noSdk");
			// The static context is set here because YAPlatform.init is skipped on this branch.
			YAPlatform.context = this;
			//打开游戏地址
			requestGameData();

			//移除加载界面
			removeLoadingView();
		}
	}

	private void checkPermission(){
		Log.i(CommonUtil.GAME_TAG, "checkPermission..." + Build.VERSION.SDK_INT);
		// Below Android M, permissions are granted at install time and init runs at once.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			String[] permissionStrs = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			for(int i=0;i< permissionStrs.length;i++){
				String permissionStr = permissionStrs[i];
				int toCheckPermission = ContextCompat.checkSelfPermission(this, permissionStr);
				if(PackageManager.PERMISSION_GRANTED != toCheckPermission){
					// Both permissions are requested together, and the code tells which one was
					// found missing first: 200 if READ_PHONE_STATE is denied, 201 if only
					// WRITE_EXTERNAL_STORAGE is.
					ActivityCompat.requestPermissions(MainActivity.this, permissionStrs, 200+i);
					// Returning here leaves init to onRequestPermissionsResult.
					return;
				}
			}
		}
		init();
	}

	public void requestGameData(){
		new Thread(new Runnable() {
			@Override
			public void run() {

				// These defaults apply only without the SDK; with it, the channel key and API base
				// come from YAPlatform and CommonUtil.
				String channelKey = "publish_whitebag";
				String apiUrl = "http://game-center.test.example:8008";
				if(CommonUtil.hasSdk()){
					channelKey = YAPlatform.getChannelKey();
					apiUrl = CommonUtil.getApiUrl();
				}
				// The current time in milliseconds is appended as a query string, so each request
				// URL differs.
				String channelUrl = String.format("%s/server/%s/channel.json?%s", apiUrl, channelKey, new Date().getTime());
				Log.i(CommonUtil.GAME_TAG,"channelUrl:" +channelUrl);

				HttpUtil.reqHttp(channelUrl, new HttpUtil.HttpListener() {
					@Override
					public void onListener(String result) {
						Log.i(CommonUtil.GAME_TAG, "channelData: "+result);
						try {
							JSONObject channelData = new JSONObject(result);
							CommonUtil.setInitDatas(channelData);
							// The listener's thread is not assumed; the handler moves loading the
							// URL onto the main thread. If parsing fails, the error is only logged
							// and no game URL is loaded.
							handler.sendEmptyMessage(0);
						} catch (JSONException e) {
							Log.i(CommonUtil.GAME_TAG, e.getMessage());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Called on the main thread by the handler; it reads the game URL from the data stored by
	 * setInitDatas.
	 */
	public void openGameUrl() {
		webView.loadUrl(CommonUtil.getGameUrl());
	}

	public void openTestGameUrl() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(CommonUtil.getTestGameUrl());
			}
		});
	}
	
	public void callJS(final String action){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls a no-argument function under game.JSBridge in the page.
				String reqUrl = String.format("javascript:game.JSBridge.%s()", action);
				Log.i(CommonUtil.GAME_TAG, reqUrl);
				webView.loadUrl(reqUrl);
			}
		});
	}
	
	public void callJS(final String action, final String data) {
		runOnUiThread(new Runnable() {
            @Override 
            public void run() {
            	// data is inserted as raw JavaScript, so callers pass a literal: callJS("login",
            	// "{\"uid\":1}") yields javascript:game.JSBridge.login({"uid":1}).
            	String reqUrl = String.format("javascript:game.JSBridge.%s(%s)", action, data);
            	Log.i(CommonUtil.GAME_TAG, reqUrl);
            	webView.loadUrl(reqUrl);
            }
        });
	}


	public void reloadGame(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the loading overlay again while the page reloads.
				rlLoading.setVisibility(View.VISIBLE);
            	webView.reload();
            }
        });
	}

	public void removeLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rlLoading.setVisibility(View.GONE);
				tvTips.setVisibility(View.GONE);
			}
		});
	}


	private Map<String, String> loadAssetsConfig(Activity context, String path) {
		Map<String,String> params = new HashMap<String,String>();
    	// The file is read as UTF-8 through a Reader, so non-ASCII values load intact.
    	try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(path), "UTF-8")) {
            Properties properties = new Properties();  
            properties.load(reader);  

            for (Map.Entry<Object, Object> kv : properties.entrySet()) {  
                String key = kv.getKey().toString().trim();  
                String value = kv.getValue().toString().trim();  
                // Properties already holds unique raw keys; after trimming, "a " and "a" can
                // collide, and the first one met in the table's iteration order wins.
                if(!params.containsKey(key))
                	params.put(key, value);
            }
        } catch (Exception e) {
        	// On a missing or unreadable file, the map stays empty or partial and is still handed
        	// to CommonUtil.
        	Log.e(CommonUtil.GAME_TAG, e.getMessage());
        }
        CommonUtil.setParams(params);
        Log.e(CommonUtil.GAME_TAG, "loadAssetsConfig: "+params);
    	return params;
    }

	private void scaleBg(){
		Point screenSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(screenSize);
		int gameBgId = getResources().getIdentifier("game_bg", "drawable", getPackageName());
		Bitmap gameBitmap = BitmapFactory.decodeResource(getResources(), gameBgId);
		if(gameBitmap == null){
			Log.i(CommonUtil.GAME_TAG, "gameBg is null");
		}else{
			// Scales to screen width and keeps the aspect ratio: a 750x1334 image on a 1080-wide
			// screen gives round(1334*1080/750) = 1921.
			int scaledHeight = Math.round(gameBitmap.getHeight()*screenSize.x*1.0f/gameBitmap.getWidth());
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(gameBitmap, screenSize.x, scaledHeight, false);

			final ImageView imgBg = mainView.findViewById(getResources().getIdentifier("ya_imgBg", "id", getPackageName()));
			// The crop waits for a pre-draw pass so the view's measured height is known.
			imgBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if(!scaledBitmap.isRecycled()) {
						int viewHeight = imgBg.getMeasuredHeight();
						// 视图尚未测量时使用默认高度
						if(viewHeight==0) viewHeight = 1136;
						// Trims evenly from top and bottom: 1921 against a view height of 1800
						// cuts 60 from each side, which leaves 1801 rows.
						int toCutHeight = (scaledBitmap.getHeight() - viewHeight)/2;
						if(toCutHeight<0) toCutHeight=0;
						Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, toCutHeight, scaledBitmap.getWidth(), scaledBitmap.getHeight() - toCutHeight*2);
						// If no crop is needed, createBitmap can return the source itself, which
						// must then stay unrecycled; a recycled source makes later passes skip
						// this block.
						if (!croppedBitmap.equals(scaledBitmap)) {
							scaledBitmap.recycle();
							System.gc();
						}
						imgBg.setBackground(new BitmapDrawable(getResources(), croppedBitmap));
					}
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
		}
	}


	private void appendAnimation() {
		// A 2-second fade-in of the splash image; setAnimation starts it when the view is first
		// drawn.
		AlphaAnimation beginAnim = new AlphaAnimation(0.0f, 1.0f);
		beginAnim.setRepeatMode(Animation.REVERSE);
		final int fadeDelay = 2000;
		beginAnim.setRepeatCount(0);
		beginAnim.setDuration(fadeDelay);

		ImageView startAnimView = findViewById(getResources().getIdentifier("ya_splash_img", "id", getPackageName()));

		startAnimView.setAnimation(beginAnim);

		beginAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				RelativeLayout rlSplash = findViewById(getResources().getIdentifier("ya_rlSplash", "id", getPackageName()));
				// The whole splash container is hidden once the fade ends.
				rlSplash.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The page is told the back key was pressed.
			callJS("exitGame");
			// 返回true 表示拦截处理了按键事件 ，返回false表示交给系统处理
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override 
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// init runs for either request code whatever the grant results, so a denial still starts
		// the game.
		if(requestCode==200||requestCode==201)
			init();
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
    
    //生命周期回调
    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    
    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }


}
