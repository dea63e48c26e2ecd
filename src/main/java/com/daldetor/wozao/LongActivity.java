/*
 * Screen with a top image and five picture slots inside a ScrollView. Tapping a slot calls
 * GetImageUtil.getImage with request code 1 to 5. onActivityResult decodes the chosen image into
 * the shared newbitmap field and posts that same code to the handler, which shows newbitmap in the
 * matching slot. Tapping the top image opens a dialog that either previews the whole scroll
 * content as one bitmap or saves it as a JPEG in an appdata folder on external storage. Back must
 * be pressed twice within two seconds to leave.
 */
package com.daldetor.wozao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daldetor.wozao.util.GetImageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class LongActivity extends Activity implements OnClickListener {

	/**
	 * Each request code is also the Handler message code, so a single value routes a picked image
	 * back to its own slot.
	 */
	private final int REQUESTCODE=1;
	private final int REQUESTCODE2=2;
	private final int REQUESTCODE3=3;
	private final int REQUESTCODE4=4;
	private final int REQUESTCODE5=5;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	/**
	 * Written by getnewImage and read by the handler, so it holds only the most recent pick and is
	 * shared by all five slots.
	 */
	private Bitmap newbitmap;
	private ScrollView mScrollView;
	/**
	 * Re-rendered before each preview and each save, so both reflect the slots' current pictures.
	 */
	private Bitmap scrollbitmap;
	private ImageView topimage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long);
		initViews();
		initEvents();
	}
	private void initEvents() {
		topimage.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);
		
	}
	private void initViews() {
		topimage = findViewById(R.id.long_top);
		mScrollView = findViewById(R.id.long_scroll);
		img1=findViewById(R.id.long_img1);
		img2=findViewById(R.id.long_img2);
		img3=findViewById(R.id.long_img3);
		img4=findViewById(R.id.long_img4);
		img5=findViewById(R.id.long_img5);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.long_top:
			alertDialog();
			break;
		case R.id.long_img1:
			GetImageUtil.getImage(this, REQUESTCODE);
			break;
		case R.id.long_img2:
			GetImageUtil.getImage(this, REQUESTCODE2);
			break;
		case R.id.long_img3:
			GetImageUtil.getImage(this, REQUESTCODE3);
			break;
		case R.id.long_img4:
			GetImageUtil.getImage(this, REQUESTCODE4);
			break;
		case R.id.long_img5:
			GetImageUtil.getImage(this, REQUESTCODE5);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Both dialog buttons close this dialog through the show reference captured from
	 * builder.show().
	 */
	private void alertDialog() {
		AlertDialog.Builder builder =new Builder(this);
		View view = View.inflate(this, R.layout.long_detail, null);
		ImageView yulanImage = view.findViewById(R.id.longdetail_yulan);
		ImageView saveImage=view.findViewById(R.id.longdetail_save);
		builder.setView(view);
		final AlertDialog show = builder.show();
		yulanImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the vertical scrollbar keeps it from being drawn into the rendered
				// bitmap.
				mScrollView.setVerticalScrollBarEnabled(false);
				ViewTreeObserver observer = mScrollView.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(LongActivity.this);
				scrollbitmap = scrollview2Bitmap(mScrollView);
				View view = View.inflate(LongActivity.this, R.layout.scrollbitmaodetail, null);
				ImageView detailimg = view.findViewById(R.id.scroll_detailimage);
				detailimg.setImageBitmap(scrollbitmap);
				builder.setView(view);
				builder.show();
				show.dismiss();
			}
		});
		saveImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The folder sits at the external storage root and is created with mkdir when
					// absent; the file is named by the current time in milliseconds.
					File filedir =new File(Environment.getExternalStorageDirectory(),"appdata");
					if(!filedir.exists()){
						filedir.mkdir();
					}
					String filename = System.currentTimeMillis()+".jpg";
					File file =new File(filedir, filename);
					// Failures while opening, rendering or compressing reach the catch, which
					// shows a toast; try-with-resources closes the stream in every case.
					try (FileOutputStream fos = new FileOutputStream(file)) {
						scrollbitmap = scrollview2Bitmap(mScrollView);
						scrollbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						// The media scanner broadcast indexes the new JPEG so gallery apps can
						// list it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
						Toast.makeText(LongActivity.this, "保存位置"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(LongActivity.this, "SD卡空间不足", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					Toast.makeText(LongActivity.this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
				}
				show.dismiss();
			}
		});
	}
	
	
	 // Renders the whole scroll content, not only the visible part, into a bitmap
	 protected Bitmap scrollview2Bitmap(ScrollView mScrollView) {
		// Height is taken from the ScrollView's single child rather than from the ScrollView, so
		// the bitmap is tall enough for the full content. ARGB_4444 costs two bytes per pixel, so
		// 1080 x 5000 needs about 10.8 MB.
		Bitmap bitmap =Bitmap.createBitmap(mScrollView.getWidth(),mScrollView.getChildAt(0).getHeight(),Config.ARGB_4444);
		Canvas canvas =new Canvas(bitmap);
		mScrollView.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Runs on the main thread and copies newbitmap into the slot whose code is in msg.what; other
	 * codes are ignored.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUESTCODE:
				 img1.setImageBitmap(newbitmap);
				break;
			case REQUESTCODE2:
				 img2.setImageBitmap(newbitmap);
				break;
			case REQUESTCODE3:
				 img3.setImageBitmap(newbitmap);
				break;
			case REQUESTCODE4:
				 img4.setImageBitmap(newbitmap);
				break;
			case REQUESTCODE5:
				 img5.setImageBitmap(newbitmap);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A null data Intent leaves the slot unchanged; resultCode is not consulted.
		switch (requestCode) {
		case REQUESTCODE:
			if(data!=null){
				getnewImage(data);
				handler.sendEmptyMessage(REQUESTCODE);
				
			}
			break;
		case REQUESTCODE2:
			if(data!=null){
				getnewImage(data);
				handler.sendEmptyMessage(REQUESTCODE2);
				
			}
			break;
		case REQUESTCODE3:
			if(data!=null){
				getnewImage(data);
				handler.sendEmptyMessage(REQUESTCODE3);
				
			}
			break;
		case REQUESTCODE4:
			if(data!=null){
				getnewImage(data);
				handler.sendEmptyMessage(REQUESTCODE4);
				
			}
			break;
		case REQUESTCODE5:
			if(data!=null){
				getnewImage(data);
				handler.sendEmptyMessage(REQUESTCODE5);
				
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getnewImage(Intent data) {
		// Resolves the picked content URI to a file path through the MediaStore DATA column, then
		// decodes that file in two passes.
		Uri uri = data.getData();
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String imageuri = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
		cursor.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(imageuri, options);
		// Downsample so that neither side exceeds about 1024 pixels
		double ratio = Math.max(options.outWidth*1.0/1024f,options.outHeight*1.0/1024f);
		// For example, 4000 x 3000 gives max(3.906, 2.930) = 3.906, rounded up to 4, which decodes
		// to about 1000 x 750. Images no larger than 1024 on either side get 1 and decode at full
		// size.
		options.inSampleSize=(int) Math.ceil(ratio);
		options.inJustDecodeBounds=false;
		newbitmap = BitmapFactory.decodeFile(imageuri, options);
	}
	
	/**
	 * Starts at 0, so the first Back press always shows the toast instead of finishing.
	 */
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealt = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// A second Back press within 2000 ms finishes the activity; otherwise a toast is shown
			// and the timer restarts. Back is consumed either way.
			if(System.currentTimeMillis()-mExitTime>2000){
				Toast.makeText(this, "再按一次退出本次编辑", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			dealt=true;
		}else{
			dealt= super.onKeyDown(keyCode, event);
		}
		return dealt;
	}
}
