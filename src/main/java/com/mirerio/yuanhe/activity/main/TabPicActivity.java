/*
 * Shows photo albums in a grid of square cells, with a category bar above it and a camera icon for
 * posting. AsyncLoadPic fetches the album list for the current classID into GlobalData.listPic,
 * then hands the adapter a copy. AsyncGetPicsClass builds the category bar, whose tabs set classID
 * and start a new AsyncLoadPic. The grid first shows a copy of whatever GlobalData.listPic already
 * holds, then refreshes. Tapping an album stores it in GlobalData.curPic and opens
 * ActivityPhotoDetail with its InnerID as "ID".
 */
package com.mirerio.yuanhe.activity.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityPic;
import com.mirerio.yuanhe.entity.EntityPicsAlbumClass;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.widget.MyHorizationScrollView;
import com.mirerio.yuanhe.widget.ThumbImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

/**
 * 随手拍
 */
public class TabPicActivity extends Fragment{
	private View contactsLayout;
	private TextView tv_title;
	private ImageView iv_back,iv_pic;
	private GridView gv_pic;
	private AdapterPic adapterPic;
	private MyHorizationScrollView menu_scrolllayout;
	private LinearLayout layout_scroll;
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	/**
	 * This is the screen width minus 15dp, set in onCreateView before init. Each grid cell is
	 * windowWidth/2 square; e.g. on 1080px where 15dp is 45px it becomes 1035, giving cells of
	 * 517px.
	 */
	int windowWidth = 0;
	ArrayList<EntityPicsAlbumClass> listClasses = new ArrayList<EntityPicsAlbumClass>();
	/**
	 * "0" matches the InnerID of the "全部" tab added to the category bar, so the first load and the
	 * first highlighted tab agree.
	 */
	private String classID = "0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		contactsLayout = inflater.inflate(R.layout.activity_take_photo, container, false);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowWidth = windowWidth - Util.dip2px(getActivity(), 15);
		init();
		return contactsLayout;
		
	}

	private void init() {
		iv_back = (ImageView) contactsLayout.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		tv_title = (TextView) contactsLayout.findViewById(R.id.tv_title);
		tv_title.setText("随手拍");
		gv_pic = (GridView) contactsLayout.findViewById(R.id.gv_pic);
		iv_pic = (ImageView) contactsLayout.findViewById(R.id.iv_pic);
		iv_pic.setVisibility(View.VISIBLE);
		
		menu_scrolllayout = (MyHorizationScrollView) contactsLayout.findViewById(R.id.menu_scrolllayout);
		layout_scroll = (LinearLayout) contactsLayout.findViewById(R.id.layout_scroll);
		
		iv_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("first", "first");
				Intent intent = new Intent(getActivity(), ActivityPhotoSend.class);
				intent.putExtras(b);
				// Request code 100 ties this launch to the reload in onActivityResult.
				startActivityForResult(intent, 100);
				
			}
		});
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter's copy, the list the grid shows, so a reload still running
				// cannot change which album a cell opens.
				String albumID = adapterPic.list.get(position).InnerID;
				Bundle b = new Bundle();
				b.putString("ID", albumID);
				GlobalData.curPic = adapterPic.list.get(position);
				Util.startActivity(getActivity(), ActivityPhotoDetail.class, b,
						false);
			}
		});
		// If GlobalData.listPic is null the clone throws and the empty catch swallows it. The
		// adapter is then never attached to the grid and the first load is not started; the
		// category request below still runs.
		try {
			adapterPic = new AdapterPic(getActivity());
			adapterPic.list = (ArrayList<EntityPic>) GlobalData.listPic.clone();
			gv_pic.setAdapter(adapterPic);
			// The thread-pool executor lets this load run beside AsyncGetPicsClass, which uses the
			// default serial execute.
			new AsyncLoadPic().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e1) {
		}
		new AsyncGetPicsClass().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Reloads with the current classID whenever ActivityPhotoSend returns; the result code
			// and data are not checked, so a cancel reloads too.
			new AsyncLoadPic().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;

		default:
			break;
		}
	};

	class AdapterPic extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * This list is replaced wholesale by AsyncLoadPic.onPostExecute and never changed in
		 * place; getView and the click handlers index it by position.
		 */
		ArrayList<EntityPic> list = new ArrayList<EntityPic>();

		public AdapterPic(Context context) {
			super();
			ctx = context;
		}

		private Context ctx;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(ctx);
				}

				ViewHolder holder = null;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_pics, null);
					// The size is set only when a cell is inflated; recycled cells keep it.
					convertView.setLayoutParams(new AbsListView.LayoutParams(windowWidth/2,windowWidth/2));
					holder = new ViewHolder();
					holder.iv_hot = (ImageView) convertView
							.findViewById(R.id.iv_hot);
					holder.iv_pic = (ThumbImageView) convertView
							.findViewById(R.id.iv_pic);
					holder.tv_pic_name = (TextView) convertView
							.findViewById(R.id.tv_pic_name);
					// set the holder for the convertView
					convertView.setTag(holder);
				} else {
					// if the convertview isn't null,get the holder
					holder = (ViewHolder) convertView.getTag();
				}
				// A new listener is attached on every bind, so a recycled cell opens the album now
				// at its position, read from list at tap time.
				holder.iv_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String albumID = list.get(position).InnerID;
						Bundle b = new Bundle();
						b.putString("ID", albumID);
						GlobalData.curPic = list.get(position);
						Util.startActivity(getActivity(), ActivityPhotoDetail.class, b,
								false);
						
					}
				});
				holder.tv_pic_name.setText(list.get(position).Title);
				// Tagging the image view with its URL lets the callback find it with
				// findViewWithTag. If the cell has since been recycled for another URL, no view
				// carries the old tag and the late bitmap is dropped.
				holder.iv_pic.setTag(list.get(position).CoverSrc);
				final String imageUrl = list.get(position).CoverSrc;
				// A recycled cell drops its old picture first; only URLs that yield a file name are
				// loaded.
				holder.iv_pic.setImageDrawable(null);
				if(!FileUtil.getFileNameFromUrl(imageUrl).equals("")){
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoaderBitmap.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) gv_pic
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null && imageDrawable != null) {
										imageViewByTag.setImageBitmap(imageDrawable);
									}

								}
							}, true);
					// A non-null return is a picture available at once; otherwise the picture
					// arrives later through the callback.
					if (cacheImage != null) {
						holder.iv_pic.setImageBitmap(cacheImage);
					}
				}
				System.err.println("width:"+holder.iv_pic.getWidth());
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	
	ArrayList<String> listClassName;
	class AsyncGetPicsClass extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... arg0) {
			return HttpUtil.getURLContent(
					WebUrlFactory.getUrlAlbumClass(), null, null);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("result_PicsCLass:"+result);
			listClassName = new ArrayList<String>();
			// Any reply containing "false|" is treated as an error. Otherwise the JSON is the text
			// between the first pipe and the next one.
			if (!result.contains("false|")) {
				try {
					String str = result.split("\\|")[1];// json
					Gson gson = new Gson();
					Type myType = new TypeToken<ArrayList<EntityPicsAlbumClass>>() {
					}.getType();
					// listClasses is replaced by the parsed list. A reply without a second pipe
					// field throws there and is caught, leaving the bar empty.
					listClasses = gson.fromJson(str, myType);
					// The "全部" tab with id "0" is prepended only when the server sends at least
					// one category. For example, three categories give four tabs, the first
					// underlined orange and the rest white.
					if (listClasses.size() != 0) {
						EntityPicsAlbumClass entClass = new EntityPicsAlbumClass();
						entClass.ClassName = "全部";
						entClass.InnerID = "0";
						listClasses.add(0, entClass);
						for (int i = 0; i < listClasses.size(); i++) {
							LinearLayout tmp = (LinearLayout) LayoutInflater
									.from(getActivity()).inflate(
											R.layout.item_photo_menu,
											layout_scroll, false);
							TextView tv_name = (TextView) tmp
									.findViewById(R.id.tv_menu_name);
							TextView tv_line = (TextView) tmp
									.findViewById(R.id.tv_menu_bottom_line);
							if (i == 0) {
								tv_line.setBackgroundColor(Color
										.parseColor("#f76720"));
							} else {
								tv_line.setBackgroundColor(Color
										.parseColor("#ffffff"));
							}
							tv_name.setText(listClasses.get(i).ClassName);
							// The tab's tag carries its InnerID, which is read back into classID
							// when the tab is tapped.
							tmp.setTag(listClasses.get(i).InnerID);
							tmp.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									classID = v.getTag().toString();
									// Clears every underline to white, then marks only the tapped
									// tab orange.
									for (int i = 0; i < layout_scroll
											.getChildCount(); i++) {
										LinearLayout tmp = (LinearLayout) layout_scroll
												.getChildAt(i);
										TextView tv_line_tmp = (TextView) tmp
												.findViewById(R.id.tv_menu_bottom_line);
										tv_line_tmp.setBackgroundColor(Color
												.parseColor("#ffffff"));
									}
									TextView tv_line_tmp = (TextView) v
											.findViewById(R.id.tv_menu_bottom_line);
									tv_line_tmp.setBackgroundColor(Color
											.parseColor("#f76720"));
									// Reloads the grid for the new classID through the default
									// serial executor.
									new AsyncLoadPic().execute();
								}
							});
							layout_scroll.addView(tmp);
							layout_scroll.measure(0, View.MeasureSpec.EXACTLY);
							menu_scrolllayout.measure(0, View.MeasureSpec.EXACTLY);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 显示错误信息
				// Among replies containing "false|", only those naming network_error show a toast;
				// the others are ignored.
				if (result.contains("network_error")) {
					Util.createToast(getActivity(), "网络连接错误", 1000).show();
					return;
				}
			}
		}
	}
	class AsyncLoadPic extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Unlike the category reply, this reply is parsed whole as JSON with no pipe
				// split. If the request or the parse throws before the assignment,
				// GlobalData.listPic keeps its previous list; an empty reply makes Gson return
				// null.
				String result = HttpUtil.getURLContent(
						WebUrlFactory.GetUrlAlbumList(classID), null, null);
				Util.LogD(result);
				Gson gson = new Gson();
				Type typePic = new TypeToken<ArrayList<EntityPic>>() {}.getType();
				GlobalData.listPic = gson.fromJson(result, typePic);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The adapter gets a shallow copy, so the next load can swap GlobalData.listPic
				// without changing the shown cells before this step runs. A null list lands in the
				// catch and shows the load-error toast.
				adapterPic.list = (ArrayList<EntityPic>) GlobalData.listPic.clone();
				adapterPic.notifyDataSetChanged();
				
			} catch (Exception e) {
				e.printStackTrace();
				Util.createToast(getActivity(), "加载出错", 3000).show();
			}
		}
		
	}

	/**
	 * Holds the per-cell views in the inflated view's tag, so a recycled cell skips findViewById.
	 */
	class ViewHolder {
		private ImageView iv_user, iv_hot;
		private ThumbImageView iv_pic;
		private TextView tv_pic_name;
	}
}
