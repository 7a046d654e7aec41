/*
 * Shows a dialog that plays a list of bitmaps as a frame animation. Builder collects the frame
 * source, frame rate and scale, and create stores the context and hands the builder to the dialog.
 * On its first call, show decodes every frame into frames and wraps them in a FrameImageView with
 * a maximum width. Each call then sets that view as the content and starts a Timer that runs
 * e(this) at a fixed rate.
 */
package com.umeng.socialize.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.umeng.socialize.view.frame.b.FrameImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 
 * 帧动画view
 * 
 */
public final class FrameAnimationDialog extends BaseDialog {

	FrameImageView frameView;
	int currentFrame;
	int frameCount;
	List<Bitmap> frames;
	Timer timer;
	private Builder builder;
	
	FrameAnimationDialog(Builder builder){
		super(builder.context);
		this.builder = builder;
	}
	
	/**
	 * 构建类
	 * 
	 */
	public static class Builder {
		private float frameRate = 25f;
		private float scale = 0.25f;
		/**
		 * -1 means no source has been set, 0 means resource ids and 1 means file paths; each
		 * setter overwrites it, so only the last source set is used.
		 */
		private int sourceType = -1;
		private List<Integer> resourceIds;
		private List<String> filePaths;
		private Context context;

		/**
		 * 设置帧频，默认25帧／秒
		 */
		public Builder setFrameRate(float rate) {
			this.frameRate = rate;
			return this;
		}

		/**
		 * 设置图片源，从资源文件中
		 */
		public Builder setFrameResourceIds(List<Integer> resourceIds) {
			this.resourceIds = resourceIds;
			this.sourceType = 0;
			return this;
		}

		/**
		 * 设置图片源，从文件路径中
		 */
		public Builder setFrameFilePaths(List<String> paths) {
			this.filePaths = paths;
			this.sourceType = 1;
			return this;
		}

		/**
		 * 设置图片相对于屏幕的缩放率，默认0.25
		 */
		public Builder setScale(float scale) {
			this.scale = scale;
			return this;
		}

		/**
		 * 构造对象
		 */
		public FrameAnimationDialog create(Context context) {
			this.context = context;
			
			return new FrameAnimationDialog(this);
		}
	}

	@Override
	public void show() {
		// Without a source nothing is shown; the call only logs a message.
		if (builder.sourceType != -1) {
			// Frames are decoded only on the first show; later calls reuse frameView and the
			// frames already loaded.
			if (frameView == null) {
				frames = new ArrayList<Bitmap>();
				// The result is truncated to int; for example, 1080 from a(...) with the default
				// 0.25 scale gives 270.
				final int maxWidth = (int) (a(builder.context) * builder.scale);
				if (builder.sourceType == 0) {
					frameCount = builder.resourceIds.size();
					for (int i = 0; i < frameCount; i++) {
						frames.add(BitmapFactory.decodeResource(
								builder.context.getResources(),
								builder.resourceIds.get(i)));
					}
				} else {
					frameCount = builder.filePaths.size();
					for (int i = 0; i < frameCount; i++) {
						frames.add(BitmapFactory.decodeFile(builder.filePaths
								.get(i)));
					}
				}
				frameView = new FrameImageView(builder.context, maxWidth, frames);
			}
			super.setContentView(frameView);
			super.show();
			// At the default 25 frames per second this is 1000 / 25 = 40 ms; 30 frames per second
			// gives 33 ms after truncation.
			final long interval = (long) (1000f / builder.frameRate);
			// Each show creates a new Timer, which first runs after one interval and then every
			// interval.
			timer = new Timer();
			timer.scheduleAtFixedRate(new e(this), interval,
					interval);
		} else {
			Log.d(FrameAnimationDialog.class.toString(),
					"you must assign the image source in Builder");
		}
	}


	
}
