/*
 * Base for the player's UZ modules: it maps quality codes to display labels, writes bitmaps to
 * image files, sends one-key JSON results back to the script context, and reads window brightness
 * on a 0-255 scale.
 */
package com.dorrobex.AliyunPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModule extends UZModule {
	/**
	 * Maps each quality code to its user-facing label; SMD and FD share the same label.
	 */
	Map<String,String> qualityMap;
	public BaseModule(UZWebView webView) {
		super(webView);
		qualityMap =  new HashMap<>();
		qualityMap.put("SMD", "流畅");
		qualityMap.put("FD",  "流畅");
		qualityMap.put("LD",  "标清");
		qualityMap.put("SD",  "高清");
		qualityMap.put("HD",  "超清");
		qualityMap.put("2K",  "2K");
		qualityMap.put("4K",  "4K");
		qualityMap.put("OD",  "原画");
	}
	
	/**
	 * Throws IllegalArgumentException on a null bitmap or an empty path, and creates missing
	 * parent folders. It writes PNG only when the path ends with png, otherwise JPEG, at quality
	 * 80.
	 */
	public void saveBitmap(Bitmap bitmap,String path) throws Exception{
		if(bitmap == null || TextUtils.isEmpty(path)){
			throw new IllegalArgumentException();
		}
		File file= new File(path);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			if(path.endsWith("png")){
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			}else{	
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}

		} catch (FileNotFoundException e) {
			throw new FileNotFoundException();
		}
	}
	
	public void callback(UZModuleContext moduleContext, boolean status) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", status);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the boolean overload, a JSON failure here is dropped without a trace.
	 */
	public void callback(UZModuleContext moduleContext, String eventType) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("eventType", eventType);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
		}
	}

	/**
	 * Scales the window's 0-1 brightness to 0-255, so 0.5 gives 127.5. The module's context must
	 * be an Activity for the cast to work.
	 */
	protected float getScreenBrightness(){
		WindowManager.LayoutParams lp = ((Activity)context()).getWindow().getAttributes();
		return lp.screenBrightness * 255;
	}
}
