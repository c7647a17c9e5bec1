/*
 * Keeps the host Activity, its layout, app id, platform, channel and two flags in static fields,
 * and offers helpers built on that stored Activity. The helpers cover screen metrics and dp
 * conversion, alerts, opening URLs, one SharedPreferences file for string, int and long values,
 * connectivity checks, debug-gated logging, device identifiers and manifest meta-data. init must
 * run before any helper that touches the Activity. After recyle those helpers throw
 * NullPointerException. Only the Context-taking overloads, the Build-based getters and the plain
 * field accessors work without it.
 */
package lb.moregame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.moregame.LBMoreGame;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Utils {

	/**
	 * Set by init and cleared by recyle; most helpers below reach resources, system services or
	 * preferences through it.
	 */
	private static Activity activity = null;
	private static RelativeLayout absLayout = null;
	private static String thisAppId;
	/**
	 * Not set by init, so it stays null until setDefUrl is called.
	 */
	private static String defUrl;
	private static String channel;
	private static LBMoreGame.Platform platform;
	private static boolean appPaused = false;
	/**
	 * Defaults to false, so LogDebug stays silent until setLogDebugEnabled(true); LogError always
	 * logs.
	 */
	private static boolean logDebugEnabled = false;
	
	public static void init(Activity act, RelativeLayout layout, String appId, LBMoreGame.Platform platform, String channel){
		
		activity = act;
		absLayout = layout;
		thisAppId = appId;
		Utils.platform = platform;
		Utils.channel = channel;
		
	}
	
	/**
	 * Clears only the Activity and layout references; the app id, platform, channel and flags keep
	 * their values.
	 */
	public static void recyle(){
		activity = null;
		absLayout = null;
	}
	
	public static Activity getActivity(){
		return activity;
	}
	public static RelativeLayout getAbsLayout(){
		return absLayout;
	}
	
	public static String getThisAppId(){
		return thisAppId;
	}
	
	public static void setThisAppId(String appId){
		thisAppId = appId;
	}
	
	public static LBMoreGame.Platform getPlatform(){
		return platform;
	}

	public static String getPlatformString(){
		// Every value other than the one tested, including null, maps to the second label.
		return (platform == LBMoreGame.Platform.Amazon) ? "Amazon" : "GooglePlay";
	}
	
	public static String getChannel(){
		return channel;
	}

	public static String getPlatformStoreName(){
		// Gives the channel passed to init, not a value derived from the platform.
		return getChannel();
	}
	
	public static String getDefUrl(){
		return defUrl;
	}
	
	public static void setDefUrl(String url){
		defUrl = url;
	}
	
	public static boolean isAppPaused(){
		return appPaused;
	}
	
	public static void setAppPaused(boolean paused){
		appPaused = paused;
	}
	
    /**
     * Pixel size of the default display at call time, so width and height swap when the device
     * rotates.
     */
    public static Point getScreenSize(){
		
        Display display = activity.getWindowManager().getDefaultDisplay();
    	int w = display.getWidth();
        int h = display.getHeight();
		
    	return new Point(w, h);
    }
    
    public static boolean isLandscape(){
    	// Only the exact requested landscape constant counts; sensor or reverse landscape requests
    	// return false.
    	return (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    public static int dip2px(Context context, float dpValue) {  
    	// Rounds to nearest by adding 0.5 before truncating: density 2.0 and 10.3dp give 20.6 +
    	// 0.5 = 21.1, so 21 px.
    	final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
      
    public static int px2dip(Context context, float pxValue) {  
        // Inverse rounding: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11 dp.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
    
    public static int dip2px(float dpValue) {  
    	return dip2px(activity, dpValue);
    }  
      
    public static int px2dip(float pxValue) {  
    	return px2dip(activity, pxValue);
    } 
    
    public static void alert(Context context, String title, String message) {        
        
    	AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(title);
        bld.setMessage(message);
        // A null listener makes the OK button just close the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
        
    }
    
    public static void showMsgDialog(String titleAndMsg){
    
    	// Splits on a literal pipe: "Title|Body" gives title "Title" and message "Body". "Body"
    	// alone shows with a null title, and parts after a second pipe are ignored.
    	String[] values = titleAndMsg.split("\\|");
    	if(values.length > 1){
    		Utils.alert(activity, values[0], values[1]);
    	}else{
    		Utils.alert(activity, null, values[0]);
    	}
    	
    }
    
    public static String getDeviceModel(){
    	return android.os.Build.MODEL;
    }
    
    public static String getThisAppVersionName(){
    	
    	// Stays at this fallback when the package manager cannot find this app's own package.
    	String s = "unknow";
        try {
            s = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return s;
    }
    
	public static String getPackageName(){
		return activity.getPackageName();
	}
    
    public static void openURL(String url){

    	try {
	    	Uri uri = Uri.parse(url);
	    	Intent it = new Intent(Intent.ACTION_VIEW, uri); 
	    	
	    	// Market-scheme links are pinned to one store package when this app's package name
	    	// ends with the tested suffix; otherwise the system chooses a handler.
	    	if((url.startsWith("appmarket") || url.startsWith("market")) && getPackageName().endsWith("huawei")){
	    		it.setPackage("com.huawei.appmarket");
	    		Log.i("LBMG", "Huawei App. Open App with Huawei Market.");
	    	}
	    	activity.startActivity(it);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
	}
    
    public static String readSharedPreferences(String key){
    
    	// Every preference helper here uses this one file in private mode (0); a missing key reads
    	// as an empty string.
    	SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", 0);
		
    	return datas.getString(key, "");
    }
    
    public static void writeSharedPreferences(String key, String value){
    
    	SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", 0).edit();
		
		dataEditor.putString(key, value);
		
		// commit writes to disk synchronously on the calling thread before returning.
		dataEditor.commit();
    }
    
    public static int readSharedPreferencesInt(String key, int defValue){
        
    	SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", 0);
    	return datas.getInt(key, defValue);	    	
    }
    
    public static void writeSharedPreferencesInt(String key, int value){
    
    	SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", 0).edit();
		dataEditor.putInt(key, value);
		dataEditor.commit();
				
    }
    
    public static void addSharedPreferencesInt(String key, int value){
    	
    	// A missing key starts at 0, so stored 5 plus 3 gives 8; the sum follows Java int
    	// arithmetic and wraps past Integer.MAX_VALUE.
    	int v = readSharedPreferencesInt(key, 0);
    	writeSharedPreferencesInt(key, v + value);
    	
    }
    
    public static long readSharedPreferencesLong(String key, long defValue){
        
    	SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", 0);
    	return datas.getLong(key, defValue);	    	
    }
    
    public static void writeSharedPreferencesLong(String key, long value){
    
    	SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", 0).edit();
		dataEditor.putLong(key, value);
		dataEditor.commit();
				
    }
    
    public static boolean isInternetConnected(){
    	
    	boolean result = false;
    	
    	try{
    		// Any exception while querying leaves the result false, the same as having no
    		// connected network.
    		ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);        
            NetworkInfo info = manager.getActiveNetworkInfo();

            if(info!=null  && info.isConnected()){
            	result = true ;                         
            }else{
            	result = false ;
            } 
    	}catch(Exception ex){}
    	
    	if(!result){
    		LogError("internet is not connected");
    	}
        
        return result;
    	
    }
    
    public static void setLogDebugEnabled(boolean enabled){
    	logDebugEnabled = enabled;
    }
    
    public static void LogError(String msg){
    	Log.e("LBMG", msg);
    }
    
    public static void LogDebug(String msg){
    	if(logDebugEnabled) Log.d("LBMG", msg);
    }
    
    public static String getUDID(){
    	
        // Tries three identifiers in order, moving on when one is null or empty: the ANDROID_ID
        // setting, then Build.SERIAL, then the hashed Wi-Fi MAC. The result can still be empty.
        String id = Settings.System.getString(activity.
        		getContentResolver(), Settings.Secure.ANDROID_ID);
        
        if(id==null || id.length()<=0){
        	id = android.os.Build.SERIAL;
        }
        if(id==null || id.length()<=0){
        	id = getMacSHA1();
        }
        return id;
        
    }
    
    public static String getMacSHA1() {
        String result = "";
        WifiManager wifi = (WifiManager)activity.getApplicationContext()
          .getSystemService(android.content.Context.WIFI_SERVICE);
        
        // Returns an empty string when there is no Wi-Fi service, no connection info or no MAC.
        if(wifi == null) return result;
        
        WifiInfo info = wifi.getConnectionInfo();
        
        if(info==null) return result;
        
        String mac = info.getMacAddress();

        if(mac!=null && mac.length()!=0){

        	// "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which parses two hex digits at a time
        	// into 6 bytes.
        	mac = mac.replaceAll(":", "").toLowerCase();
        	
        	byte[] macBytes = new byte[mac.length()/2];
        	for(int i = 0, c = mac.length(); i<=c-2; i+=2){
        		 macBytes[i/2] = (byte)Integer.parseInt(mac.substring(i, i+2), 16);
        	}
        	
        	try{
	        	MessageDigest digest = MessageDigest.getInstance("SHA-1");
	        	digest.update(macBytes);
		        byte[] data = digest.digest();
		        int len = data.length;  
		        StringBuilder sb = new StringBuilder(len << 1);
		        String shex;
		        for (int i = 0; i < len; i++) {  
		            // Masking with 0xFF makes bytes unsigned; a one-digit result such as "a" for
		            // 0x0A gets a leading zero, so the 20-byte digest yields 40 hex characters.
		            shex = Integer.toString(data[i] & 0xFF, 16);  
		            if (shex.length() == 1)  
		                sb.append('0');  
		            sb.append(shex);  
		        }
		        result = sb.toString();
        	}catch(NoSuchAlgorithmException ex){}
        	
        }
        
        return result;
     }
    
    public static String getGAID(Context context) {
    	return "";
    }
    
    public static String getSDCardPath(String subFolder){
		
		// Creates the subfolder under external storage if it is absent and returns the absolute
		// path string.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/" + subFolder;
		
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return path;
		
	}
    
    public static String getOSVersion(){
    	// Formats as the API level, a comma, and the release name, for example "28,9".
    	return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }
    
    public static String getMNC(){
    	
    	String s = "";
    	TelephonyManager telManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
	    if(telManager == null) return s;
	    
	    // SIM operator code from the telephony service; both a missing service and a null result
	    // give an empty string.
	    s =  telManager.getSimOperator();
	    if(s==null){
	    	s = "";
	    }
	    return s;
    }
    
    public static void umengEvent(String param){
    }
    
    public static String getMetaData(String key) {
    	
    	String result = "";

    	ApplicationInfo info;
    	try {
    		info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		return result;
    	}

    	if (info.metaData == null){
    		result = "";
    	}else{
        	result = info.metaData.getString(key);
        	if(result == null){
        		int resultInt = info.metaData.getInt(key, -1);
        		if(resultInt != -1){
        			result = String.valueOf(resultInt);
        		}else{
        			result = "";
        		}
        	}
    	}
    	
    	return result;
    }
    
    /**
     * Reads only the int form of the key; a value stored as a string gives an empty string here.
     */
    public static String getMetaDataIntString(String key) {
    	
    	String result = "";

    	ApplicationInfo info;
    	try {
    		info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		return result;
    	}

    	if (info.metaData == null){
    		result = "";
    	}else{
    		int resultInt = info.metaData.getInt(key, -1);
    		if(resultInt != -1){
    			result = String.valueOf(resultInt);
    		}else{
    			result = "";
    		}
    	}
    	
    	return result;
    }
    
    public static int getMetaDataInt(String key, int defaultValue) {
    	
    	int result = defaultValue;

    	ApplicationInfo info;
    	try {
    		info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		return result;
    	}

    	if (info.metaData != null){
    		result = info.metaData.getInt(key, defaultValue);
    	}
    	
    	return result;
    }
    
}
