package com.talrebex.cda3;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app's decoder of encrypted assets. The app ships no encrypted assets, so there is nothing to
 * decode: every asset is read as it is.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	public String readAsset(String path)
	{
		// Every path gives null, so this class decodes no asset.
		return null;
	}
}
