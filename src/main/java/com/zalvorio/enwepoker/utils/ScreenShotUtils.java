/*
 * Captures the full content of a ScrollView shown in a GamePlayerDetailFragment into a bitmap and
 * writes it as an image file in a ScreenImage folder. saveScrollViewShot runs the capture and then
 * saveBitmap. The folder and file paths are static strings computed once from
 * FileUtils.getStorageDir() when the class loads, so every shot overwrites the same file.
 */
package com.zalvorio.enwepoker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

import com.zalvorio.enwepoker.fragment.GamePlayerDetailFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtils {
    public static  String screenImageDir = FileUtils.getStorageDir() + "/ScreenImage";
    public static  String screenImagePath = screenImageDir + "/Screen_1.jpg";

	public static void saveScrollViewShot(GamePlayerDetailFragment gamePlayerDetailFragment, ScrollView scrollView){
		//构建bitmap
		Bitmap bitmap = captureScrollViewBitmap(gamePlayerDetailFragment, scrollView);
		try {
			saveBitmap(bitmap, screenImagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap captureScrollViewBitmap(GamePlayerDetailFragment gamePlayerDetailFragment, ScrollView scrollView){
		int height = 0;
		// Summing child heights makes the bitmap as tall as the scrolled content rather than the
		// visible area. Each child's background is set to #262626 and stays so after the capture,
		// giving the opaque RGB_565 image a solid backdrop.
		for(int i = 0 ; i < scrollView.getChildCount() ; i++)  {
			height += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#262626"));
		}
		//获取状态栏高度
		View view  =  gamePlayerDetailFragment.getActivity().getWindow().getDecorView();
		view.buildDrawingCache();
		Rect rect   =  new  Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int statuBarHeight = rect.top;
		Display display = gamePlayerDetailFragment.getActivity().getWindowManager().getDefaultDisplay();
		//获取屏幕宽和高
		int widths =    display.getWidth() ;
		int heights  =  display.getHeight();
		//允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		view.destroyDrawingCache();
		//获取bitmap
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	// 保存图片到ScreenImage目录下面
	public static void saveBitmap(Bitmap bitmap,String bitPath) throws IOException {
		// Returns without writing or reporting anything when external storage is not mounted.
		String sdStatus = Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File file = new File(screenImageDir);
		File file1 = new File(screenImagePath);
		// The folder tree is created on first use. createNewFile is skipped when the file exists,
		// and FileOutputStream then truncates it, replacing the previous shot.
		if(!file.exists()) {
			file.mkdirs();
		}
		if (!file1.exists()){
			file1.createNewFile();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file1);
			if(fos!=null) {
				// Encoded as PNG at quality 100. Exceptions from opening or writing the stream are
				// printed and swallowed here, while those from creating the file propagate to the
				// caller.
				bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
				fos.flush();
				fos.close();
			}
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

}
