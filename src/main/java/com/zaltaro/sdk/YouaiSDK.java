package com.zaltaro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltaro.util.YouaiSdkUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouaiSDK extends Activity{
	/**
	 * Set to true by init and flipped by openUrl each time it loads a page for an intent that
	 * carries a "code" extra.
	 */
	private static Boolean    send_weixin_login_one_time;
	public  static String     weixin_login_strparams="";
	/**
	 * Application context saved by init. open_url(String) starts the Activity from it, and both
	 * WebView setups read a database path from it on pre-KitKat devices, so init must have run
	 * before either.
	 */
	private static Context    mContext;
	private static String     sdkVersion     = "20180207";
	
	/**
	 * Bundle name used three ways: as the zip file name, as the unpacked folder name on storage,
	 * and as the assets folder name. init may replace the default.
	 */
	private static String     styleName      = "sdk";
	/**
	 * Created and registered with weixinAppId in init. The weixin and weixinlogin commands send
	 * their requests through it.
	 */
	private static IWXAPI     msgApi         = null;
	public  static String     weixinAppId;	
	/**
	 * First path segment of the bundle directory (sdkType/sdk/) and of the screenshot folder. It
	 * is filled from Constant.getSDKType in init.
	 */
	public  static String     sdkType        = "";

	/**
	 * These codes serve both as the "action_code" extra that picks a page in onCreate and as the
	 * result code handed to the listener. The error and exit codes are negative, and the INIT
	 * codes are meant for the init thread.
	 */
	public  static int        LOGIN_ACTION_CODE    = 1000;
	public  static int        PAY_ACTION_CODE      = 1001;
	public  static int        CENTER_ACTION_CODE   = 1002;
	public  static int        SHARE_ACTION_CODE    = 1003;
	public  static int        FORUM_ACTION_CODE    = 1004;
	public  static int        KEFU_ACTION_CODE     = 1005;
	public  static int        LOG_ACTION_CODE      = 1006;
	public  static int        OPEN_URL      = 1007;
	public  static int        ERROR_ACTION_CODE    = -1000;
	public  static int        EXIT_ACTION_CODE     = -1001;
	public  static int        INIT_SUCCESS_CODE    = 10001;
	public  static int        INIT_FAIL_CODE    = -10001;
	

	Handler                   mHandler;
	FileCheck                 _fileCheck;

	/**
	 * Static keys copied into every launching Intent as app_id/app_key. onCreate reads them back
	 * into _app_id/_app_key, and makeParams appends _app_key to the text it signs.
	 */
	private static String     appId;
	private static String     appKey;

	private String _app_id     = "";
	private String _app_key    = "";
	/**
	 * Base URL of the bundle in use, set by getOpenUrl. onKeyDown compares the current page URL
	 * against it to decide whether to call the page's own Core.back().
	 */
	public  static String _local_url    ;
	
	private WebView           mWebView;
	private LinearLayout      mLayout;
	private LinearLayout      barLayout;
	private FileUtils         _file;
	private String            mSdkAssetPath = "file:///android_asset/";
	AlarmManager              alarms;
	private ProgressDialog    dialog;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	String                    last_open_id  = "";
	String                    last_login_key= "";
	long                      last_login_time = 0;
	/**
	 * One listener shared by every entry point. Each call except log replaces it, so results go
	 * only to the most recent caller. When it is null, dispatchResult falls back to setResult.
	 */
	public static YouaiSDKEventsListener lastCallBack;
	/**
	 * The back button in the top bar reloads this URL.
	 */
	String                    last_url = "";
	/**
	 * Added as the last field of the mobile key built by getMobileKey.
	 */
	String                    _window_size      = "";
	/**
	 * Either empty or "ivc=<code>". When set, makeParams adds it to every signed parameter list.
	 */
	String                    inviter_info      = "";
	/**
	 * Starts at -1 so the first fixSize call never matches and always applies its layout.
	 */
	int                       last_size_type      = -1;
	String                    strWelcome = "";
	int current_action_code;

	/**
	 * Same as the full init, but keeps the current styleName, which is "sdk" unless an earlier
	 * init changed it.
	 */
	public static void init(String _app_id, String _app_key, String _weixinAppId, final Activity context, final YouaiSDKEventsListener youaiCallBack){
		init(_app_id,_app_key,_weixinAppId,context,styleName,youaiCallBack);
	}
	
	/**
	 * Runs once per install, tracked by the "youai_app_install" flag. It deletes any unpacked
	 * bundle and staged zip so the next updateSdk starts again from the assets.
	 */
	private static void appFirstStartHandler(Activity context, File fileSdk, File fileSdkZip){

	   	// 通过SharedPreferences判断是否第一次启动
		FileUtils fileutil = new FileUtils();
		SharedPreferences preferences = context.getSharedPreferences("youai_app_install", Context.MODE_PRIVATE);
		Boolean isFirstStart = preferences.getBoolean("isFirstStart", true);
		YouaiSdkUtil.showLog("clear sdk" +isFirstStart);
		if(isFirstStart){
			//清空sdk;
			if(fileSdk.exists()){
				fileutil.delete(fileSdk);
			}
			if(fileSdkZip.exists()){
				fileutil.delete(fileSdkZip);
			}
			
			// The flag is committed only after both deletions, so later starts keep whatever
			// bundle they have downloaded.
			preferences.edit().putBoolean("isFirstStart", false).commit();
		}
	
	}
	
	// 安装assets下的资源文件，并检查更新
    private static void updateSdk(final Activity context, boolean isInit){
    	// Threads that pass the same Activity run this one at a time, so the init thread and
    	// showTipDialog's thread cannot delete and unzip the same folder at once. Files live under
    	// getSDPATH()+sdkType/sdk/: the folder styleName and the zip styleName.zip.
    	synchronized(context)
    	{
	        FileUtils fileutil = new FileUtils();
	        String filename = sdkType+"/sdk/";
			String fileAbsolutePath = fileutil.getSDPATH() + filename;
			String sdkZipPath = fileAbsolutePath +styleName+".zip";
			File fileSdk = new File(fileAbsolutePath+styleName);
			File fileSdkZip = new File(sdkZipPath);
			// When not called from init, the unpacked folder is deleted first. It is then rebuilt
			// from the staged zip if there is one, or else from the assets.
			if(!isInit&&fileSdk.exists()){
				fileutil.delete(fileSdk);
			}
			// A zip left at the regular name, by an earlier download or an asset copy, is unpacked
			// over a freshly deleted folder. A verified update therefore takes effect on the next
			// call, not on the one that downloaded it.
			if (fileSdkZip.exists()) {
				fileutil.delete(fileSdk);
				fileutil.unZipFolder(sdkZipPath, fileSdk.getAbsolutePath());
			}
			if (fileSdk.exists()){
				YouaiSdkUtil.showLog("style file is exists");
				String local_version =fileutil.readSDFile(filename+"/"+styleName+"/"+"version.txt");
				String server_version = null;
				try {
					 // A network failure leaves server_version null, so the version check is
					 // skipped and the current bundle stays.
					 server_version = fileutil.getStringFromUrl(Constant.getCdnServerUrl(context)+"/static/"+styleName+"/"+Constant.getVtxtName(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(server_version!=null&&server_version.length()>0){
					// 格式: 版本号|md5|下载地址
					String[] server_version_items = server_version.split("\\|");
					if(server_version_items.length>2){

						String last_version = server_version_items[0];
						String last_md5_value = server_version_items[1];
						String down_url = server_version_items[2];
						if(local_version!=null&&local_version.length()>0){
							local_version=local_version.trim();
						}

						// If version.txt can't be read, local_version stays null, equalsIgnoreCase
						// returns false, and a download follows. A trailing newline in the local
						// file is trimmed away before the comparison.
						if(!last_version.equalsIgnoreCase(local_version)){
							fileutil.removeSDFile(filename+styleName+".zip");
							Long start_time=System.currentTimeMillis();	
							String temp_styleName = styleName+"temp";
							// Downloads to styleName+"temp.zip", so a bad download never
							// overwrites the zip that would be unpacked next.
							fileutil.downFile(down_url,filename,temp_styleName+".zip");
							YouaiSdkUtil.showLog((System.currentTimeMillis()-start_time)+ "downtime");
							File newZipFile  = new File(fileutil.getSdkDirPath(context)+temp_styleName+".zip");
							String md5Value = fileutil.fileMd5Value(newZipFile.getAbsolutePath());
							YouaiSdkUtil.showLog("md5Value:"+md5Value );

							// Only a download whose digest matches the advertised md5, compared
							// case-insensitively, is renamed to the regular zip name. A mismatch
							// deletes the temp file and keeps the current bundle.
							if(last_md5_value.equalsIgnoreCase(md5Value)) 
							{
								if (newZipFile.exists()) 
								{
									newZipFile.renameTo(new File(sdkZipPath));
								}
							}
							else{
								YouaiSdkUtil.showLog("file md5 error");
								fileutil.removeSDFile(filename+temp_styleName+".zip");
							}
						}
						else
						{
							YouaiSdkUtil.showLog("current version is new");
						}
					}
					else{
						YouaiSdkUtil.showLog("get update data error");
					}
				}
	            
			}else{
				// There is no unpacked folder, which means a first install: styleName.zip is
				// copied from the assets to storage and unpacked. If the copy fails, pages fall
				// back to the assets or the server in getOpenUrl.
				boolean isCopySuccess = false;
				//安装
	            try {
					isCopySuccess = fileutil.write2SDFromAsset(filename, styleName + ".zip",  context.getAssets().open(styleName + ".zip"));
				} catch (IOException e) {
					e.printStackTrace();
				}

				if(isCopySuccess){
					YouaiSdkUtil.showLog("write2SD from assest success");
					fileutil.unZipFolder(sdkZipPath, fileSdk.getAbsolutePath());
				}else{
					YouaiSdkUtil.showLog("write2SD from assest fail");
				}
			}
    	}
    }

	// 初始化加载验证信息
	public static void init(String _app_id, String _app_key, String _weixinAppId, final Activity context, String _styleName, final YouaiSDKEventsListener youaiCallBack)
	{
		// sdkType is set first and styleName before the thread starts, because updateSdk builds
		// its paths from both.
		sdkType = Constant.getSDKType(context);
		lastCallBack = youaiCallBack;
		YouaiSDK.init(_app_id, _app_key, "");
		msgApi = WXAPIFactory.createWXAPI(context, null);

		weixinAppId = _weixinAppId;
		msgApi.registerApp(weixinAppId);
		mContext=context.getApplicationContext();
		send_weixin_login_one_time=true;
		styleName = _styleName;
		// The update runs off the UI thread because it may download. The listener then gets
		// INIT_SUCCESS_CODE on this background thread, not on the UI thread.
		new Thread(new Runnable() {
            public void run() {
            	updateSdk(context,true);
            	lastCallBack.onEventDispatch(INIT_SUCCESS_CODE,null);
                }
        }).start();

	}

	/**
	 * Loads login.html into a throwaway WebView, from the unpacked bundle when it exists or else
	 * from the assets. The millisecond timestamp query makes each URL distinct.
	 */
	private static void initWebViewCache(Context context) {
		WebView wv = new WebView(context);
		initProgressWebView(context, wv);
		String filename = new FileUtils().getSdkDirPath(context)+styleName;
		String loadUrl;
		File fileSdk = new File(filename);
		if (fileSdk.exists()){
			loadUrl = "file://"+filename+"/login.html?timestamp="+System.currentTimeMillis();  
		}
		else{
			loadUrl = "file:///android_asset/"+styleName+"/login.html?timestamp="+System.currentTimeMillis();
		}
		
		
		YouaiSdkUtil.showLog("cacheloadUrl:"+loadUrl);
		wv.loadUrl(loadUrl);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private static void initProgressWebView(final Context context,WebView wv) {
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setDomStorageEnabled(true);
		webSettings.setTextZoom(100);

		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

		if(context!=null&&context.getApplicationContext().getCacheDir()!=null){
			String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
			webSettings.setAppCachePath(appCachePath);
		}

		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);

		// Versions before KitKat take an explicit database path. It comes from the static
		// mContext, so init must have run.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			File dir = mContext.getDatabasePath("i9133DbName");
			webSettings.setDatabasePath(dir.getPath());
		}
		wv.setWebViewClient(new WebViewClient() {

		});

	}

	/**
	 * Only stores the two keys. The third argument is ignored.
	 */
	private static void init(String _app_id, String _app_key, String google_public_key) {
		appId = _app_id;
		appKey = _app_key;
	}

	// 调出登陆操作
	public static void login(int loginId, YouaiSDKEventsListener youaiCallBack,Activity activity) {
		login(loginId, "", "","", youaiCallBack,activity);
	}
	
	/**
	 * Started from the application context, which has no task of its own, so
	 * FLAG_ACTIVITY_NEW_TASK is needed. onCreate routes OPEN_URL to open_url(Intent), which builds
	 * the WeChat auth URL from this code.
	 */
	public static void open_url(String code) {
		Intent intent = new Intent(mContext, YouaiSDK.class);
		intent.putExtra("code",code);
		intent.putExtra("action_code",OPEN_URL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public static void login(int loginId, String _inviter_info, YouaiSDKEventsListener youaiCallBack, Activity activity) {
		login(loginId,"","", _inviter_info, youaiCallBack,activity);
	}

	public static void login(int loginId,String userName,String password, YouaiSDKEventsListener youaiCallBack,Activity activity) {
		login(loginId, userName, password,"", youaiCallBack,activity);
	}
	
	/**
	 * Puts the result text into the page's Core.Data.success_msg between single quotes, then sets
	 * the hash to #pay_result&force so the page switches to its result view.
	 */
	public void openWebView(String result) {
		String jsString = "javascript:(function(){Core.Data.success_msg='"+result+"';window.location.hash='#pay_result&force';})()";
		YouaiSdkUtil.showLog("alipay"+jsString);
		mWebView.loadUrl(jsString);
	}

	public static void login(int loginId,String userName,String password, String _inviter_info, YouaiSDKEventsListener youaiCallBack, Activity activity) 
	{
		// loginId becomes the request code. username/password, when both are non-empty, take
		// priority over saved credentials in login(Intent).
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("ivc", _inviter_info);
		intent.putExtra("username",userName);
		intent.putExtra("password",password);
		intent.putExtra("action_code", LOGIN_ACTION_CODE);
		lastCallBack = youaiCallBack;
		activity.startActivityForResult(intent, loginId);
	}

	// 支付操作
	public static void pay(int payId, String serverId, String serverName,
			String roleName, int amount, String callBackInfo,
			YouaiSDKEventsListener youaiCallBack, Activity activity) {
		// amount travels as an int extra. pay(Intent) rejects the call when server_id, role_name
		// or callback is an empty string.
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("action_code", PAY_ACTION_CODE);
		intent.putExtra("server_id", serverId);
		intent.putExtra("server_name", serverName);
		intent.putExtra("role_name", roleName);
		intent.putExtra("amount", amount);
		intent.putExtra("callback", callBackInfo);
		lastCallBack = youaiCallBack;
		activity.startActivityForResult(intent, payId);
	}

	// 获取分享详情操作
	public static void share(int shareId, YouaiSDKEventsListener youaiCallBack, Activity activity) {
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("action_code", SHARE_ACTION_CODE);
		lastCallBack = youaiCallBack;
		activity.startActivityForResult(intent, shareId);
	}

	// 论坛操作
	public static void forum(int id, YouaiSDKEventsListener youaiCallBack, Activity activity) {
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("action_code", FORUM_ACTION_CODE);
		lastCallBack = youaiCallBack;
		activity.startActivityForResult(intent, id);
	}

	// 客服操作
	public static void kefu(int id, YouaiSDKEventsListener youaiCallBack, Activity activity) {
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("action_code", KEFU_ACTION_CODE);
		lastCallBack = youaiCallBack;
		activity.startActivityForResult(intent, id);
	}
    
	// 日志上报操作
	public static void log(int id,String _log_key,Long _log_data,String _log_remark, Activity activity) {
		// Unlike the other entry points, this does not replace lastCallBack, so any error or exit
		// from this Activity goes to the listener an earlier call stored.
		Intent intent = new Intent(activity, YouaiSDK.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		intent.putExtra("log_key", _log_key);
		intent.putExtra("log_data", _log_data);
		intent.putExtra("log_remark", _log_remark);
		intent.putExtra("action_code", LOG_ACTION_CODE);
		activity.startActivityForResult(intent, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Changes the targetSdkVersion field of the shared ApplicationInfo at runtime, before
		// super.onCreate.
		getApplication().getApplicationInfo().targetSdkVersion=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
		alarms = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        //声明一个线性布局
        barLayout = new LinearLayout(this);
        LinearLayout.LayoutParams barlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        barLayout.setLayoutParams(barlayoutParams);
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, which runs further down, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mLayout = new LinearLayout(this);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setBackgroundColor(Color.TRANSPARENT);
		mLayout.setGravity(Gravity.CENTER);
		_file = new FileUtils();

		preferences = getSharedPreferences("youai_sdk", MODE_PRIVATE);
		// On a new instance this field is always empty, so the saved pair is read here. Extras
		// below may still override it.
		if (last_open_id.equals("")) {
			last_open_id = preferences.getString("open_id", "");
			last_login_key = preferences.getString("login_key", "");
		}
		// If no login time was ever saved, this defaults to the current time.
		last_login_time = preferences.getLong("last_login_time", new Date().getTime());

		mWebView = new WebView(this);


		
		final Intent intent = getIntent();
		this.current_action_code = intent.getIntExtra("action_code", 0);

		if(this.current_action_code==LOGIN_ACTION_CODE){
			// Login uses a rounded CusWebView (radius 20). In landscape on a 1920x1080 display,
			// the height is (int)(1080*0.73)=788 and the width (int)(788*1.48)=1166. In portrait
			// on 1080x1920, the width is (int)(1080*0.82)=885 and the height (int)(885*0.9)=796.
			CusWebView cusWebView = new CusWebView(this);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int mHeight = (int)(height*0.73);
			int mWidth = (int)(mHeight*1.48);
			
			//更改样式 开始
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				mWidth = (int)(width*0.82);
				mHeight = (int)(mWidth*0.9);
			}

			cusWebView.setRadius(mWidth, mHeight, 20);
			mWebView = cusWebView;
		}
		//更改样式 结束

		fixSize(0);
		_app_id = intent.getStringExtra("app_id");
		_app_key = intent.getStringExtra("app_key");

		// Non-empty login_key or open_id extras take priority over the pair loaded from
		// preferences.
		String _login_key = intent.getStringExtra("login_key");
		if(_login_key!=null&&!_login_key.equals("")){
			last_login_key = _login_key;
		}
		
		String _open_id = intent.getStringExtra("open_id");
		if(_open_id!=null&&!_open_id.equals("")){
			last_open_id = _open_id;
		}
		
		String _invite_code = intent.getStringExtra("ivc");
		
		if(_invite_code!=null&&!_invite_code.equals("")){
			inviter_info = "ivc="+_invite_code;
		}

		editor = preferences.edit();

		// Saves the app_id of each launch in the "youai_sdk" prefs.
		editor.putString("app_id", _app_id);
		editor.commit();

		initWebView(mWebView);
		ImageButton backBtn=new ImageButton(this);
		backBtn.setImageResource(android.R.drawable.ic_menu_revert);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads last_url rather than going back in the WebView history.
				mWebView.loadUrl(last_url);
				
			}
		});
		
		backBtn.setBackgroundColor(Color.argb(200,9,174,168));
		
		barLayout.setBackgroundColor(Color.argb(200,0,153,204));
		barLayout.addView(backBtn);
		barLayout.setVisibility(View.GONE);
		mLayout.addView(barLayout);
		mLayout.addView(mWebView);
		mWebView.setVisibility(View.INVISIBLE);

		setContentView(mLayout);
		if(this.current_action_code==LOGIN_ACTION_CODE){
			// Only the login window is passed to AndroidBug5497Workaround.assistActivity, after
			// its content view exists.
			AndroidBug5497Workaround.assistActivity(this);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Reads the same extra as before, so the value is unchanged.
		current_action_code = intent.getIntExtra("action_code", 0);

		// Each branch first sets the window size (1 = centered, 0 = full screen for pay), then
		// builds and loads its page.
		if (current_action_code == LOGIN_ACTION_CODE) {
			fixSize(1);
			login(intent);
		}
		else if (current_action_code == PAY_ACTION_CODE) {
			fixSize(0);
			pay(intent);
		}
		else if (current_action_code == CENTER_ACTION_CODE) {
			fixSize(1);
			center(intent);
		}
		else if (current_action_code == SHARE_ACTION_CODE) {
			fixSize(1);
			share(intent);
		}
		else if (current_action_code == FORUM_ACTION_CODE) {
			fixSize(1);
			forum(intent);
		}
		else if (current_action_code == KEFU_ACTION_CODE) {
			fixSize(1);
			kefu(intent);
		}
		else if (current_action_code == LOG_ACTION_CODE) {
			// The log request goes out on a background thread and no page is loaded, so the
			// WebView stays invisible and the Activity stays open.
			log(intent);
		} else if (current_action_code == OPEN_URL) {
			fixSize(1);
			open_url(intent);
		} else {
			fixSize(1);
			returnError("error action_code");
			return;
		}
		editor = preferences.edit();
		
		// The login time is recorded when the login page opens, not when a login succeeds.
		if (current_action_code == LOGIN_ACTION_CODE) {
	    	Long time_now=new Date().getTime();
	    	editor.putLong("last_login_time", time_now);
		}
		editor.commit();
	}
	// size_type: 0 全屏, 1 居中窗口, 2 居中窗口并显示返回栏
	private void fixSize(int size_type){
		// Repeated calls with the same type do nothing, so the second fixSize(1) in the login path
		// leaves the layout untouched.
		if(last_size_type==size_type){
			return;
		}
		last_size_type=size_type;
		// The centered size uses the same formulas as the login CusWebView. Type 0 replaces it
		// with the full display size; type 1 keeps it; type 2 keeps it and shows the back bar.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int mHeight = (int)(height*0.73);
		int mWidth = (int)(mHeight*1.48);
		//更改样式
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			
		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			mWidth = (int)(width*0.82);
			mHeight = (int)(mWidth*0.9);
		}	
		
		

		
		// The bar is hidden first so that only type 2 ends with it visible.
		barLayout.setVisibility(View.GONE);
		
		if(size_type==1){
		}
		else if(size_type==0){
			mWidth = width;
		    mHeight = height;
		}else if(size_type==2){
			barLayout.setVisibility(View.VISIBLE);
		}
		
		LinearLayout.LayoutParams webviewlayoutParams = new LinearLayout.LayoutParams(mWidth,mHeight);	
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		mWebView.setBackgroundColor(0x02);
		mWebView.setLayoutParams(webviewlayoutParams);
	}

	/**
	 * The progress dialog is dismissed first. The result then goes to the listener, or, when there
	 * is none, to setResult, so the caller's onActivityResult receives it.
	 */
	public void dispatchResult(int resultCode, Intent result){
		
		try {
			// Dismissing can throw if the window is already gone; the exception is logged and
			// ignored.
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(lastCallBack!=null){
			lastCallBack.onEventDispatch(resultCode, result);
		}else{
			setResult(resultCode, result);
		}
	}
	
	private String getMobileKey(){
		// Builds "MODEL|WxH|deviceId|window size", with spaces in the model name turned into
		// underscores. For example, "Pixel 3" on 1080x2160 gives "Pixel_3|1080_2160|<id>|" when
		// _window_size is empty.
		String mobile_info = android.os.Build.MODEL.replaceAll("\\s+", "_");
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();    
		display.getMetrics(dm);  
		mobile_info += "|"+dm.widthPixels+"_"+dm.heightPixels;
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId throws, for example because the phone permission is missing, the ID field
		// is left empty. A null ID becomes the text "null".
		try {
			mobile_info += "|"+tm.getDeviceId();
		} catch (Exception e) {
			mobile_info += "|";
		}
		mobile_info += "|"+_window_size;
		return mobile_info;
	}

	private void login(Intent intent) {
		// The parameters go after '#', so they reach the page in its URL fragment.
		String login_url = getOpenUrl("/login.html","");
		String userName=intent.getStringExtra("username");
		String password=intent.getStringExtra("password");
		String[] params = {};
		// Username and password are sent only when both are non-empty. Otherwise the saved
		// open_id/login_key pair is sent when present, or just the base parameters.
		if(userName!=null&&password!=null&&!userName.equals("")&&!password.equals("")){
			params =new String[]{"username="+userName,"password="+password};
		}
		else if(last_open_id!=""){
			params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key};
		}
		
		
		login_url += "#"+makeParams(params);

		YouaiSdkUtil.showLog(login_url);
		openUrl(login_url);
	}

	private void pay(Intent intent) {
		String pay_url = getOpenUrl("/pay.html","");

		String server_id = intent.getStringExtra("server_id");
		String server_name = intent.getStringExtra("server_name");
		String role_name = intent.getStringExtra("role_name");
		String callback = intent.getStringExtra("callback");
		int amount = intent.getIntExtra("amount", 0);
		// Only empty strings are rejected. A missing extra is null, which passes this check and
		// ends up in the URL as "null".
		if("".equals(server_id)||"".equals(role_name)||"".equals(callback)){
			returnError("error params");
			return;
		}

		// Credentials saved under "youai_msdk" take priority, but only when both open_id and
		// login_key are present there.
		SharedPreferences youai_msdk_preferences = getSharedPreferences("youai_msdk", MODE_PRIVATE);
		String open_id_extern = youai_msdk_preferences.getString("open_id", "");
		String login_key_extern = youai_msdk_preferences.getString("login_key", "");

		if(!"".equals(open_id_extern)&&!"".equals(login_key_extern)){
			last_open_id = open_id_extern;
			last_login_key = login_key_extern;
		}

		// The amount is sent as the integer passed to pay, with 0 if the extra is missing.
		String[] params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key,"server_id="+server_id,"server_name="+server_name,"role_name="+role_name,"amount="+amount,"callback="+callback};

		pay_url += "#"+makeParams(params);

		openUrl(pay_url);
	}

	
	private void center(Intent intent){
		String center_url = getOpenUrl("/center.html","");

		String[] params ={};
		if(last_open_id!=""){
		params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key};
		}
		center_url+="#"+makeParams(params);

		openUrl(center_url);
	}
	private void share(Intent intent){
		String share_url = getOpenUrl("/share.html","");

		String[] params ={};
		if(last_open_id!=""){
		params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key};
		}
		share_url+="#"+makeParams(params);

		openUrl(share_url);
	}
	private void forum(Intent intent){
		// The forum and support pages reuse center.html and differ only in the mod parameter:
		// topic_list here, kefu_list in kefu.
		String forum_url = getOpenUrl("/center.html","");

		String[] params ={};
		if(last_open_id!=""){
		params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key,"mod=topic_list"};
		}
		forum_url+="#"+makeParams(params);

		openUrl(forum_url);
	}
	private void kefu(Intent intent){
		String kefu_url = getOpenUrl("/center.html","");

		String[] params ={};
		if(last_open_id!=""){
		params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key,"mod=kefu_list"};
		}
		kefu_url+="#"+makeParams(params);

		openUrl(kefu_url);
	}
	public void open_url(Intent intent) {
		// The auth URL is not signed by makeParams. It is the server base plus
		// /user/auth2/weixin?, the saved weixinlogin params, the code and a millisecond timestamp.
		// With empty saved params it reads "...weixin?&code=<code>&timestamp=<ms>".
		String auth_url = Constant.getServerUrl(this)+"/user/auth2/weixin?";
		auth_url+= weixin_login_strparams;
		auth_url+="&code="+intent.getStringExtra("code");
		auth_url+="&timestamp="+new Date().getTime();
		YouaiSdkUtil.showLog("open_url"+auth_url);
		openUrl(auth_url);
	}
	private void log(Intent intent){
		String log_url = Constant.getServerUrl(this)+"/service/log";


		String log_key = intent.getStringExtra("log_key");
		Long log_data = intent.getLongExtra("log_data", 0);
		String  log_remark = intent.getStringExtra("log_remark");
		String[] params ={};
		if(last_open_id!=""){
		params = new String[]{"open_id="+last_open_id,"login_key="+last_login_key,"log_key="+log_key,"log_data="+log_data,"log_remark="+log_remark};
		}
		// Here the signed parameters go after '?', as a real query, because the URL is fetched
		// directly instead of being loaded into a page.
		final String _log_url = log_url+"?"+makeParams(params);

		// The request runs on its own thread because it is network I/O. Its response and any
		// failure are discarded.
		new Thread(new Runnable() {
			public void run() {
				try {
					_file.getStringFromUrl(_log_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The result intent carries err_msg and the action_code that failed. The Activity then
	 * finishes.
	 */
	private void returnError(String err_msg){
		Intent intent = new Intent();
		intent.putExtra("err_msg", err_msg);
		intent.putExtra("action_code", current_action_code);
		dispatchResult(ERROR_ACTION_CODE, intent);
		finish();
	}

	private String getOpenUrl(String file,String param)
	{
		String filename = _file.getSdkDirPath(this)+styleName;
		File fileSdk = new File(filename);
		if(fileSdk.exists()){
			_local_url = "file://"+filename;
			return "file://"+filename+file+param;
		}else{
			try {
				String[] style_files = this.getAssets().list(styleName);
				// A null listing or an IOException falls through to the assets path.
				if(style_files!=null && style_files.length<=0){
					_local_url = Constant.getServerUrl(this)+"/static/"+styleName;
					return Constant.getServerUrl(this)+"/static/"+styleName+file+param;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			_local_url = mSdkAssetPath+styleName;
			return mSdkAssetPath+styleName+file+param;
		}		
	}

	private void openUrl(String url_) {
		// Dims the area around the page with a semi-transparent black background while it loads.
		mLayout.setBackgroundColor(Color.argb(150,0,0,0));
		strWelcome="努力加载中...";
		YouaiSdkUtil.showLog(url_);
		Intent intent = getIntent();
		// Both branches load the same URL. The code branch also flips send_weixin_login_one_time.
		if(intent.getStringExtra("code")!=null) {
			YouaiSdkUtil.showLog("i9133 open"+url_);
			mWebView.loadUrl(url_);
			send_weixin_login_one_time=!send_weixin_login_one_time;
		}
		else{
			mWebView.loadUrl(url_);
		}
	}

	private String makeParams(String[] params_old) {
		// The timestamp is in seconds, unlike the millisecond timestamps used in other URLs.
		Date da =new Date();
		long time = da.getTime() / 1000;
		String mobile_key = getMobileKey();
		String[] params_1={};
		// The base set is mk, timestamp, ver and app_id, plus ivc when an inviter code was given.
		if(inviter_info!=""){
			params_1=new String[]{"mk="+mobile_key, "timestamp="+time, "app_id="+_app_id,"ver="+sdkVersion,inviter_info};
		}
		else{
			params_1=new String[]{"mk="+mobile_key, "timestamp="+time, "ver="+sdkVersion, "app_id="+_app_id};
		}

		String[] params = new String[params_old.length+params_1.length];
		System.arraycopy(params_old, 0, params, 0, params_old.length);  
		System.arraycopy(params_1, 0, params, params_old.length, params_1.length);  
		// The full "key=value" strings are sorted, so the order follows keys and then values. For
		// example, [open_id=7, login_key=k] plus the base set becomes app_id, login_key, mk,
		// open_id, timestamp, ver.
		Arrays.sort(params);
		
		String str_params = "";
		String str_sign   = "";
		for (String param : params) {
			// split("=") yields an empty array only for a string made only of '=' characters, so
			// only such entries are skipped. An empty string still gives one element and is kept.
			if(param.split("=").length<=0){
				continue;
			}
			// The signature covers the raw, unencoded pairs joined with '&', in sorted order, with
			// the trailing '&' left in place.
			str_sign += param+"&";
			String tmpKey = param.split("=")[0];
			// Only values are URL-encoded, using the platform default charset; keys are sent as
			// they are.
			String tmpValue = URLEncoder.encode(param.replace(tmpKey+"=", ""));

			str_params += tmpKey+"="+tmpValue+"&";
		}
		// The app key is appended right after the last '&'. The text hashed is, for example,
		// "app_id=A&login_key=k&...&ver=V&" followed by the key. The lowercase hex digest is added
		// last as sign=.
		str_sign += _app_key;
		String sign = md5(str_sign);
		str_params += "sign="+sign;
		return str_params;
	}
	// 加密
	private String md5(String string) {
		// Turns the 16-byte MD5 digest into 32 lowercase hex characters.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so non-ASCII values hash according to
			// it.
			byte[] btInput = string.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The & 0xf is needed because the byte is sign-extended to int. For 0xA3 (-93),
				// >>> 4 gives 0x0FFFFFFA, masked to 0xA, giving 'a', and the low nibble gives '3',
				// so the output is "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// On any failure the result is null, which makeParams then adds as "sign=null".
			return null;
		}
	}



	/**
	 * Makes the page visible on first load and dismisses any progress dialog. Exceptions from
	 * either step are logged and ignored.
	 */
	private void finishLoadedWebView() {
		try {
			if (mWebView.getVisibility() == View.INVISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
			}
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTipDialog(final String targetUrl) {
		// Calls updateSdk with isInit false, which deletes the unpacked bundle and rebuilds it
		// from the staged zip or the assets. It then shows the dialog on the UI thread; its button
		// reloads targetUrl and shows the page.
		new Thread(new Runnable() {
            public void run() {
            	updateSdk(YouaiSDK.this,false);	
            	runOnUiThread(new Runnable() {
            	    public void run() {
            	    	@SuppressLint("NewApi") 
           		 	AlertDialog.Builder builder = new AlertDialog.Builder(YouaiSDK.this);
			            builder.setTitle("提示");
			            builder.setMessage("文件损坏，请重试");
			            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
			    				mWebView.loadUrl(targetUrl);
			    				mWebView.setVisibility(View.VISIBLE);
			    			}
			    		});
			    		builder.show();
            		}
           		});
            }
        }).start();

	}

	/**
	 * Loads a styled but empty HTML page, then removes child views and hides the WebView.
	 */
	private void showErrorMsg(String msg, String targetUrl) {
		YouaiSdkUtil.showLog("targetUrl:"+targetUrl);
		String error_html = "<html><head><meta name=\"viewport\" content=\"width=device-width,user-scalable=0\" /><style type=\"text/css\">\n"
				+ "body{background-color:#00000000;padding-top:50px;line-height:1.5em;font-size:14pt;text-align:center}\n"
				+ "a{border:1px solid #ddd;padding:5px 10px;display:inline-block;margin:10px auto;text-decoration:none;}"
				+ "</style></head><body></body></html>";
		mWebView.loadData(error_html, "text/html; charset=utf-8", null);

		mWebView.removeAllViews();
		mWebView.setVisibility(View.GONE);
	}


	private void sendMessage(String phone, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits long text into parts sized for SMS. Each part is sent on its own,
		// with no sent or delivery intents.
		List<String> texts = smsManager.divideMessage(content);
		for (String text : texts) {
			smsManager.sendTextMessage(phone, null, text, null, null);
		}
	}

	private void openWeb(String webUrl) {
		Intent intent = null;
		if (webUrl.indexOf("http://") == 0 || webUrl.indexOf("https://") == 0) {
			Uri uri = Uri.parse(webUrl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else {
			intent = getPackageManager().getLaunchIntentForPackage(webUrl);
		}
		startActivity(intent);
	}

	@SuppressLint("NewApi") private void initWebView(WebView mWebView) {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page JavaScript can call window.android.screenShot(). Methods marked
		// @JavascriptInterface run on the WebView's JavaBridge thread, not on the UI thread.
		mWebView.addJavascriptInterface(new Object(){
			@JavascriptInterface
		    public void screenShot(){
		    	
		    	YouaiSdkUtil.showLog("screenshot");
		    	screenshot();
		    }
		},"android");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setTextZoom(100);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setDomStorageEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存

		webSettings.setAppCacheEnabled(false);

		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			File dir = mContext.getDatabasePath("i9133DbName");
			webSettings.setDatabasePath(dir.getPath());
		}


		 if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
             webSettings.setAllowUniversalAccessFromFileURLs(true);
		 }

		// Downloads are not handled in the WebView; the URL is passed to whatever app handles
		// ACTION_VIEW.
		mWebView.setDownloadListener(new DownloadListener(){		
			public void onDownloadStart(String url,String userAgent, String contentDisposition,String mimetype,long contentLength)
			{	
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 		        startActivity(intent);		        
 		        return;				
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Each time the cache reaches its limit, the quota is raised to twice the space
				// requested.
				quotaUpdater.updateQuota(spaceNeeded*2);
			}
			// 修改控制台log输出
			@SuppressLint("NewApi") public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String message = consoleMessage.message();
				int lineNumber = consoleMessage.lineNumber();
				String sourceID = consoleMessage.sourceId();
				ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
				// A console message that contains both "Uncaught" and "Error" removes the file
				// sdkType/app.<styleName> from storage.
				if(message.indexOf("Uncaught")!=-1&&message.indexOf("Error")!=-1){
					_file.removeSDFile(sdkType+"/app."+styleName);
				}
				YouaiSdkUtil.showLog("[WebView]"+String.format(
					"[%s] sourceID: %s lineNumber: %d message: %s",
					messageLevel, sourceID, lineNumber, message));
				return super.onConsoleMessage(consoleMessage);
				}
			public void onConsoleMessage(String message, int lineNumber,
										 String sourceID) {
				if(message.indexOf("Uncaught")!=-1&&message.indexOf("Error")!=-1){
					_file.removeSDFile(sdkType+"/app."+styleName);
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});



		mWebView.setWebViewClient(new WebViewClient() {

			// A finished load is what makes the initially hidden page visible.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				YouaiSdkUtil.showLog("onPageFinished:"+url);
				finishLoadedWebView();

			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				YouaiSdkUtil.showLog("onReceivedError:"+errorCode+failingUrl+"\n"+description);
				//clean cache
				mWebView.clearHistory();
				mWebView.clearCache(true);
				// 加载失败时改用assets中的页面
				if(failingUrl.contains("login.html")){
					String tempUrl = mSdkAssetPath+styleName+"/"+failingUrl.substring(failingUrl.indexOf("login.html"));
					YouaiSdkUtil.showLog(tempUrl);
					mWebView.loadUrl(tempUrl);
				}else if(failingUrl.contains("pay.html")){
					String tempUrl = mSdkAssetPath+styleName+"/"+failingUrl.substring(failingUrl.indexOf("pay.html"));
					YouaiSdkUtil.showLog(tempUrl);
					mWebView.loadUrl(tempUrl);
				}

			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageFinished(view, url);
				YouaiSdkUtil.showLog("onPageStarted:"+url);


			}



			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				YouaiSdkUtil.showLog("shouldOverrideUrlLoadingfinish:"+url);
				if (url.indexOf("sdk://") == 0) {
					if (url.indexOf("?") == -1) {
						url += "?";
					}

					String strCmd 		= url.split("\\?")[0];
					String strParams 	= url.substring(url.indexOf("?") + 1);
					String command = strCmd.replace("sdk://", "");
					int result_code;
					Intent intent = new Intent();
					if (command.equals("login")) {
						result_code = LOGIN_ACTION_CODE;
					} else if (command.equals("pay")) {
						result_code = PAY_ACTION_CODE;
					} else if (command.equals("share")) {
						result_code = SHARE_ACTION_CODE;
					} else if (command.equals("exit")) {
						// Exit and error results carry the action_code of the page that produced
						// them, so the listener knows which flow ended.
						result_code = EXIT_ACTION_CODE;
						intent.putExtra("action_code", current_action_code);
					} else if(command.equals("error")) {
						result_code = ERROR_ACTION_CODE;
						intent.putExtra("action_code", current_action_code);
					}else if(command.equals("changeServer")) {
						// Takes everything after the first '=' and saves it as server_url in the
						// "youai_sdk" prefs. The page stays open.
						String server_url = strParams.substring(strParams.indexOf("=")+1);

						editor =preferences.edit();
						editor.putString("server_url", server_url);
						editor.commit();
						return true;
					}
					else if(command.equals("sms")) {		
						String phone = "";
						String text = "";
						// Only the phone and text pairs are read, and their values are not
						// URL-decoded. Nothing is sent until the user confirms in the dialog.
						String[] params = strParams.split("&");	
						for(String param : params) {			
							if(param.split("=")[0].equals("phone")) {
								phone = param.split("=", -1)[1];
							}else if(param.split("=")[0].equals("text")) {
								text = param.split("=", -1)[1];
							}
						}
						final String smsPhone = phone;
						final String smsText = text;
						new AlertDialog.Builder(YouaiSDK.this)
								.setTitle("提示")
								.setMessage("发送短信至 " + smsPhone + "：\n" + smsText)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												sendMessage(smsPhone, smsText);
											}
										}).setNegativeButton("取消", null)
								.show();
						return true;
					}else if(command.equals("open")) {
						String open_url = strParams.substring(strParams.indexOf("=")+1);
						YouaiSdkUtil.showLog("open"+open_url);
						openWeb(open_url);
						return true;
					}else if(command.equals("finishLoad")){
						finishLoadedWebView();
						return true;
					}else if (command.equals("alipay")){
						// The whole parameter string is passed unchanged as the Alipay order info.
						final String orderInfo = strParams;
						YouaiSdkUtil.showLog("alipay"+orderInfo);
										// The handler is created here, on the UI thread that runs
										// this callback, so the result can update the WebView.
										mHandler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												if (msg.what == 1) {
													// The raw result is parsed by Result. Its getResult
													// text is pushed into the page the same way
													// openWebView does.
													Result resultObj = new Result((String) msg.obj);
													YouaiSdkUtil.showLog("alipay"+resultObj.getResult());
													String jsString = "javascript:(function(){Core.Data.success_msg='"+resultObj.getResult()+"';window.location.hash='#pay_result&force';})()";
													YouaiSdkUtil.showLog("alipay"+jsString);
													mWebView.loadUrl(jsString);
												}
											}
										};

										// PayTask.pay blocks until payment ends, so it runs on a
										// worker thread and posts its raw result as message 1.
										new Thread() {
											public void run() {
												PayTask alipay = new PayTask(YouaiSDK.this);
												String result = alipay.pay(orderInfo,true);
												Message msg = new Message();
												msg.what = 1;
												msg.obj = result;
												mHandler.sendMessage(msg);
											};
										}.start();
										return  true;
					} else if(command.equals("weixin"))
					{
						String[] params = strParams.split("&");
						Map<String, String> resultunifiedorder = new HashMap<String, String>();
						// Each pair is split on '=', and the first two pieces become the key and
						// value. Pairs with no '=' are dropped.
						for (String param : params) {
							if (param.split("=").length >= 2) {
								resultunifiedorder.put(param.split("=")[0], param.split("=")[1]);
							}
						}
						YouaiSdkUtil.showLog("weixin"+resultunifiedorder.toString());

						PayReq request = new PayReq();
						request.appId = resultunifiedorder.get("appid");
						request.partnerId = resultunifiedorder.get("partnerid");
						request.prepayId = resultunifiedorder.get("prepayid");
						request.packageValue = resultunifiedorder.get("package");
						request.nonceStr = resultunifiedorder.get("noncestr");
						request.timeStamp = resultunifiedorder.get("timestamp");
						request.sign = resultunifiedorder.get("sign");

						// The request goes to WeChat and this Activity finishes at once. Nothing
						// here waits for the payment result.
						msgApi.sendReq(request);
						finish();
						return true;
					}
					else if(command.equals("weixinlogin"))
					{
						YouaiSdkUtil.showLog("weixinlogin"+strParams);
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						// The params are saved for open_url(Intent), which later adds them to the
						// auth URL together with the code WeChat returns.
						weixin_login_strparams=strParams;
						msgApi.sendReq(req);
						finish();
						return true;
					}
					else if(command.equals("qq_login"))
					{
						// Consumed without any action.
						return true;
					}
					else {
						// An unknown command still falls through, so its parameters are packed and
						// dispatched with ERROR_ACTION_CODE.
						result_code = ERROR_ACTION_CODE;
					}
					String[] params = strParams.split("&");
					editor = preferences.edit();

					String account_data = "";
					// Every key=value pair becomes a result extra. open_id and login_key are also
					// saved to prefs, so the next onCreate reuses them. For example,
					// "open_id=7&login_key=k&x" gives two extras, and "x" is skipped.
					for (String param : params) {
						if (param.split("=").length >= 2) {
							intent.putExtra(param.split("=")[0], param.split("=")[1]);
							if(param.split("=")[0].equals("open_id")||param.split("=")[0].equals("login_key")){
								editor.putString(param.split("=")[0], param.split("=")[1]);
								if(account_data!="")
									account_data+=",";
								// Builds {"open_id":"7","login_key":"k"}-style text, which is only
								// logged.
								account_data +="\""+param.split("=")[0]+"\":\""+param.split("=")[1]+"\"";
							}
							YouaiSdkUtil.showLog("test"+param);
						}
					}
					editor.commit();
					account_data = "{"+account_data+"}";
					YouaiSdkUtil.showLog("test"+account_data);
					dispatchResult(result_code, intent);
					finish();
					return true;
				}
				else if(url.indexOf("sms:")==0){

					// Opens the system SMS composer instead of sending. For example,
					// "sms:123?body=hi" gives recipient 123 and body "hi".
					String [] urls = url.split("\\?");
					String strDestAddress = urls[0].replace("sms:", "");
					String strMessage = "";
					if(urls.length>1){
						strMessage = urls[1].replace("body=", "");
					}
					Uri smsToUri = Uri.parse("smsto:" + strDestAddress);
					Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
					if(!strMessage.equals(""))
						it.putExtra("sms_body", strMessage);
					startActivity(it);
					return true;
				}
				else if(url.indexOf("tel:")==0){
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					return true;
				}
				else if (url.indexOf("weixin:")==0){
					// The WeChat link is opened only when the com.tencent.mm package is installed.
					// After handing off, the WebView is destroyed and the Activity finishes;
					// otherwise a toast is shown and the page goes back.
					if(YouaiSdkUtil.isInstalledPackage(YouaiSDK.this,"com.tencent.mm"))
					{
						Intent intent=new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						mWebView.destroy();
						finish();
					}
					else
					{
						Toast.makeText(YouaiSDK.this,"请先安装微信再操作", Toast.LENGTH_LONG).show();
						mWebView.goBack();
					}
					return true;
				}
				else if (url.indexOf("alipays:")==0) {
					final Activity thisActivity = YouaiSDK.this;
					 if (url.startsWith("alipays:") || url.startsWith("alipay")) {
						 // With no app to handle the link, startActivity throws and a dialog
						 // offers to open the download page instead.
						 try {
							 thisActivity.startActivity(new Intent(
									 "android.intent.action.VIEW",
									 Uri.parse(url)));
							 mWebView.destroy();
							 finish();
						 } catch (Exception e) {
							 new AlertDialog.Builder(thisActivity)
									 .setMessage("未检测到支付宝客户端，请安装后重试。")
									 .setPositiveButton("立即安装",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Uri alipayUrl = Uri.parse("https://d.alipay.com");
													thisActivity.startActivity(new Intent("android.intent.action.VIEW", 
														alipayUrl));
												}
											}).setNegativeButton("取消", null)
									.show();
						 }

						 return true;
					 }	
				}
				return super.shouldOverrideUrlLoading(view, url);
			}


		});


	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled inside the page only while the page is visible and has history.
			// Pages from the server or the local bundle run their own Core.back(); other pages use
			// native goBack.
			if (mWebView.canGoBack()&&mWebView.getVisibility()==View.VISIBLE) {
				String the_url = mWebView.getUrl();
				YouaiSdkUtil.showLog("the_url:"+the_url);
				if (the_url.indexOf(Constant.getServerUrl(this)) != -1||the_url.indexOf(_local_url) != -1){
					mWebView.loadUrl("javascript:Core.back()");
				} else {

					mWebView.goBack();
				}

				return true;
			}

			// With no history left, Back reports EXIT_ACTION_CODE with the current action code and
			// finishes. The key event then still reaches super.onKeyDown.
			Intent intent = new Intent();
			intent.putExtra("action_code", current_action_code);
			dispatchResult(EXIT_ACTION_CODE, intent);
			finish();
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The Menu key is forwarded to the page's Core.menu().
			mWebView.loadUrl("javascript:Core.menu()");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it does not outlive the Activity window.
		if(dialog!=null)
			dialog.dismiss();
	}
	
	private void screenshot(){
	    // Saves a PNG of the whole window to <external storage>/<sdkType>/<sdkType>_<millis>.png,
	    // adds it to the MediaStore gallery, and asks the media scanner to index the file.
	    File dir_sdktype = new File( Environment.getExternalStorageDirectory(), sdkType);
	    if ( ! dir_sdktype.exists() ){
	        dir_sdktype.mkdirs();
	    }
	    File file = new File(dir_sdktype, sdkType+"_"+System.currentTimeMillis()+".png");
	    String fname=file.getAbsolutePath();
	    View view = getWindow().getDecorView();
	    // The decor view's drawing cache supplies the bitmap. If it is null, no file is written
	    // and only the gallery insert is attempted.
	    view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
	    Bitmap bitmap = view.getDrawingCache();
	    if (bitmap != null) {
	        System.out.println("bitmap got!");
	        FileOutputStream out;
	        try {
	            out = new FileOutputStream(fname);
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	            System.out.println("file" + fname + "output done.");
	            out.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } else {
	        System.out.println("bitmap is NULL!");
	    }
	    try {
			MediaStore.Images.Media.insertImage(getContentResolver(),fname, file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
	    // The toast appears only when the file was actually written.
	    if(file.exists()){
	    	Toast.makeText(YouaiSDK.this,"游客账号已截图保存" , Toast.LENGTH_SHORT).show();
	    }
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
     	intent.setData(Uri.parse("file://" + fname));
     	sendBroadcast(intent);
	}
	
}
