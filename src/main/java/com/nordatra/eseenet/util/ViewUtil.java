/*
 * Static factories that build Android views in code, each tied to the given Activity and returned
 * with layout params already set, so callers only add it to a parent. The params class decides
 * which parent a view suits: most use LinearLayout.LayoutParams, the video surface, progress bar
 * and record image use FrameLayout.LayoutParams, and one ImageView overload uses
 * RelativeLayout.LayoutParams. Width and height are pixel sizes or MATCH_PARENT/WRAP_CONTENT,
 * passed straight through. Overloads that take a margin array read four entries, but not all in
 * the same order, so check each method before filling the array. No state is kept; the class holds
 * only static methods.
 */
package com.nordatra.eseenet.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordatra.eseenet.localVideoThumbnail.MyVideoPinnedSectionListView;
import com.nordatra.eseenet.ui.CommentContainer;
import com.nordatra.eseenet.ui.MyPinnedSectionListView;
import com.nordatra.eseenet.video.VideoSurfaceView;

public class ViewUtil {
    /**
     * Returns an empty horizontal GridLayout of num rows and num columns, where num is the
     * smallest whole number whose square is at least count. Children added later fill each row
     * before moving to the next. Example: count 5 tries 1 (1 cell) and 2 (4 cells), then 3 gives 9
     * cells, so the grid is 3x3. A count of 0 or less stops at num 1, giving 1x1.
     */
    public static GridLayout generateGridLayout(Activity activity, int count) {
        GridLayout mGridLayout = new GridLayout(activity);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGridLayout.setLayoutParams(params);
        int temp;
        int num = 1;
        // Smallest square grid that holds count cells
        do {
            temp = (int) Math.pow(num, 2);
            Log.d("temp", "temp:" + temp);
            if (temp - count >= 0) {
                // A count of 8 already fits 3x3, but it is raised to a 4x4 grid, which leaves 8 of
                // the 16 cells empty.
                if (count == 8) {
                    num += 1;
                }
                Log.d("num", "num:" + num);
                mGridLayout.setRowCount(num);
                mGridLayout.setColumnCount(num);
                break;
            }
            num++;

        } while (true);

        mGridLayout.setOrientation(GridLayout.HORIZONTAL);
        return mGridLayout;
    }

    /**
     * Fills its parent; the FrameLayout params mean it belongs in a FrameLayout parent.
     */
    public static VideoSurfaceView generateVideoSurfaceView(Activity activity) {
        VideoSurfaceView videoSurfaceView = new VideoSurfaceView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        videoSurfaceView.setLayoutParams(params);
        return videoSurfaceView;
    }

    /**
     * Returns a bare FrameLayout with no layout params, so the parent supplies its default params
     * when the view is added.
     */
    public static FrameLayout generateFrameLayout(Activity activity, int width,
                                                  int height, int scalWidth, int scalHeight) {
        FrameLayout mFrameLayout = new FrameLayout(activity);
        return mFrameLayout;
    }

    /**
     * Wraps its content, so the spinner keeps its natural size inside a FrameLayout parent.
     */
    public static ProgressBar generateProgressBar(Activity activity) {
        ProgressBar mProgressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar.setLayoutParams(params);
        return mProgressBar;
    }

    /**
     * Vertical LinearLayout that fills its parent, with params for a LinearLayout parent.
     */
    public static LinearLayout generateLinearLayout(Activity activity) {
        LinearLayout mLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearLayout.setLayoutParams(params);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        return mLinearLayout;
    }

    public static LinearLayout generateLinearLayout(Activity activity,
                                                    int width, int height, int type) {
        LinearLayout mLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mLinearLayout.setLayoutParams(params);
        // type goes straight to setOrientation, so pass LinearLayout.HORIZONTAL or
        // LinearLayout.VERTICAL.
        mLinearLayout.setOrientation(type);
        return mLinearLayout;
    }

    public static LinearLayout generateLinearLayout(Activity activity,
                                                    int width, int height, int type, int[] margin) {
        LinearLayout mLinearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // margin is read as top, right, bottom, left. It must hold at least four values, or an
        // ArrayIndexOutOfBoundsException is thrown.
        params.topMargin = margin[0];
        params.rightMargin = margin[1];
        params.bottomMargin = margin[2];
        params.leftMargin = margin[3];
        mLinearLayout.setLayoutParams(params);
        mLinearLayout.setOrientation(type);
        return mLinearLayout;
    }

    public static FrameLayout generateFrameLayout(Activity activity, int width,
                                                  int height) {
        FrameLayout mFrameLayout = new FrameLayout(activity);
        // Uses LinearLayout params, so this sized FrameLayout is meant for a LinearLayout parent,
        // unlike the overload above, which sets no params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mFrameLayout.setLayoutParams(params);
        return mFrameLayout;
    }

    public static WebView generateWebView(Activity activity, int width,
                                          int height) {
        WebView mWebView = new WebView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mWebView.setLayoutParams(params);
        return mWebView;
    }

    /**
     * The RecyclerView is returned with no layout manager or adapter, and the caller must set both
     * before it can show items.
     */
    public static RecyclerView generateRecycleView(Activity activity, int width,
                                                   int height) {
        RecyclerView mRecycleView = new RecyclerView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mRecycleView.setLayoutParams(params);
        return mRecycleView;
    }

    public static ImageView generateImageView(Activity activity, int width,
                                              int height, int[] margin) {
        ImageView mImageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // setMargins takes left, top, right, bottom, so here margin[0] is the left margin. The
        // overloads that set the fields one by one start with the top margin instead.
        params.setMargins(margin[0], margin[1], margin[2], margin[3]);
        mImageView.setLayoutParams(params);
        return mImageView;

    }

    public static ImageView generateImageView(Activity activity, int width,
                                              int height) {
        ImageView mImageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mImageView.setLayoutParams(params);
        return mImageView;

    }

    public static ImageView generateRecordImageView(Activity activity,
                                                    int width, int height) {
        ImageView mImageView = new ImageView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // Gravity.RIGHT only takes effect in a FrameLayout parent, where it pins the image to the
        // right edge.
        params.gravity = Gravity.RIGHT;
        mImageView.setLayoutParams(params);
        return mImageView;

    }

    public static TextView generateTextView(Activity activity, int width,
                                            int height) {
        TextView mTextView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mTextView.setLayoutParams(params);
        return mTextView;
    }

    public static TextView generateTextView(Activity activity, int width,
                                            int height, int[] margin) {
        TextView mTextView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // margin is read as top, left, bottom, right.
        params.topMargin = margin[0];
        params.leftMargin = margin[1];
        params.bottomMargin = margin[2];
        params.rightMargin = margin[3];
        mTextView.setLayoutParams(params);
        return mTextView;
    }

    public static CommentContainer generateCommentContainer(Activity activity, int width,
                                                            int height) {
        CommentContainer mCommentContainer = new CommentContainer(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mCommentContainer.setLayoutParams(params);
        return mCommentContainer;
    }

    /**
     * The ViewPager has no adapter yet; it gets LinearLayout params for a LinearLayout parent.
     */
    public static ViewPager generateViewPager(Activity activity, int width,
                                              int height) {
        ViewPager mViewPager = new ViewPager(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        mViewPager.setLayoutParams(params);
        return mViewPager;
    }

    public static RelativeLayout generateRelativeLayout(Activity activity,
                                                        int width, int height, int[] margin) {
        RelativeLayout mRelativeLayout = new RelativeLayout(activity);
        // The RelativeLayout itself gets LinearLayout params, so it must be placed in a
        // LinearLayout. Its own children use RelativeLayout rules.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // margin is read as top, left, bottom, right.
        params.topMargin = margin[0];
        params.leftMargin = margin[1];
        params.bottomMargin = margin[2];
        params.rightMargin = margin[3];
        mRelativeLayout.setLayoutParams(params);
        return mRelativeLayout;
    }

    /**
     * location is a RelativeLayout verb such as ALIGN_PARENT_RIGHT; RelativeLayout.TRUE switches
     * that rule on. The view needs a RelativeLayout parent.
     */
    public static ImageView generateImageView(Activity activity, int width,
                                              int height, int location, int[] margin) {
        ImageView mImageView = new ImageView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        params.addRule(location, RelativeLayout.TRUE);
        // margin is read as top, left, bottom, right, the same order as the TextView,
        // RelativeLayout and Button overloads.
        params.topMargin = margin[0];
        params.leftMargin = margin[1];
        params.bottomMargin = margin[2];
        params.rightMargin = margin[3];
        mImageView.setLayoutParams(params);
        return mImageView;
    }

    public static Button generateButton(Activity activity, int width,
                                        int height, int margin[]) {
        Button mButton = new Button(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(width, height));
        // Same top, left, bottom, right margin order. The button comes back with no text or click
        // listener.
        params.topMargin = margin[0];
        params.leftMargin = margin[1];
        params.bottomMargin = margin[2];
        params.rightMargin = margin[3];
        mButton.setLayoutParams(params);
        return mButton;
    }

    public static MyPinnedSectionListView generateSelfListView(Activity activity) {
        // The numbered log lines trace progress through construction of the list view.
        Log.i("AAA", "generateSelfListView1");
        MyPinnedSectionListView sListView = new MyPinnedSectionListView(activity);
        Log.i("AAA", "generateSelfListView2");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i("AAA", "generateSelfListView3");
        // Hides the vertical scrollbar and turns off the overscroll edge effect at both ends of
        // the list.
        sListView.setVerticalScrollBarEnabled(false);
        sListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sListView.setLayoutParams(params);
        return sListView;
    }

    /**
     * Same setup as generateSelfListView, applied to the video list view type.
     */
    public static MyVideoPinnedSectionListView generateSelfVideoListView(Activity activity) {
        Log.i("AAA", "generateSelfListView1");
        MyVideoPinnedSectionListView sListView = new MyVideoPinnedSectionListView(activity);
        Log.i("AAA", "generateSelfListView2");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i("AAA", "generateSelfListView3");
        sListView.setVerticalScrollBarEnabled(false);
        sListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sListView.setLayoutParams(params);
        return sListView;
    }
}
