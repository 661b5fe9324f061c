/*
 * Shows phone-stored pictures one per page and can delete the current one after a confirmation.
 * onCreate reads the extras and sets up the pager. The adapter decodes each page's file, scaled
 * down to the screen width, when that page is created. Each page change updates the title through
 * showTitle. confirmDelete removes the current file and ends the screen with the deleted path and
 * its position for the caller.
 */
package com.tutk.P2PCam264.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import talvevik.DialogCallback;
import talvevik.DialogUtil;

/**
 * Full-screen pager over the pictures in "image_urls", starting at the path given as
 * "image_index". The title shows the picture's "image_time" entry when one is passed, else its
 * number. Deleting removes the file and returns RESULT_DELETED with its "path" and its "position"
 * in "image_urls".
 */
public class ImagePagerActivity extends Activity {

    /**
     * The result code the caller checks before it reads "path" and "position".
     */
    public static final int RESULT_DELETED = 500;

    private ArrayList<String> urls;
    private ArrayList<String> times;
    private ViewPager pager;
    private MyAppTitle myAppTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra("image_urls");
        // With no list the pager has no pages, and confirmDelete returns at once.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        // May be null or shorter than urls; showTitle falls back to numbering in either case.
        times = intent.getStringArrayListExtra("image_time");
        // indexOf gives -1 when "image_index" is missing or not in the list, and max turns that
        // into the first page.
        int start = Math.max(0, urls.indexOf(intent.getStringExtra("image_index")));

        myAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        myAppTitle.initViewsVisible(true, true, false, true);
        myAppTitle.setRightTitle("Delete");
        myAppTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });
        myAppTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {
            @Override
            public void OnRightButtonClick(View v) {
                confirmDelete();
            }
        });

        pager = (ViewPager) findViewById(R.id.imagePager);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // showTitle is also called directly, because onPageSelected may not fire for the starting
        // page, for example when start is 0 and the pager is already there.
        pager.setCurrentItem(start);
        showTitle(start);
    }

    private void showTitle(int position) {
        // A missing time entry falls back to a counter: with 10 pictures, position 2 shows "3/10".
        if (times != null && position < times.size()) {
            myAppTitle.setAppTitle(times.get(position));
        } else {
            myAppTitle.setAppTitle((position + 1) + "/" + urls.size());
        }
    }

    private void confirmDelete() {
        // Without this guard, urls.get would throw on an empty list.
        if (urls.isEmpty()) {
            return;
        }
        DialogUtil.showSureAndCancelDialog(this, new DialogCallback() {
            @Override
            public void onSureClick() {
                // The page is read when the user confirms, so it is the picture on screen at that
                // moment.
                int position = pager.getCurrentItem();
                String path = urls.get(position);
                // The outcome of the delete only goes to the log; the result below is sent either
                // way.
                LogUtil.d("delete picture:" + path + " deleted:" + new File(path).delete());
                Intent data = new Intent();
                data.putExtra("path", path);
                data.putExtra("position", position);
                setResult(RESULT_DELETED, data);
                finish();
            }

            @Override
            public void onCancelClick() {
            }
        }, getString(R.string.dlgAreYouSureToDeleteThisSnapshot));
    }

    /**
     * The first decode reads only the size. inSampleSize then doubles while the halved longer side
     * is still at least maxSide. For a 4000x3000 file and maxSide 1080: 4000/2=2000 ≥ 1080 gives
     * 2, then 4000/4=1000 < 1080 stops, so the image decodes at about 2000x1500. If the size
     * cannot be read, outWidth is -1, the loop ends at once, and the second decode returns null.
     */
    private Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            // The screen width in pixels is the limit for the longer side, whatever the
            // orientation of the image.
            Bitmap bitmap = decode(urls.get(position), getResources().getDisplayMetrics().widthPixels);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // A file that cannot be decoded shows a placeholder instead of an empty page.
                imageView.setImageResource(R.drawable.ic_noimage);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view drops that page's bitmap along with it, so only the pages the
            // pager keeps hold decoded images.
            container.removeView((View) object);
        }
    }
}
