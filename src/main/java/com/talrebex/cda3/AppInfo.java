package com.talrebex.cda3;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

/**
 * Fixed application metadata returned to the Titanium runtime.
 */
public final class AppInfo implements ITiAppInfo
{
	// Log message tag
	private static final String LCAT = "AppInfo";

	// Constructor
	public AppInfo(TiApplication app)
	{
	}

	public String getDeployType()
	{
		return "production";
	}

	public String getId()
	{
		return "com.talrebex.cda3";
	}

	public String getName()
	{
		// The app name is given as Unicode escapes.
		return "\u9f99\u89C6\u4e91";
	}

	public String getVersion()
	{
		return "1.0.8";
	}

	public String getPublisher()
	{
		return "sample-publisher";
	}

	public String getUrl()
	{
		return "http://";
	}

	public String getCopyright()
	{
		return "2015 by sample-publisher";
	}

	public String getDescription()
	{
		return "undefined";
	}

	public String getIcon()
	{
		return "appicon.png";
	}

	public boolean isAnalyticsEnabled()
	{
		return false;
	}

	public String getGUID()
	{
		return "00000000-0000-0000-0000-000000000000";
	}

	public boolean isFullscreen()
	{
		return true;
	}
	
	public String getBuildType()
	{
		return "";
	}
}
