package com.nordatra.eseenet.activity;

import android.util.Log;
import android.widget.Toast;

import com.nordatra.eseenet.network.Dvr163Api;

class EseeNetActivity$20 implements Dvr163Api.Dvr163ApiListener {
    final /* synthetic */ EseeNetActivity this$0;

    EseeNetActivity$20(final EseeNetActivity activity) {
        this.this$0=activity;
    }

    /**
     * type picks the operation and statusCode 200 marks success. object is read only for
     * createshare, where it must be a String or the cast throws.
     */
    @Override
    public void on163ApiListener(final int statusCode, final String type, final Object object) {
        if (type.equals("getshare")) {
            if (statusCode == 200) {
                // Any other status clears the flag, so a failed fetch never leaves an earlier
                // success in place.
                this.this$0.boolIsGetAllShareInfo = true;
            }
            else {
                this.this$0.boolIsGetAllShareInfo = false;
            }
        }
        if (type.equals("createshare")) {
            if (statusCode == 200) {
                Toast.makeText(this.this$0, "分享成功", Toast.LENGTH_SHORT).show();
                // The share id from the response is stored, then logged back through the getter.
                EseeNetActivity.access$1202(this.this$0, (String)object);
                Log.d("shareid", "shareid" + EseeNetActivity.access$1200(this.this$0));
            }
            else {
                Toast.makeText(this.this$0, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (type.equals("cancelshare")) {
            if (statusCode == 200) {
                Toast.makeText(this.this$0, "取消分享成功", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this.this$0, "取消分享失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
