/*
 * Shows the feedback images as a grid of square cells, each with a delete icon and a
 * rounded-corner mask laid over it, plus an optional "add" cell at the end. Cell size comes from
 * the grid view's getItemSize. Images load through Universal Image Loader, and their
 * ConstantStates are cached by Uri so later rebinds skip loading. Once the cache holds six or more
 * entries it is cut down to the Uris still in the list. The adapter never edits its own list: a
 * delete tap broadcasts "key_photo_delete_action" with the cell position, and a new list arrives
 * through setUris. The mask bitmap is built in the constructor and released by recycleMask.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ExtendGridView;

import com.telvilix.mhsdk.util.MxLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeedbackPageImagePreviewAdapter extends BaseAdapter implements View.OnClickListener {

    protected LayoutInflater inflater;
    protected List<Uri> uris;
    protected ExtendGridView gridView;
    protected Drawable defaultDrawable = null;
    protected boolean showAddButton = true;

    protected int maxCount = 3;
    /**
     * The cache stores ConstantState rather than Drawable, so each bind gets its own Drawable from
     * newDrawable and no Drawable instance is shared between cells.
     */
    private HashMap<Uri, ConstantState> drawableCache = null;
    /**
     * One 60x60 dp mask bitmap is shared by every image cell.
     */
    public Bitmap maskBitmap;

    public FeedbackPageImagePreviewAdapter(Context context, ExtendGridView gridView) {
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        defaultDrawable = context.getResources().getDrawable(R.drawable.photolist_defaultphoto);
        drawableCache = new HashMap<>();

        initMask(context);
    }

    protected void initMask(Context context) {


        /* init maskBitmap */
        int width = (int) dpToPx(context, 60);
        // Sizes scale by densityDpi/160. At 480 dpi, for example, the mask is 180x180 px with a 15
        // px corner radius.
        int height = (int) dpToPx(context, 60);
        int radians = (int) dpToPx(context, 5);
        maskBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(maskBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        final RectF rectF = new RectF(0, 0, width, height);

        paint.setAlpha(0);
        canvas.drawRect(0, 0, width, height, paint);
        // The paint is opaque white.
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        Path path = new Path();
        path.addRoundRect(rectF, radians, radians, Path.Direction.CW);
        // With INVERSE_WINDING the path fills everything outside the rounded rectangle. The inside
        // stays transparent, so laid over an image the mask whites out only the corners.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }

    @Override
    public int getCount() {
        // The add cell counts as one extra item. Two uris with the button give 3, and a null list
        // with the button gives 1.
        int count = uris == null ? 0 : uris.size();

        if (showAddButton) {
            count++;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add cell, so callers must test isAddPosition or check for null.
        return (uris == null || isAddPosition(position)) ? null : uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return uris == null ? 0 : position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the add cell and type 0 is an image cell.
        return showAddButton ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isAddPosition(position) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_feedback_uploadphoto_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.uploadphoto_item_image);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_icon_delete);
            viewHolder.maskIcon = (ImageView) convertView.findViewById(R.id.round_corner_mask);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both sides of the cell are set to this size, so cells are square.
        int windowWidth = gridView.getItemSize();

        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // A row inflated with a null parent has no layout params, so square AbsListView params are
        // created here.
        if (layoutParams == null || !(layoutParams instanceof AbsListView.LayoutParams)) {
            layoutParams = new AbsListView.LayoutParams(windowWidth, windowWidth);
        } else {
            layoutParams.width = windowWidth;
            layoutParams.height = windowWidth;
        }
        convertView.setLayoutParams((AbsListView.LayoutParams) layoutParams);


        if (isAddPosition(position)) {


            viewHolder.image.setScaleType(ScaleType.FIT_XY);
            viewHolder.image.setImageResource(R.drawable.group_info_add_member);
            viewHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            viewHolder.image.setScaleType(ScaleType.FIT_XY);
            viewHolder.image.setImageResource(R.drawable.photolist_defaultphoto);


            viewHolder.deleteIcon.setVisibility(View.GONE);

            final Uri uri = (Uri) getItem(position);
            if (uri != null) {
                // A negative item size counts as unbounded. The image bounds are capped at 100 px
                // per side: item size 240 gives 100x100, and 80 gives 80x80.
                windowWidth = windowWidth < 0 ? Integer.MAX_VALUE : windowWidth;
                final int width = Math.min(100, windowWidth);
                windowWidth = windowWidth < 0 ? Integer.MAX_VALUE : windowWidth;
                final int height = Math.min(100, windowWidth);


                viewHolder.image.setAdjustViewBounds(false);

                // Cut the cache before the lookup. A Uri removed from the list loses its entry
                // here and is loaded again if it returns.
                if (drawableCache.size() >= 6) {
                    trimDrawableCache();
                }
                ConstantState drawableCS = drawableCache.get(uri);

                final ImageView imageView = viewHolder.image;

                if (drawableCS != null) {
                    Drawable uriDrawable = drawableCS.newDrawable();
                    uriDrawable.setBounds(0, 0, width, height);
                    viewHolder.image.setImageDrawable(uriDrawable);
                } else {
                    // The default photo shows while the image loads, for an empty Uri, and on
                    // failure.
                    ImageLoader.getInstance().loadImage(uri.toString().trim(), createDisplayOptions(R.drawable.photolist_defaultphoto), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, android.view.View view) {
                            MxLog.info2("feedback load pic start");
                        }

                        @Override
                        public void onLoadingFailed(String s, android.view.View view, FailReason failReason) {
                            MxLog.error("feedback load pic fail");
                        }

                        @Override
                        public void onLoadingComplete(String s, android.view.View view, Bitmap bitmap) {
                            // By the time loading completes, the captured ImageView may belong to
                            // another position through view recycling. notifyDataSetChanged
                            // rebinds every cell from the cache, so each cell ends up with its own
                            // image.
                            Drawable uriDrawable = new BitmapDrawable(bitmap);
                            uriDrawable.setBounds(0, 0, width, height);
                            imageView.setImageDrawable(uriDrawable);
                            // 加载到Map中
                            drawableCache.put(uri, uriDrawable.getConstantState());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onLoadingCancelled(String s, android.view.View view) {
                            MxLog.info2("feedback load pic cancel");
                        }
                    });
                }


                // The position stored as the tag is what onClick reads back and broadcasts.
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.deleteIcon.setTag(Integer.valueOf(position));
                viewHolder.deleteIcon.setOnClickListener(this);

                //创建圆角遮罩
                viewHolder.maskIcon.setImageBitmap(maskBitmap);

            }
        }

        return convertView;
    }

    public void setShowAddButton(boolean showAddButton, boolean performNotify) {
        this.showAddButton = showAddButton;
        if (performNotify) {
            notifyDataSetChanged();
        }
    }

    public boolean isAddPosition(int position) {
        // Only the last position can be the add cell, and only while it is shown. With 3 uris plus
        // the button, the count is 4 and position 3 is the add cell.
        return showAddButton && position == getCount() - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_icon_delete:
                // Receivers of the broadcast get the position in the "position" extra. This
                // adapter's list is left unchanged until setUris is called.
                int pos = ((Integer) v.getTag()).intValue();
                // 发送广播，通知图片被删除
                Intent intent = new Intent("key_photo_delete_action");
                intent.putExtra("position", pos);
                PhoneCallApplication.getInstance().sendBroadcast(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps only entries whose Uri is still in the list, and empties the cache when the list is
     * null. If all six or more cached Uris are still listed, nothing is removed and the trim runs
     * again on the next bind.
     */
    private void trimDrawableCache() {
        System.currentTimeMillis();
        HashMap<Uri, ConstantState> newDrawableCache = new HashMap<Uri, ConstantState>();

        Set<Uri> keySet = drawableCache.keySet();
        Iterator<Uri> iter = keySet.iterator();
        while (iter.hasNext()) {
            Uri key = iter.next();
            if (uris != null && uris.contains(key)) {
                newDrawableCache.put(key, drawableCache.get(key));
            }
        }
        drawableCache.clear();
        drawableCache.putAll(newDrawableCache);
        newDrawableCache.clear();
    }

    /**
     * Any cell bound after this would draw a recycled bitmap, so call it only once the grid no
     * longer uses this adapter.
     */
    public void recycleMask() {


        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
    }

    static class ViewHolder {
        ImageView image;
        ImageView deleteIcon;
        ImageView maskIcon;
    }

    /**
     * Options: cache in memory and on disk, ignore EXIF orientation, wait 1 ms before loading, and
     * fade in over 300 ms.
     */
    private DisplayImageOptions createDisplayOptions(int defaultResId) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).delayBeforeLoading(1)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }


    /**
     * Dp转Px pixels = dips * (densityDpi / 160)
     */
    private float dpToPx(Context ctx, float dp) {
        float px = 0.0f;
        Resources r = ctx.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at 320 dpi the factor is 2.0 and 60 dp becomes 120 px.
        px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);


        return px;
    }


}
