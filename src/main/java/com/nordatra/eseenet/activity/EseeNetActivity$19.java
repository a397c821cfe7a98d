package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordatra.eseeplugin.utils.MResource;

class EseeNetActivity$19 implements View.OnTouchListener {
    final /* synthetic */ EseeNetActivity this$0;
    EseeNetActivity$19(final EseeNetActivity activity) {
        this.this$0 = activity;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Other actions, such as MOVE and CANCEL, fall through with no command, so only a real UP
        // sends the release code.
        switch (view.getId()) {
            case 1048580:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_up_1"));
                    // The command goes out on the press, not on the release, so the camera acts
                    // for as long as the finger is held.
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(0);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_up"));
                    // On release 29 is sent, which every held button shares; the auto button below
                    // is the only one that sends nothing on release.
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048581:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_left_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(2);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_left"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048582:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_down_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(1);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_down"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048583:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_right_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(3);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_right"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            // The auto button sends 8 on press only, so it changes its drawable back on release
            // without sending a second command.
            case 1048584:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_auto_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(8);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    view.setBackgroundResource(MResource.getIdByName(this.this$0, "drawable", "ptz_auto"));
                }
                break;
            // The zoom buttons are ImageViews and change their image, not their background, so the
            // cast fails if the id is reused on another view type.
            case 1048585:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(11);
                }
                if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048586:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(12);
                } else if (motionEvent.getAction() == 1/*ACTION_UP*/)
                {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            // This reuses the zoomin drawables with command 9; the pair below reuses zoomout with
            // 10, and the next two pairs use 14 and 13.
            case 1048587:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(9);
                }
                if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048588:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(10);
                }
                if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048589:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(14);
                }
                if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomin"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
                break;
            case 1048590:
                if (motionEvent.getAction() == 0 /*ACTION_DOWN*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout_1"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(13);
                }
                if (motionEvent.getAction() == 1/*ACTION_UP*/) {
                    ((ImageView) view).setImageResource(MResource.getIdByName(this.this$0, "drawable", "zoomout"));
                    EseeNetActivity.access$1300(this.this$0).ctrlptz(29);
                }
        }
        // Returns true for every view and action so the UP event keeps arriving; returning false
        // after DOWN would stop later events and leave the command running.
        return true;
    }
}
