/*
 * Lazy singleton that reports whether the synced product-info copy exists under the app's files
 * directory, using a plain file-existence test.
 */
package wj.utils;

import android.content.Context;

import com.fenvabex.utils.UtilsManager;

import java.io.File;

/**
 * IAP 商品信息的同步状态: 同步后的副本在 files/store/productInfo.plist (XmlUtils 优先读取它)
 */
public class WJIapSync {

	private static final String SYNCED_FILE_PATH = "store/productInfo.plist";

	private static WJIapSync instance = null;

	public static synchronized WJIapSync getInstance() {
		if (instance == null) {
			instance = new WJIapSync();
		}
		return instance;
	}

	private WJIapSync() {
	}

	/** 同步后的副本是否存在 */
	public boolean isIapSynced() {
		// UtilsManager.init must have run, because getAppContext is used here without the init
		// check.
		Context context = UtilsManager.getInstance().getAppContext();
		return new File(context.getFilesDir(), SYNCED_FILE_PATH).exists();
	}
}
