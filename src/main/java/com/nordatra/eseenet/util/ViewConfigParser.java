/*
 * Reads the screenconfig.xml asset with a pull parser and builds a ScreenModel for one layout tag.
 * It walks events until the first start tag named key and takes the pane count from that tag's
 * first attribute. It then reads that many following start tags as pane positions and sizes, and
 * stops. Parse and I/O errors are logged and whatever model exists so far is returned; the stream
 * is closed in every case.
 */
package com.nordatra.eseenet.util;

import android.app.Activity;
import android.util.Log;

import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.model.ScreenModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewConfigParser {
	private static final  String ViewConfigPath ="screenconfig.xml";
	public static ScreenModel generateScreenModel(String key,Activity activity){
		int  type = 0;
		Vector<Screen> screenList = new Vector<Screen>();
		// Stays null unless the START_DOCUMENT event is seen, and has no name and no screen list
		// when key never matches.
		ScreenModel mScreenModel = null;
		boolean boolIsFindKey = false;
		boolean boolIsFinish = false;
		Log.d("key", "key: " + key);
		InputStream inXml = null;
		try {
			XmlPullParserFactory mXmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = mXmlPullParserFactory.newPullParser();
			inXml = activity.getResources().getAssets().open(ViewConfigPath);
			xml.setInput(inXml,"UTF-8");
			type = xml.getEventType();

			while(type != XmlPullParser.END_DOCUMENT){
				switch(xml.getEventType()){  
				 
				case XmlPullParser.START_DOCUMENT:{//开始解析
					Log.d("mScreenModel", "new ScreenModel");
					mScreenModel = new ScreenModel();
				}break;
				case XmlPullParser.START_TAG:
					// Attributes are read by position, not by name: attribute 0 of the key tag is
					// the pane count, and attributes 0 to 3 of each child are x, y, width and
					// height.
					if(xml.getName().equals(key)){
						Log.d("xml.name", "xml.name: "  + xml.getName());
						mScreenModel.setScreenModelName(key);
						// A non-numeric value throws NumberFormatException, which is not caught
						// here; it leaves the method after the finally block closes the stream.
						mScreenModel.setScreenAmount(Integer.parseInt(xml.getAttributeValue(0)));
						Log.d("xml.getAttributeValue(0)", "xml.getAttributeValue(0): "  + xml.getAttributeValue(0));
						if(boolIsFindKey == false){ //防止同名标签覆盖
							boolIsFindKey = true;
							for(int i = 0;i < mScreenModel.getScreenAmount();i++){
								Screen screen = new Screen();
								screenList.add(screen);
							}
						}
						type = xml.nextTag();
						int k = 0;
						Log.d("xml", "xml.name:" + xml.getName());
						Log.d("mScreenModel.getScreenAmount()", "mScreenModel.getScreenAmount():" + mScreenModel.getScreenAmount());
						// nextTag also returns end tags, which are skipped, so k counts start tags
						// only. Example: a count of 4 with four self-closing children gives START,
						// END pairs until k reaches 4.
						while(k < mScreenModel.getScreenAmount()){
							if(type == XmlPullParser.START_TAG){
								Log.d("k", "k:" + k);
								screenList.get(k).setScreenName("V"+k);
								screenList.get(k).setHeight(Integer.parseInt(xml.getAttributeValue(3)));
								Log.d("Hieght", "height: "  + xml.getAttributeValue(3));
								screenList.get(k).setWidth(Integer.parseInt(xml.getAttributeValue(2)));
								Log.d("Width", "width: "  + xml.getAttributeValue(2));
								screenList.get(k).setY(Integer.parseInt(xml.getAttributeValue(1)));
								Log.d("Y", "y: "  + xml.getAttributeValue(1));
								screenList.get(k).setX(Integer.parseInt(xml.getAttributeValue(0)));
								Log.d("X", "x: "  + screenList.get(k).getX());
								k++;
								Log.d("k", "k: "  + k);
							}
							type = xml.nextTag();
						}	
						mScreenModel.setScreenList(screenList);
						// Setting this makes the loop exit after the first match, so later tags
						// with the same name are ignored.
						boolIsFinish = true;
					}
					break;  
				case XmlPullParser.END_TAG:
					break;
				}
				if(type == XmlPullParser.END_DOCUMENT){ 
					break ;
				}
				if(boolIsFinish == true){
					break;
				}
				type = xml.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (inXml != null) {
				try {
					inXml.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mScreenModel;
	}
}
