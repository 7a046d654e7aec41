/*
 * Keeps a short rolling list of conference tips on screen, dropping the oldest beyond maxTips and
 * any shown longer than displayDuration. A Handler reruns refreshTask every second from
 * construction until stopRefresh removes it. Each run goes through removeExpiredTips, which trims
 * the list and notifies the view on the main thread. updateTips replaces the whole list and trims
 * at once. Rows use one of three layouts, chosen by whether a tip is a missed call tip, an alert,
 * or neither.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.entity.ConfTips;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class MxConfTipsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter's own list; the constructor and updateTips copy elements into it, so the
     * caller's list is never modified.
     */
    private List<ConfTips> tips = new ArrayList<ConfTips>();
    /**
     * Bound to the looper of the thread that constructs the adapter, which is where refreshTask
     * runs.
     */
    private Handler handler = new Handler();

    /**
     * 设置本列表中能容纳的最大提示数量，超过这个数量会自动删除时间顺序最开始的
     */
    private int maxTips = 5;

    /**
     * 设置一个提示在屏幕上停留的最长时间
     */
    private long displayDuration = 5000;
    //刷新以清除过期提示
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            removeExpiredTips();
            // Reposts itself, so the check repeats every 1000 ms until stopRefresh removes the
            // callback.
            handler.postDelayed(this, 1000);
        }
    };

    public MxConfTipsAdapter(Context context, List<ConfTips> tips) {
        this.context = context;
        this.tips.addAll(tips);
        // The first check runs one second after construction.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * 停止Handler中的自动刷新。如果你不手动调用这个方法停止循环，则程序会一直维持循环，即使你的Fragment或者Activity已经被抛弃
     */
    public void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // 999 marks a position outside the list. The valid types 0 to 2 match getViewTypeCount's
        // 3.
        int type = 999;
        if (position < tips.size()) {
            ConfTips tip = (ConfTips) getItem(position);
            if (tip.isMissedCallTip()) {
                type = 0;
            } else if (tip.isAlert()) {
                type = 1;
            } else {
                type = 2;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is checked first, so a position out of range gets type 999 instead of reading
        // the list.
        int type = getItemViewType(position);
        ConfTips tip = type == 999 ? null : (ConfTips) getItem(position);
        ViewHolder holder;
        // Each type inflates its own layout. All three layouts are expected to contain
        // mTipsContent, since the holder looks it up by that id whatever the type.
        if (convertView == null) {

            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_item_conf_tips_missedcall, parent, false);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_item_conf_alert_tips, parent, false);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_item_conf_tips, parent, false);
                    break;
                case 999:
                    //位置超出列表范围时返回一个空的占位视图
                    MxLog.debug("获取item时数组越界了");
                    convertView = new View(context);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    convertView.setLayoutParams(params);
                    return convertView;
                default:
                    break;
            }
            if (convertView != null) {
                holder.contentText = (TextView) convertView.findViewById(R.id.mTipsContent);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Content is rebound every call, because a recycled row may have shown another tip.
        holder.contentText.setText(tip.getContent());
        return convertView;
    }

    /**
     * 移除显示时间过长的提示和当前列表内容数量超过maxTips的的内容
     */
    private void removeExpiredTips() {
        // Runs at once on the main thread, so updateTips' change and its notify share one message.
        ThreadUtil.runOnMainThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // An empty list skips the refresh, but the view is still notified so it drops
                // any rows it shows.
                if (tips.size() == 0) {
                    notifyDataSetChanged();
                    return;
                }

                //删除列表超长的内容
                while (tips != null && tips.size() > maxTips) {
                    tips.remove(0);
                }

                // getShowTime must be on the elapsedRealtime clock for this difference to mean
                // elapsed milliseconds.
                long currentTime = SystemClock.elapsedRealtime();
                // Expired tips are collected first and removed after the loop, so removing them
                // never shifts the indexes the loop is reading.
                List<ConfTips> deletes = new ArrayList<ConfTips>();
                for (int i = 0; i < getCount(); i++) {
                    ConfTips tip = (ConfTips) tips.get(i);
                    // A tip shown at 10000 ms is removed at 15000 ms, since 15000 - 10000 = 5000
                    // meets displayDuration.
                    if ((currentTime - tip.getShowTime()) >= displayDuration) {
                        deletes.add(tip);
                    }
                }

                for (ConfTips tip : deletes) {
                    if (tips.contains(tip)) {
                        tips.remove(tip);
                    }
                }

                // The notify runs in the same message as the removals, so the view never sees a
                // changed count without it.
                notifyDataSetChanged();
            }
        });

    }

    class ViewHolder {
        TextView contentText;
    }


    /**
     * 更新会话期间内的所有文字提示，及问题提示和未接来电提示。
     */
    public void updateTips(List<ConfTips> tips) {
        // Clears and refills instead of replacing the list object, so the list the adapter holds
        // stays the same instance.
        this.tips.clear();
        this.tips.addAll(tips);
        removeExpiredTips();
    }
}
