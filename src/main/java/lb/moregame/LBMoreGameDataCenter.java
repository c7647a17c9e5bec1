/*
 * Keeps one shared copy of the more-game listing. updateMoreGameData queues an HTTP string request
 * whose body is cached under a fixed key, and the response listener parses the XML with the nested
 * SAX handler into an LBMoreGameData, stores it, and reports start, failure or completion to the
 * registered callbacks. Until a download arrives, readers fall back to a synchronous cache-only
 * read of the same key, so the UI can show the last stored listing. On the restricted store
 * platforms, getCurrentMoreGameData withholds that fallback until a download has succeeded. When a
 * new listing replaces an older one, cached icons whose version changed are evicted, and the
 * instance also holds one bound native ad View with a single change listener.
 */
package lb.moregame;

import android.util.Log;
import android.view.View;

import com.fenvabex.sdk.promo.inter.LBInterApkInstaller;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LBMoreGameDataCenter
{
	/**
	 * Shared by the network request and the cache-only read, so both see the same stored XML body.
	 */
	private static final String XML_CACHE_KEY = "moregamexml";
	/**
	 * Passed to NoHttp.newRequestQueue as the number of requests the queue runs at once.
	 */
	private static final int DOWNLOAD_QUEUE_SIZE = 5;
	private static LBMoreGameDataCenter instance = null;
	
	/**
	 * Set only once onSucceed accepts a response and never reset; it lets getCurrentMoreGameData
	 * serve cached data on restricted platforms.
	 */
	private boolean downloadXmlSuccessful;
	/**
	 * Stops updateMoreGameData from queuing a second request while one is in flight; it is cleared
	 * in onSucceed, onFailed and onFinish.
	 */
	private boolean isUpdatingXml;
	private String thisAppId;
	/**
	 * Latest parsed listing, filled by the cache-only read or by a successful download; null until
	 * one of them succeeds.
	 */
	private LBMoreGameData currentMoreGameData;
	private RequestQueue requestQueue;
	
	private List<UpdateMoreGameXmlDataCallback> updateMoreGameCallbackList;
	private OnResponseListener<String> updateXmlListener; 
	
	private OnNativeAdViewChangedCallback nativeAdViewCallback;
	private View nativeAdView;
	
	public LBMoreGameDataCenter()
	{
		this.thisAppId = "";
		this.nativeAdViewCallback = null;
		this.nativeAdView = null;
		this.updateMoreGameCallbackList = new ArrayList<UpdateMoreGameXmlDataCallback>();
		// One listener serves every update request; the request's what value is always 0 and is
		// ignored.
		this.updateXmlListener = new OnResponseListener<String>()
		{
			@Override
			public void onStart(int what)
			{
			}
			@Override
			public void onSucceed(int what, Response<String> response)
			{
				LBMoreGameDataCenter.this.isUpdatingXml = false;
				
				boolean fromCache = response.isFromCache();
				Log.d("LBMG", "lbmoregame update moregame xml succeed, fromcache:" + fromCache);
				
				LBMoreGameData oldMoreGameData = LBMoreGameDataCenter.this.currentMoreGameData;
				LBMoreGameData newMoreGameData = null;
				// If the cache answered and data is already in memory, that object is reused,
				// since the earlier cache read parsed the same stored body; a network body, or a
				// cache hit with nothing loaded, is parsed below.
				if (fromCache && oldMoreGameData != null)
				{
					newMoreGameData = oldMoreGameData;
				}
				else
				{
					String xmlStr = response.get();
					// An empty body fails the update without touching currentMoreGameData, so the
					// previous listing stays available.
					if (xmlStr == null || xmlStr.length() == 0)
					{
						Utils.LogDebug("lbmoregame error, xmlstring length=" + ((xmlStr == null) ? "null" : String.valueOf(xmlStr.length())));
						invokeUpdateMoreGameXmlCallbackFailed("empty xml");
						return;
					}
					
					newMoreGameData = parseMoreGameDataFromString(xmlStr);
					if (newMoreGameData == null)
					{
						invokeUpdateMoreGameXmlCallbackFailed("parse xml error");
						return;
					}
					LBMoreGameDataCenter.this.currentMoreGameData = newMoreGameData;
				}
				
				LBMoreGameDataCenter.this.downloadXmlSuccessful = true;
				
				// 检查需要刷新Icon缓存
				if (oldMoreGameData != null)
				{
					// Compares against the listing held before this response; when the cached
					// object was reused, old and new are the same, so every version matches and
					// nothing is evicted.
					checkAppIconUrlCache(newMoreGameData.getAppInfoList(), oldMoreGameData.getAppInfoList());
					checkAppIconUrlCache(newMoreGameData.getBannerInfoList(), oldMoreGameData.getBannerInfoList());
				}
				
				// The notification is skipped while the app is paused, but createShortcutOnce runs
				// either way.
				if (!Utils.isAppPaused())
					newMoreGameData.showNextNotificationMsg();
				newMoreGameData.createShortcutOnce();
				
				// Callbacks get the listing actually in use: the reused object on a cache hit,
				// otherwise the freshly parsed one.
				invokeUpdateMoreGameXmlCallbackCompleted(newMoreGameData, fromCache);
			}
			@Override
			public void onFailed(int what, Response<String> response)
			{
				LBMoreGameDataCenter.this.isUpdatingXml = false;
				Log.e("LBMG", "lbmoregame update moregame xml failed:" + (response.getException().getMessage()));
				
				invokeUpdateMoreGameXmlCallbackFailed(response.getException().getMessage());
			}
			@Override
			public void onFinish(int what)
			{
				// NoHttp calls onFinish last for each request, so the flag is cleared here after
				// either outcome.
				LBMoreGameDataCenter.this.isUpdatingXml = false;
      }
    };
		
		
		Utils.LogDebug("lbmoregame datacenter create.");
		
		// Created once per instance and shared with callers of addRequestQueue.
		this.requestQueue = NoHttp.newRequestQueue(DOWNLOAD_QUEUE_SIZE);
	}

	public static LBMoreGameDataCenter getInstance()
	{
		// The first call builds the instance and refreshes the installer's package list from the
		// current activity; later calls only return it.
		if (instance == null)
		{
			// 初始化默认请求队列
			instance = new LBMoreGameDataCenter();
			
			// 刷新软件列表
			LBInterApkInstaller.refreshPackageList(Utils.getActivity());
		}
		
		return instance;
	}
	
	/** 更新 MoreGame.xml
	 * @param xmlWebURL MoreGame.xml 的实际地址, 例如"http://XXXXX/MoreGame.xml"
	 * */
	public void updateMoreGameData(String xmlWebURL, String thisAppId)
	{
		// A meta-data value below 2 (the call passes 0 as its default) shows an error dialog and
		// returns before any callback fires.
		if (Utils.getMetaDataInt("LBMOREGAME_VERSION", 0) < 2)
		{
			Utils.showMsgDialog("错误|请在AndroidManifest.xml中使用新的MoreGame配置!");
			return;
		}
		
		// 控制更新频次
		if (isUpdatingXml)
		{
			return;
		}
		
		invokeUpdateMoreGameXmlCallbackStarted();
		
		// Must be stored before the cache read below, because parsing strips entries carrying this
		// ID from the listing.
		this.thisAppId = thisAppId;
		
		// 在更新期间，先读取缓存中的moregame数据，便于显示UI上显示信息
		readCurrentMoreGameDataFromXmlCache();
		
		// 后台更新
		Log.d("LBMG", "lbmoregame update: " + xmlWebURL);
		// Set just before queuing; another call while it is true returns without firing onStarted.
		isUpdatingXml = true;
		Request<String> request = NoHttp.createStringRequest(xmlWebURL);
		request.setCacheKey(XML_CACHE_KEY);
		// DEFAULT mode lets NoHttp answer from the body cached under XML_CACHE_KEY by HTTP cache
		// rules, and then isFromCache() is true in onSucceed.
		request.setCacheMode(CacheMode.DEFAULT);
		requestQueue.add(0, request, updateXmlListener);
	}
	
	public String getThisAppId()
	{
		return this.thisAppId;
	}
	
	public boolean isMoregameEnabled()
	{
		// Enabled unless the listing is missing or has no apps and the store is restricted.
		// Example: unrestricted store with nothing cached gives true; restricted store with a
		// cached listing of 3 apps also gives true.
		boolean ret = true;
		
		LBMoreGameData moregameData = getCurrentMoreGameData();
		// Reads the cache directly, bypassing the restricted-platform check in
		// getCurrentMoreGameData.
		if (moregameData == null)
			moregameData = readCurrentMoreGameDataFromXmlCache(); 
		
		if (moregameData == null || moregameData.getAppInfoList().size() <= 0)
		{
			ret = !isMoregameDisabledPlatform();
		}
		
		return ret;
	}
	
	private boolean isMoregameDisabledPlatform()
	{
		String platform = Utils.getPlatformStoreName();
		// Store names are compared exactly; any other name counts as unrestricted.
		if (platform.equals("360") || platform.equals("M4399") || platform.equals("GOOGLE_PLAY"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Lets other code run requests on the same queue and under the same limit of concurrent
	 * requests.
	 */
	public <T> void addRequestQueue(int what, Request<T> request, OnResponseListener<T> listener)
	{
		this.requestQueue.add(what, request, listener);
	}
	
	public void addUpdateMoreGameXmlCallback(UpdateMoreGameXmlDataCallback callback)
	{
		// Null is ignored; a callback added twice is notified twice.
		if (callback != null)
		{
			this.updateMoreGameCallbackList.add(callback);
		}
	}
	
	public void removeUpdateMoreGameXmlCallback(UpdateMoreGameXmlDataCallback callback)
	{
		// List.remove drops only the first matching entry.
		this.updateMoreGameCallbackList.remove(callback);
	}
	
	public void removeAllUpdateMoreGameXmlCallback()
	{
		this.updateMoreGameCallbackList.clear();
	}
	
	private void invokeUpdateMoreGameXmlCallbackCompleted(LBMoreGameData moreGameData, boolean fromCache)
	{
		// Callbacks must not add or remove callbacks during dispatch, or the for-each over the
		// ArrayList throws ConcurrentModificationException.
		for (UpdateMoreGameXmlDataCallback callback : this.updateMoreGameCallbackList)
		{
			callback.onCompleted(moreGameData, fromCache);
		}
	}
	
	private void invokeUpdateMoreGameXmlCallbackStarted()
	{
		for (UpdateMoreGameXmlDataCallback callback : this.updateMoreGameCallbackList)
		{
			callback.onStarted();
		}
	}

	private void invokeUpdateMoreGameXmlCallbackFailed(String errorMsg)
	{
		for (UpdateMoreGameXmlDataCallback callback : this.updateMoreGameCallbackList)
		{
			callback.onFailed(errorMsg);
		}
	}
	
	private LBMoreGameData readCurrentMoreGameDataFromXmlCache()
	{
		// Any in-memory listing is returned without touching the cache.
		if (this.currentMoreGameData != null)
		{
			return this.currentMoreGameData; 
		}
		
		// 读本地缓存，可能会阻塞
		LBMoreGameData moreGameData = null;
		
		// With ONLY_READ_CACHE the URL is never fetched; the lookup goes by the cache key alone.
		Request<String> request = NoHttp.createStringRequest("http://anything");
		request.setCacheKey(XML_CACHE_KEY);
		request.setCacheMode(CacheMode.ONLY_READ_CACHE);
		
		// Runs synchronously on the caller's thread; with no cached entry the response is
		// unsuccessful and null is returned.
		Response<String> response = NoHttp.startRequestSync(request);
		if (!response.isSucceed())
		{
			Utils.LogDebug("lbmoregame no xml cache data.");
			return null;
		}
		
		Utils.LogDebug("lbmoregame get xml from cache.");
		String xmlStr = response.get();
		// A parse failure returns null and leaves currentMoreGameData null, so the next caller
		// tries the cache read again.
		moreGameData = parseMoreGameDataFromString(xmlStr);
		this.currentMoreGameData = moreGameData;
		
		return moreGameData;
	}
	
	public LBMoreGameData getCurrentMoreGameData()
	{
		// 受限平台在下载成功之前不读取缓存数据
		if (!this.downloadXmlSuccessful && isMoregameDisabledPlatform())
		{
			Utils.LogDebug("lbmoregame don't read xml cache.");
			return null;
		}
		
		LBMoreGameData moreGameData = null;
		if (this.currentMoreGameData != null)
		{
			moreGameData = this.currentMoreGameData; 
		}
		else
		{
			moreGameData = readCurrentMoreGameDataFromXmlCache();
		}
		
		return moreGameData;
	}
	
	private void checkAppIconUrlCache(List<? extends LBMoreGameData.AppInfo> newAppIconList, List<? extends LBMoreGameData.AppInfo> oldAppIconList)
	{
		// Nested scan costing new size times old size. When an app ID matches and the icon version
		// differs, the old icon URL's cache entry is removed and the inner loop stops; an equal
		// version keeps scanning. Example: new {A v2}, old {A v1} evicts A's old icon URL.
		for (LBMoreGameData.AppInfo newInfo : newAppIconList)
		{
			for (LBMoreGameData.AppInfo oldInfo : oldAppIconList)
			{
				if (newInfo.getAppID().equals(oldInfo.getAppID()))
				{
					if (newInfo.getIconVersion() != oldInfo.getIconVersion())
					{
						NoHttp.getInitializeConfig().getCacheStore().remove(oldInfo.getIconUrl());
						break;
					}
				}
			}
		}
	}
	
	private LBMoreGameData parseMoreGameDataFromString(String xmlStr)
	{
		Utils.LogDebug("lbmoregame parse xml, string length=" + ((xmlStr == null) ? "null" : String.valueOf(xmlStr.length())));
		
		LBMoreGameData moreGameData = new LBMoreGameData();
		try
		{
			// With namespace awareness, localName carries the bare element name that the handler's
			// tag checks compare against.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 禁止解析外部实体
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
			}
			// Reached even if the factory rejected the feature settings above.
			SAXParser parser = factory.newSAXParser();
			XMLParser xmlParser = new XMLParser(moreGameData);
			// String.getBytes encodes with the platform default charset.
			InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
			// Any SAX or handler error, such as non-numeric iconVersion text, lands in the catch
			// below and makes the whole parse return null.
			parser.parse(is, xmlParser);
			is.close();
		}
		catch (Exception e)
		{
			Utils.LogDebug("lbmoregame parse xml error: " + e.getMessage());
			return null;
		}
		
		// Runs only after a complete parse: entries with the stored thisAppId are removed and the
		// app list sorted.
		moreGameData.removeAllThisAppId(this.thisAppId);
		moreGameData.sortAppInfoList();
		
		return moreGameData;
	}
	
	/**
	 * onStarted fires for each accepted update call; onFailed or onCompleted follows when that
	 * request ends.
	 */
	public static interface UpdateMoreGameXmlDataCallback
	{
		/** 开始更新 */
		void onStarted();
		/** 更新失败 */
		void onFailed(String errorMsg);
		/** 更新完成
		 * @param moreGameData 当前的数据
		 * @param fromCache 是否来自缓存
		 * */
		void onCompleted(LBMoreGameData moreGameData, boolean fromCache);
	}
	
	/** 取得已经绑定的广告View */
	public View getNativeAdView()
	{
		return this.nativeAdView;
	}
	
	/** 保存绑定的广告View */
	public void setNativeAdView(View view)
	{
		// Compared by identity: setting the same View again notifies nothing, while setting null
		// clears the binding and does notify.
		if (this.nativeAdView != view)
		{
			this.nativeAdView = view;
			if (this.nativeAdViewCallback != null)
				this.nativeAdViewCallback.onNativeAdViewChanged(view);
		}
	}
	
	/** View改变通知 */
	public static interface OnNativeAdViewChangedCallback
	{
		void onNativeAdViewChanged(View nativeAdView);
	}
	
	/** 设置View改变通知 */
	public void setOnNativeAdViewChangedCallback(OnNativeAdViewChangedCallback callback)
	{
		// Only one listener is held; a new one replaces the previous.
		nativeAdViewCallback = callback;
	}

	/**
	 * Fills the listing while SAX streams through it: the last section element seen decides which
	 * item type a child tag creates, and leaf text goes to the item created most recently.
	 */
	private static class XMLParser extends DefaultHandler
	{
		private enum APP_CATEGORY
		{
			APPS,
			BANNERS,
			SHORTCUTS,
			NOTIFICATIONS,
		}
		
		/**
		 * True while leaf tags belong to an app, banner or shortcut item; false sends them to the
		 * last notification.
		 */
		private boolean isAppTag;
		/**
		 * Collects the current element's text; it is cleared on every start tag, so at an end tag
		 * it holds only the text after the last start tag.
		 */
		private StringBuilder sbLastTagText;
		private APP_CATEGORY lastAppCategory;
		private LBMoreGameData.AppInfo lastAppInfo;
		private LBMoreGameData.NotificationInfo lastNotifiInfo;
		private LBMoreGameData moreGameData;
		
		public XMLParser(LBMoreGameData moreGameData)
		{
			this.sbLastTagText = new StringBuilder();
			this.moreGameData = moreGameData;
		}
		
		@Override
		public void startDocument() throws SAXException
		{
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			this.sbLastTagText.setLength(0);
			
			// Section tags only switch the category; item tags count only inside their matching
			// section.
			if ("apps".equals(localName))
				this.lastAppCategory = APP_CATEGORY.APPS;
			else if ("banners".equals(localName))
				this.lastAppCategory = APP_CATEGORY.BANNERS;
			else if ("shortcuts".equals(localName))
				this.lastAppCategory = APP_CATEGORY.SHORTCUTS;
			else if ("notifications".equals(localName))
				this.lastAppCategory = APP_CATEGORY.NOTIFICATIONS;
			
			if (this.lastAppCategory == APP_CATEGORY.APPS && "app".equals(localName))
			{
				this.isAppTag = true;
				this.lastAppInfo = new LBMoreGameData.AppInfo();
				// The item joins the listing before its fields arrive; later leaf tags fill it in
				// place.
				this.moreGameData.getAppInfoList().add(this.lastAppInfo);
			}
			else if (this.lastAppCategory == APP_CATEGORY.BANNERS && "banner".equals(localName))
			{
				this.isAppTag = true;
				this.lastAppInfo = new LBMoreGameData.BannerInfo();
				this.moreGameData.getBannerInfoList().add((LBMoreGameData.BannerInfo) this.lastAppInfo);
			}
			else if (this.lastAppCategory == APP_CATEGORY.SHORTCUTS && "shortcut".equals(localName))
			{
				this.isAppTag = true;
				this.lastAppInfo = new LBMoreGameData.ShortcutInfo();
				this.moreGameData.getShortcutInfoList().add((LBMoreGameData.ShortcutInfo) this.lastAppInfo);
			}
			else if (this.lastAppCategory == APP_CATEGORY.NOTIFICATIONS && "notification".equals(localName))
			{
				// isAppTag false makes later leaf tags fill lastNotifiInfo instead of lastAppInfo.
				this.isAppTag = false;
				this.lastNotifiInfo = new LBMoreGameData.NotificationInfo();
				this.moreGameData.getNotificationInfoList().add(this.lastNotifiInfo);
			}
			
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			String lastTagText = this.sbLastTagText.toString().trim();
			
			// Routing follows the last item opened rather than the enclosing section, and
			// unrecognised tag names are ignored.
			if (this.isAppTag)
			{
				if ("iconUrl".equals(localName) || "bannerUrl".equals(localName))
					this.lastAppInfo.setIconUrl(lastTagText);
				else if ("iconVersion".equals(localName))
					this.lastAppInfo.setIconVersion(Integer.parseInt(lastTagText));
				else if ("cellIndex".equals(localName))
					this.lastAppInfo.setCellIndex(Integer.parseInt(lastTagText));
				else if ("appName".equals(localName))
					this.lastAppInfo.setAppName(lastTagText);
				else if ("appID".equals(localName))
					this.lastAppInfo.setAppID(lastTagText);
				else if ("appDescription".equals(localName))
					this.lastAppInfo.setAppDescription(lastTagText);
				else if ("appUrl".equals(localName))
					this.lastAppInfo.setAppUrl(lastTagText);
				else if ("launchUrl".equals(localName))
					this.lastAppInfo.setLaunchUrl(lastTagText);
				else if ("urlIsApk".equals(localName))
					this.lastAppInfo.setUrlIsApk("1".equals(lastTagText));
			}
			else
			{
				if ("title".equals(localName))
					this.lastNotifiInfo.setTitle(lastTagText);
				else if ("content".equals(localName))
					this.lastNotifiInfo.setContent(lastTagText);
				else if ("appUrl".equals(localName))
					this.lastNotifiInfo.setAppUrl(lastTagText);
				else if ("appID".equals(localName))
					this.lastNotifiInfo.setAppID(lastTagText);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// SAX may deliver one text node in several chunks, so they are appended rather than
			// assigned.
			this.sbLastTagText.append(ch, start, length);
		}
	}

}
