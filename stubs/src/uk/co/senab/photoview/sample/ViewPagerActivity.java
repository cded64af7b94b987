/*
 * Small replacement for the PhotoView sample's picture pager (uk.co.senab.photoview.sample.
 * ViewPagerActivity), written for this project from the way the app starts it; it is not the
 * PhotoView library's code. Extras: "pics" (JSON [{"pic": url}, ...]) and "index" (the page to
 * start on, as text). One picture a page on a black screen, with "n/total" below; a swipe left or
 * right turns the page. Pictures load through the app's AsyncImageLoaderBitmap.
 */
package uk.co.senab.photoview.sample;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import utils.AsyncImageLoaderBitmap;

/**
 * Shows the pictures named in the "pics" JSON extra one at a time. It starts at the "index" extra,
 * falling back to the first picture when that index is out of range or not a number. A horizontal
 * fling turns the page. Each page is a plain ImageView fitted to the screen with no pinch zoom,
 * unlike the zoomable PhotoView pages of the library's sample pager.
 */
public class ViewPagerActivity extends Activity {

	private final List<String> pics = new ArrayList<String>();
	private int current = 0;
	private ImageView imageView;
	private TextView tvPage;
	private GestureDetector gestureDetector;
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				JSONArray arr = new JSONArray(extras.getString("pics", "[]"));
				for (int i = 0; i < arr.length(); i++) {
					pics.add(arr.getJSONObject(i).optString("pic", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				current = Integer.parseInt(extras.getString("index", "0").trim());
			} catch (NumberFormatException e) {
				current = 0;
			}
		}
		if (current < 0 || current >= pics.size()) {
			current = 0;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		tvPage = new TextView(this);
		tvPage.setTextColor(Color.WHITE);
		tvPage.setPadding(0, 0, 0, 24);
		root.addView(tvPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// 向左滑下一张，向右滑上一张
				showPage(velocityX < 0 ? current + 1 : current - 1);
				return true;
			}
		});
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		showPage(current);
	}

	private void showPage(int page) {
		if (page < 0 || page >= pics.size()) {
			return;
		}
		current = page;
		tvPage.setText((page + 1) + "/" + pics.size());
		String url = pics.get(page);
		imageView.setTag(url);
		imageView.setImageBitmap(null);
		Bitmap cached = asyncImageLoader.loadDrawable(url, new AsyncImageLoaderBitmap.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// 只显示仍在当前页的图片
				if (bitmap != null && imageUrl != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, true);
		if (cached != null) {
			imageView.setImageBitmap(cached);
		}
	}
}
