/*
 * Lets the user pick one image, frame it with black bars and a caption, and save the result.
 * Tapping the image calls GetImageUtil.getImage. onActivityResult decodes the chosen image,
 * downsampled, into bitmap and posts 291. The handler shows the image, opens the caption dialog
 * and wires its buttons. Confirming draws the framed copy into alertbitmap and shows it. A long
 * press writes alertbitmap as a JPEG into an appdata folder on external storage.
 */
package com.daldetor.wozao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.wozao.util.GetImageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class MovieActivity extends Activity implements OnClickListener{
	private static final int REQUESTCODE = 0;
	private ImageView movieImage;
	private Bitmap bitmap;
	private Bitmap alertbitmap;
	/**
	 * The handler looks up the caption field and buttons in dialogview right after alertDialog()
	 * assigns it, so alertDialog must run first.
	 */
	private View dialogview;
	private AlertDialog alertshow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_movie);
		initviews();
		initEvent();
	}
	
	protected void alertDialog() {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		dialogview = View.inflate(this, R.layout.movie_dialog, null);
		builder.setView(dialogview);
		alertshow = builder.show();

		
	}

	private void initEvent() {
		movieImage.setOnClickListener(this);
		
	}
	
	private void initviews() {
		movieImage = findViewById(R.id.movie_image);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_image:
			GetImageUtil.getImage(this,REQUESTCODE);
			break;

		default:
			break;
		}
	}
	/**
	 * Each pick opens a new dialog and re-registers the three listeners, replacing earlier ones;
	 * the closures read the bitmap fields when they run, so they use the latest picture.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				movieImage.setImageBitmap(bitmap);
				alertDialog();
				final EditText movietext = dialogview.findViewById(R.id.movie_edittext);
				final TextView  movieMaking = dialogview.findViewById(R.id.movie_making);
				TextView  movieCancel = dialogview.findViewById(R.id.movie_cancel);
				movieMaking.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						movieMaking.setBackgroundColor(Color.alpha(100));
						// Draw black bars at top and bottom and put the caption above the bottom bar
						alertbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_4444);
						Canvas canvas = new Canvas(alertbitmap);
						Paint paint =new Paint();
						canvas.drawBitmap(bitmap, new Matrix(), paint);
						paint.setColor(Color.BLACK);
						// Each bar is 50 px tall; on a 1000 x 750 image the bottom bar spans y 700
						// to 750.
						canvas.drawRect(0, 0, bitmap.getWidth(), 50, paint);
						canvas.drawRect(0, bitmap.getHeight()-50, bitmap.getWidth(), bitmap.getHeight(), paint);
						paint.setTextSize(50f);
						paint.setColor(Color.WHITE);
						// x centres the measured text, so a 1000-wide image with 400 px of text
						// gives x = 300. The baseline is 70 px above the bottom edge, which is 20
						// px above the bottom bar.
						canvas.drawText(movietext.getText().toString(), (bitmap.getWidth()-paint.measureText(movietext.getText().toString()))/2,bitmap.getHeight()-70, paint);
						movieImage.setImageBitmap(alertbitmap);
						Toast.makeText(MovieActivity.this, "长按图片即可保存", Toast.LENGTH_LONG).show();
						alertshow.dismiss();
					}
				});
				movieImage.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						System.out.println("--------------------------------------------->>>long");
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							File filedir =new File(Environment.getExternalStorageDirectory(),"appdata");
							if(!filedir.exists()){
								filedir.mkdir();
							}
							String filename = (System.currentTimeMillis()/1000)+".jpg";
							File file =new File(filedir, filename);
							// Opening or writing failures fall to the catch and show a toast;
							// try-with-resources closes the stream.
							try (FileOutputStream fos = new FileOutputStream(file)) {
								alertbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
								// The media scanner broadcast lets gallery apps list the new file.
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
								Toast.makeText(MovieActivity.this, "保存位置"+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(MovieActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} 
						}else{
							Toast.makeText(MovieActivity.this, "SD卡空间不足", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
				movieCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertshow.dismiss();
					}
				});
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent only shows a toast asking for a picture; resultCode is not checked.
		if(requestCode==REQUESTCODE){
			if(data!=null){
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String imgurl = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.DATA));
				cursor.close();
				BitmapFactory.Options options =new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(imgurl, options);
				// Downsample so that neither side exceeds about 1024 pixels
				double ratio =Math.max(options.outWidth*1.0/1024, options.outHeight*1.0/1024);
				options.inSampleSize=(int) Math.ceil(ratio);
				options.inJustDecodeBounds=false;
				bitmap = BitmapFactory.decodeFile(imgurl, options);
				handler.sendEmptyMessage(291);
				
			}else{
				Toast.makeText(MovieActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
