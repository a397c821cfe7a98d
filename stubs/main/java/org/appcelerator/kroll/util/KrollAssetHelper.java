/*
 * Stand-in for Titanium's KrollAssetHelper (not served): keeps the app's decoder of encrypted assets.
 */
package org.appcelerator.kroll.util;

public class KrollAssetHelper {
	public interface AssetCrypt {
		/** The decoded text of an encrypted asset, or null when path is not one. */
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt) {
		assetCrypt = crypt;
	}

	public static AssetCrypt getAssetCrypt() {
		return assetCrypt;
	}
}
