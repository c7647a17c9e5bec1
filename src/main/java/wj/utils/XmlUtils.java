/*
 * Looks up in-app purchase products in a plist whose root is an array of dictionaries, through one
 * instance per process. getIapInfoByPID reads the synced copy from app storage once WJIapSync
 * reports a sync, or the bundled asset otherwise, and fills an IapInfo from the first entry whose
 * productID matches. getIapIDByMiguId reads only the bundled asset and maps a productMiguID back
 * to its productID. Both return null when nothing matches or when a step throws, since exceptions
 * are caught and logged.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.FileInputStream;

public class XmlUtils {

	/**
	 * The first caller's context builds the instance; later contexts passed to getInstance are
	 * ignored.
	 */
	@SuppressLint("StaticFieldLeak")
	private static XmlUtils utils;
	private Context mContext;

	public static XmlUtils getInstance(Context c) {
		if (utils == null) {
			utils = new XmlUtils(c);
		}
		return utils;
	}

	private XmlUtils(Context context) {
		// The application context is kept, not the caller's, so the static instance does not hold
		// on to an Activity.
		mContext = context.getApplicationContext();
	}

	public IapInfo getIapInfoByPID(final String PID) {
		try {

			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			//若已同步则从本地文件读取
			if (WJIapSync.getInstance().isIapSynced()) {
				try {
					// The synced file is store/productInfo.plist under the internal files
					// directory, or under the external files directory when the host reports
					// Unity.
					String iapFilePath = mContext.getFilesDir().getAbsolutePath() + "/" +IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME;
					if(WJUtils.activityInterface.isUnity()){
						iapFilePath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/" +IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME;
					}
					// A failed read here is only logged and execution goes on to the lookup below;
					// any exception that follows is caught by the outer block and yields null.
					parser.parse(new FileInputStream(iapFilePath));
				} catch (Exception e) {
					e.printStackTrace();
					WJLog.LOGE("get iapFilePath failed...");
				}
			} else {
				parser.parse(mContext.getAssets().open(IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME));
			}

			PList actualPList = ((PListXMLHandler) parser.getHandler())
					.getPlist();
			// The casts expect an array of dictionaries; another shape throws ClassCastException,
			// which the outer catch turns into a null result.
			Array root = (Array) actualPList.getRootElement();
			IapInfo iapInfo = new IapInfo();
			for (int i = 0; i < root.size(); i++) {
				Dict dict = (Dict) root.get(i);

				String iapId = dict.getConfiguration("productID").getValue();
				if (PID.equals(iapId)) {// 如果找到了该项目

					String desp = dict.getConfiguration("productDescription")
							.getValue();

					String price = dict.getConfiguration("productPrice")
							.getValue();
					// 去掉价格前的货币符号
					if (price.startsWith("￥") || price.startsWith("¥")) {
						// Only one leading yen sign, fullwidth or regular, or dollar sign is
						// removed, then whitespace trimmed: "$ 0.99" becomes "0.99", while other
						// symbols stay.
						price = price.substring(1).trim();
					}
					else if (price.startsWith("$")) {
						price = price.substring(1).trim();
					}

					String name = dict.getConfiguration("productName").getValue();
					// Purchased, Migu and telecom fields keep their defaults; only these four are
					// filled here.
					iapInfo.setProductID(iapId);
					iapInfo.setProductName(name);
					iapInfo.setProductDescription(desp);
					iapInfo.setProductPrice(price);

					return iapInfo;
				}

			}

		} catch (Exception e) {
			WJLog.LOGD("读取支付价格信息失败：" + e.getMessage());
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Holder for one product entry; the price it receives from getIapInfoByPID may already lack
	 * its currency sign.
	 */
	public static class IapInfo {
		private String productName;
		private int purchased;
		private String productID;
		private String productDescription;
		private String productPrice;

		private String productMiguId;
		private String productTelecomUnId;

		public String getProductMiguId() {
			return productMiguId;
		}

		public void setProductMiguId(String productMiguId) {
			this.productMiguId = productMiguId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public int getPurchased() {
			return purchased;
		}

		public void setPurchased(int purchased) {
			this.purchased = purchased;
		}

		public String getProductID() {
			return productID;
		}

		public void setProductID(String productID) {
			this.productID = productID;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public void setProductDescription(String productDescription) {
			this.productDescription = productDescription;
		}

		public String getProductPrice() {
			return productPrice;
		}

		public void setProductPrice(String productPrice) {
			this.productPrice = productPrice;
		}

		@Override
		public String toString() {
			return "IapInfo{" +
					"productName='" + productName + '\'' +
					", purchased=" + purchased +
					", productID='" + productID + '\'' +
					", productDescription='" + productDescription + '\'' +
					", productPrice='" + productPrice + '\'' +
					", productMiguId='" + productMiguId + '\'' +
					", productTelecomUnId='" + productTelecomUnId + '\'' +
					'}';
		}

		public String getProductTelecomUnId() {
			return productTelecomUnId;
		}

		public void setProductTelecomUnId(String productTelecomUnId) {
			this.productTelecomUnId = productTelecomUnId;
		}
	}

	/**
	 * Ignores any synced copy and searches the bundled asset only, returning the productID of the
	 * first entry whose productMiguID equals miguId.
	 */
	public String getIapIDByMiguId(final String miguId) {
		try {

			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);

			parser.parse(mContext.getAssets().open(IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME));

			PList actualPList = ((PListXMLHandler) parser.getHandler())
					.getPlist();
			Array root = (Array) actualPList.getRootElement();

			for (int i = 0; i < root.size(); i++) {
				Dict dict = (Dict) root.get(i);

				String iapId = dict.getConfiguration("productMiguID").getValue();
				if (miguId.equals(iapId)) {// 如果找到了该项目
					return dict.getConfiguration("productID").getValue();
				}
			}
		}

		catch (Exception e) {
			WJLog.LOGD("读取支付价格信息失败：" + e.getMessage());
			e.printStackTrace();
		}
		return null;

	}

	private static final String HUAWEI_IAP_SYNC_SERVER ="http://iap.example/huawei";
	private static final String IAP_FILE_NAME = "productInfo.plist";
    /**
     * Folder under assets, and under the files directory for synced copies, that holds the product
     * plist.
     */
    private static final String IAP_FOLDER_PATH = "store";// 查看assets/store 下
}
