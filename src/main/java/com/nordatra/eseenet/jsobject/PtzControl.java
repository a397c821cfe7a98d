/*
 * Turns presses on on-screen camera buttons into pan, tilt, zoom, iris and focus commands for the
 * stream shown in an EseeVideoContainer. On press, the touched view's id is compared with each
 * button's resource id, and the matching command is sent through the container's renderer
 * connector with the start flag. Releasing or cancelling sends command 0 with the stop flag,
 * unless auto-pan is on. The auto button flips isAuto on each press, starting or stopping
 * auto-pan, and that flag is the only state kept between events.
 */
package com.nordatra.eseenet.jsobject;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.videoconnect;

/**
 * 监听当前点击监听事件
 */
public class PtzControl implements View.OnTouchListener{
    
	/**
	 * Supplies both the video handle and the connector that carries every command.
	 */
	private EseeVideoContainer mContainer ;
	private Context mContext;
	//当前是否处于自动旋转状态
	private boolean isAuto = false;
	
	/**
	 * The context is used only to resolve button ids by name.
	 */
	public PtzControl(Context mContext,EseeVideoContainer mContainer){
		this.mContext = mContext;
		this.mContainer =  mContainer;
	}
	
    /**监听Touch事件*/
	public boolean onTouch(View v, MotionEvent e) {
        // Each button maps to a pan/tilt command code; pressing sends start flag 1, and any other
        // action but a move stops motion unless auto-rotate is on.
        int id = v.getId();        
        // getAction() keeps pointer-index bits, so multi-touch pointer events match neither case
        // and fall to the default stop branch.
        switch(e.getAction()){
          case MotionEvent.ACTION_DOWN:
        	  //up
        	  if(id == MResource.getIdByName(mContext, "id", "up")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_UP, videoconnect.bStart);
        	  }
        	  //left
        	  if(id == MResource.getIdByName(mContext, "id", "left")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_LEFT, videoconnect.bStart);
        	  }
        	  //down
        	  if(id == MResource.getIdByName(mContext, "id", "down")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_DOWN, videoconnect.bStart);
        	  }
        	  //right
        	  if(id == MResource.getIdByName(mContext, "id", "right")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_RIGHT, videoconnect.bStart);
        	  }
        	  //焦距+
        	  if(id == MResource.getIdByName(mContext, "id", "zoom_up")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_ZOOM_OUT, videoconnect.bStart);
        	  }
        	  //焦距-
        	  if(id == MResource.getIdByName(mContext, "id", "zoom_down")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_ZOOM_IN, videoconnect.bStart);
        	  }
        	  //光圈+
        	  if(id == MResource.getIdByName(mContext, "id", "iris_up")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_IRIS_OPEN, videoconnect.bStart);
        	  }
        	  //光圈-
        	  if(id == MResource.getIdByName(mContext, "id", "iris_down")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_IRIS_CLOSE, videoconnect.bStart);
        	  }
        	  //聚焦+
        	  if(id == MResource.getIdByName(mContext, "id", "focus_up")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_FOCUS_FAR, videoconnect.bStart);
        	  }
        	  //聚焦-
        	  if(id == MResource.getIdByName(mContext, "id", "focus_down")){
        		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_FOCUS_NEAR, videoconnect.bStart);
        	  }
        	  //auto
        	  if(id == MResource.getIdByName(mContext, "id", "auto")){
        		 // While auto is off, a press starts auto-pan; the next press stops it and clears
        		 // the flag, so the same button toggles.
        		 if(!isAuto){
         		  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_AUTOPAN, videoconnect.bStart);
         		  isAuto = true;
         		  }else{
         			  mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), videoconnect.JA_PTZ_CMD_AUTOPAN, videoconnect.bStop);
           		      isAuto = false;
         		  }
        	  }
        	  break;
          // Moves are ignored, so holding a button sends its start command only once.
          case MotionEvent.ACTION_MOVE:
        	  break;
        	// Release and cancel come here; while auto is on, no stop is sent, so lifting a
        	// finger does not halt rotation.
        	default:
        		if(!isAuto){
        			// Command 0 with the stop flag halts whatever move is running.
        			mContainer.mRenderer.mConnector.ptzCtrl(mContainer.getVideoHandler(), 0, videoconnect.bStop);
      		    }
        }        
        // Returning true claims the gesture, so the view keeps getting its later events, including
        // the release that sends the stop.
        return true;
        
       
        
	}

}
