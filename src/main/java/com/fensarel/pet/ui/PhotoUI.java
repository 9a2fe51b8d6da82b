/*
 * An Android activity that lets the user pick photos from the device's albums in one of three
 * modes set by the "flag" extra: 0 picks several, 1 returns one path at once, 2 sends one image to
 * cropping. initUI reads the intent extras and sizes the album panel. initData loads the album
 * buckets in a MyAsyncTask and then shows bucket 0. bindEvent wires the grid and album-list
 * clicks. Grid position 0 is the camera cell, and every other grid position maps to imageList at
 * position minus one. Results from the camera, crop, detail and filter screens return through
 * onActivityResult, which ends this screen with a "path" or "paths" extra.
 */
package com.fensarel.pet.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.PhotoAlbumListAdapter;
import com.fensarel.pet.adapter.PhotoGridAdapter;
import com.fensarel.pet.bean.ImageBucket;
import com.fensarel.pet.bean.ImageItem;
import com.fensarel.pet.utils.AlbumHelper;
import com.fensarel.pet.utils.MyAsyncTask;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.ToastUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择
 */
public class PhotoUI extends BaseUI implements View.OnClickListener {
	private LinearLayout ll_title, list_layout, list_layout_bg;
	private ListView listview;
	private TextView tv_title, tv_done;
	private ImageView iv_title, btn_left;
	private RecyclerView recyclerView;

	private PhotoGridAdapter mAdapter;
	private List<ImageBucket> imageFolders;
	private List<ImageItem> imageList;
	private ArrayList<String> paths;

	/**
	 * Mode switch: 0 is multi-select with a visible done button, 1 returns the tapped path, 2
	 * crops the tapped image; initUI overwrites this value, with 0 when the extra is absent.
	 */
	private int flag = 1;
	/**
	 * Upper bound on paths in multi-select mode; it applies to both grid toggles and the camera
	 * cell.
	 */
	private int totalCount = 9;
	/**
	 * When true, the done button returns paths directly and never opens the filter screen.
	 */
	private boolean fromInfo;

	/**
	 * Request codes for onActivityResult; the filter screen uses request code 0.
	 */
	private static final int CAMERA = 1001;
	private static final int IMAGE_CROP = 1002;
	private static final int IMAGE_DETAIL = 1003;

	/**
	 * Title-icon animations, loaded on the first title tap; until then showListLayout and
	 * hideListLayout skip the icon animation.
	 */
	private Animation showAnim, dismissAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_ui);
		setImmersiveStatusBar(true, getResources().getColor(R.color.transparent));

		initUI();
		initData();
		bindEvent();
	}

	@Override
	protected void initUI() {
		fromInfo = getIntent().getBooleanExtra("fromInfo", false);
		flag = getIntent().getIntExtra("flag", 0);
		totalCount = getIntent().getIntExtra("totalCount", 9);
		paths = getIntent().getStringArrayListExtra("paths");
		// A null extra becomes an empty list, so later size, contains and add calls need no null
		// checks.
		if (paths == null) {
			paths = new ArrayList<>();
		}

		btn_left = (ImageView) findViewById(R.id.btn_left);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		tv_done = (TextView) findViewById(R.id.tv_done);

		tv_done.setText("下一步");

		if (flag == 0) {
			tv_done.setVisibility(View.VISIBLE);
		} else {
			tv_done.setVisibility(View.GONE);
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		// The grid uses four columns; the camera cell takes the first slot.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		list_layout_bg = (LinearLayout) findViewById(R.id.list_layout_bg);
		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		listview = (ListView) findViewById(R.id.listview);
		// The album panel is 70% of the screen height, truncated by the int cast; for example, a
		// height of 1920 gives 1344.
		ViewGroup.LayoutParams layoutParams = list_layout.getLayoutParams();
		layoutParams.height = (int) (MyApplication.getInstance().getDeviceInfo().getScreenHeight() * 0.7);
		list_layout.setLayoutParams(layoutParams);
	}

	private void initData() {
		// The album query runs in doInBackgroundExecute; onPostExecute then fills the album list
		// and shows bucket 0, so at least one bucket must be returned.
		new MyAsyncTask() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute() {
				listview.setAdapter(new PhotoAlbumListAdapter(PhotoUI.this, imageFolders));
				getData(0);
			}

			@Override
			protected void doInBackgroundExecute() {
				imageFolders = AlbumHelper.getHelper().getAlbumData(PhotoUI.this);
			}
		}.execute();
	}

	@Override
	protected void bindEvent() {
		btn_left.setOnClickListener(this);
		ll_title.setOnClickListener(this);
		list_layout_bg.setOnClickListener(this);
		tv_done.setOnClickListener(this);
		// getData calls mAdapter.updateData, so the adapter must exist before the load finishes;
		// bindEvent creates it in the same onCreate call, right after initData starts the task.
		mAdapter = new PhotoGridAdapter(this, paths, flag);
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position == 0) {
					// In multi-select mode the camera is blocked once the cap is reached; with
					// totalCount 9 and 9 paths already selected, only the toast appears.
					if (flag == 0 && paths.size() >= totalCount) {
						ToastUtils.showShort(PhotoUI.this, "图片选择数量最多" + totalCount + "张");
					} else {
						String[] permArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
						// The camera opens only when isPermissionsAllGranted returns true for both
						// permissions; 8 is the request code passed to it.
						boolean result = isPermissionsAllGranted(permArray, 8);
						if (result) {
							getPhotoFromCamera();
						}
					}
				} else {
					if (flag == 0) {
						// In multi-select mode a tap on the iv_select view toggles the selection;
						// a tap anywhere else opens the PhotoDetail preview.
						if (view.getId() == R.id.iv_select) {
							if (paths.contains(imageList.get(position - 1).getImagePath())) {
								paths.remove(imageList.get(position - 1).getImagePath());
								((ImageView) view).setImageResource(R.mipmap.btn_choose_normal);
							} else {
								// A path is added only below the cap; with totalCount 9 and 8
								// selected, the ninth is added and a tenth shows the toast.
								if (paths.size() < totalCount) {
									paths.add(imageList.get(position - 1).getImagePath());
									((ImageView) view).setImageResource(R.mipmap.btn_choose_selected);
								} else {
									ToastUtils.showShort(PhotoUI.this, "图片选择数量最多" + totalCount + "张");
								}
							}
						} else {
							Intent intent = new Intent(PhotoUI.this, PhotoDetail.class);
							// The whole current album goes as JSON, and index is the grid position
							// minus one for the camera cell.
							intent.putExtra("imageList", JSON.toJSONString(imageList));
							intent.putExtra("index", position - 1);
							intent.putExtra("paths", paths);
							intent.putExtra("totalCount", totalCount);
							startActivityForResult(intent, IMAGE_DETAIL);
						}
					} else if (flag == 1) {
						Intent intent = new Intent();
						intent.putExtra("path", imageList.get(position - 1).getImagePath());
						setResult(RESULT_OK, intent);
						finish();
					} else if (flag == 2) {//图片裁剪
						CropUI.startActivity(PhotoUI.this, imageList.get(position - 1).getImagePath(), IMAGE_CROP);
					}
				}
			}
		});
		// Picking an album swaps the grid contents and closes the panel.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				getData(position);
				hideListLayout();
			}
		});
	}

	private void getData(int position) {
		// A bucket with null images becomes an empty list, so the adapter and the camera path's
		// imageList.add(0, ...) still work.
		if (imageFolders.get(position).getImages() != null) {
			imageList = imageFolders.get(position).getImages();
		} else {
			imageList = new ArrayList<>();
		}

		mAdapter.updateData(imageList);
		tv_title.setText(imageFolders.get(position).getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				overridePendingTransition(0, R.anim.out_from_right);
				break;
			case R.id.tv_done:// 完成
				// Exactly one selected path (and no fromInfo) goes to the filter screen first
				// under request code 0; any other count, including zero, is returned as is.
				if (!fromInfo && paths.size() == 1) {
					Intent intent = new Intent(this, FilterUI.class);
					intent.putStringArrayListExtra("paths", paths);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", paths);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.ll_title:
				// setFillAfter keeps the icon in its final animated state after each animation.
				if (showAnim == null) {
					showAnim = AnimationUtils.loadAnimation(this, R.anim.photo_album_show);
					showAnim.setFillAfter(true);
				}
				if (dismissAnim == null) {
					dismissAnim = AnimationUtils.loadAnimation(this, R.anim.photo_album_dismiss);
					dismissAnim.setFillAfter(true);
				}

				// The toggle reads list_layout visibility, which changes only in onAnimationEnd,
				// so clicks are disabled during the animation to keep this check consistent.
				if (list_layout.getVisibility() == View.VISIBLE) {
					hideListLayout();
				} else {
					showListLayout();
				}
				break;
			case R.id.list_layout_bg:
				hideListLayout();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The camera result is inserted into MediaStore and announced to the media scanner; a
			// failed insert is only logged.
			if (requestCode == CAMERA) {
				String imageName = data.getStringExtra("name");
				String imagePath = data.getStringExtra("path");
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, imageName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				//通知图库更新
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));

				// In multi-select mode the new photo is selected and prepended to the current
				// album list, so it shows at grid position 1; the cap was checked before the
				// camera opened.
				if (flag == 0) {
					paths.add(imagePath);
					imageList.add(0, new ImageItem(imagePath));
					mAdapter.notifyDataSetChanged();
				} else if (flag == 1) {
					// Modes 1 and 2 go on only with a non-empty path; otherwise the screen stays
					// open.
					if (imagePath != null && !imagePath.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("path", imagePath);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (flag == 2) {//图片裁剪
					if (imagePath != null && !imagePath.equals("")) {
						CropUI.startActivity(this, imagePath, IMAGE_CROP);
					}
				}
			} else if (requestCode == IMAGE_CROP) {
				// The cropped path is forwarded as this screen's own result.
				if (data != null) {
					String path = data.getStringExtra("path");
					Intent intent = new Intent();
					intent.putExtra("path", path);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == IMAGE_DETAIL) {
				// The detail screen's final selection is returned as is; a missing list becomes an
				// empty one.
				if (data != null) {
					ArrayList<String> tempPaths = data.getStringArrayListExtra("paths");
					if (tempPaths == null) {
						tempPaths = new ArrayList<>();
					}
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths", tempPaths);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == 0) {//图片滤镜
				// A filter result is forwarded only when it holds at least one path; otherwise the
				// user stays on this screen.
				if (data != null) {
					ArrayList<String> tempPaths = data.getStringArrayListExtra("paths");
					if (tempPaths != null && tempPaths.size() > 0) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("paths", tempPaths);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		} else {
			// On any non-OK detail result, the selection is replaced by whatever list the detail
			// screen returned, so changes made there are kept, and the grid is redrawn.
			if (requestCode == IMAGE_DETAIL && data != null) {
				ArrayList<String> tempPaths = data.getStringArrayListExtra("paths");
				paths.clear();
				if (tempPaths != null && tempPaths.size() > 0) {
					paths.addAll(tempPaths);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void getPhotoFromCamera() {
		Intent intent = new Intent(this, CameraActivity.class);
		startActivityForResult(intent, CAMERA);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the album panel first when it is shown; otherwise it acts like btn_left,
		// including the exit transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (list_layout.getVisibility() == View.VISIBLE) {
				hideListLayout();
			} else {
				btn_left.performClick();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showListLayout() {
		// Title and backdrop clicks are disabled until the 300 ms slide-in ends, and the panel
		// becomes VISIBLE only in onAnimationEnd.
		ll_title.setClickable(false);
		list_layout_bg.setClickable(false);

		if (showAnim != null) {
			iv_title.startAnimation(showAnim);
		}

		Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_top);
		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list_layout.setVisibility(View.VISIBLE);
				ll_title.setClickable(true);
				list_layout_bg.setClickable(true);
			}
		});
		slideIn.setDuration(300);
		list_layout.startAnimation(slideIn);

		Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list_layout_bg.setVisibility(View.VISIBLE);
			}
		});
		fadeIn.setDuration(300);
		list_layout_bg.startAnimation(fadeIn);
	}

	private void hideListLayout() {
		ll_title.setClickable(false);
		// The album list is also disabled, so no other album can be picked while the panel slides
		// out; everything is re-enabled when the slide ends.
		listview.setEnabled(false);
		list_layout_bg.setClickable(false);
		if (dismissAnim != null) {
			iv_title.startAnimation(dismissAnim);
		}

		Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_top);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list_layout.setVisibility(View.INVISIBLE);
				ll_title.setClickable(true);
				list_layout_bg.setClickable(true);
				listview.setClickable(true);
				listview.setEnabled(true);
			}
		});
		slideOut.setDuration(300);
		list_layout.startAnimation(slideOut);

		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				list_layout_bg.setVisibility(View.INVISIBLE);
			}
		});
		fadeOut.setDuration(300);
		list_layout_bg.startAnimation(fadeOut);
	}
}
