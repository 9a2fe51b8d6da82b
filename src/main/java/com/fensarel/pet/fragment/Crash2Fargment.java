/*
 * Shows one flash-sale session as a pull-to-refresh list under a header with a countdown. The type
 * argument picks the header label and the starting seconds. A single-thread scheduled executor
 * runs task once a second; task lowers TotalCount and sends message 1 to handler, which writes the
 * formatted time to the header on its own thread. onPause shuts the executor down and onResume
 * starts a new one while seconds remain, and reaching zero stops the ticking.
 */
package com.fensarel.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.CrashAdapter;
import com.fensarel.pet.adapter.DingDanAdapter;
import com.fensarel.pet.ui.CrashDeatilsUI;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Crash2Fargment extends BaseFragment {
    private Context mContext;
    private View mView;
    private PullToRefreshListView ptrg_base;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private TextView tv_jujieshu;
    private TextView tv_jujieshu_state;
    private DingDanAdapter mAdapter;
    private String type = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The type travels in the arguments Bundle and is read back by initUI; the values "0", "1" and
     * "2" each pick a label and a count in bindEvent.
     */
    public static Crash2Fargment newInstance(String type) {
        Crash2Fargment f = new Crash2Fargment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.base_listview, null, false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    protected void initUI() {
        type = getArguments() != null ? getArguments().getString("type") : "";
        // The header holds both countdown TextViews, so it must be inflated before bindEvent sets
        // their text.
        View headView = View.inflate(mContext, R.layout.crash2_headview, null);
        tv_jujieshu = (TextView) headView.findViewById(R.id.tv_jujieshu);
        tv_jujieshu_state = (TextView) headView.findViewById(R.id.tv_jujieshu_state);
        ptrg_base = (PullToRefreshListView) mView.findViewById(R.id.ptrg_base);
        ptrg_base.setMode(PullToRefreshBase.Mode.BOTH);
        ptrg_base.getRefreshableView().addHeaderView(headView);

        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        ptrg_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same detail screen, and no position or extras are passed on.
                startActivity(new Intent(getActivity(), CrashDeatilsUI.class));
            }
        });
    }


    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Holds the seconds left. It is written on the executor thread in task and read on the main
     * thread in handler. It starts at 360, which stays in use for a type outside "0" to "2".
     */
    private int TotalCount = 360;

    @Override
    protected void bindEvent() {
        // A page view made again by the pager goes on from the seconds left.
        int left = TotalCount;
        // For example, type "1" starts at 1123 seconds, so the header reaches zero after 1123
        // ticks, about 18.7 minutes.
        switch (type) {
            case "0":
                TotalCount = 2490;
                tv_jujieshu_state.setText("距离下场开始：");
                break;
            case "1":
                tv_jujieshu_state.setText("距离本场结束：");
                TotalCount = 1123;
                break;
            case "2":
                tv_jujieshu_state.setText("距离本场开始：");
                TotalCount = 3490;
                break;
        }
        // A non-null executor means bindEvent already ran on this instance, so the value saved
        // before the switch wins over the type's start value.
        if (scheduledExecutorService != null) {
            TotalCount = left;
        }
        // The first tick comes one second after scheduling, and then one comes every second.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(task, 1,
                1, TimeUnit.SECONDS);
        ptrg_base.setAdapter(new CrashAdapter(type, mContext, mCallBack));

    }
    CrashAdapter.CrashCallBack mCallBack = new CrashAdapter.CrashCallBack() {
        @Override
        public void qiangGouCallBack(int position) {

        }


    };
    /**
     * The handler is built without a Looper, so it handles messages on the thread that constructs
     * the fragment.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_jujieshu.setText(TimeUtils.change(TotalCount));
                     // At zero the executor is shut down so task runs no more; onResume will not
                     // restart it because TotalCount is no longer positive.
                     if (TotalCount <= 0) {
                         task.cancel();
                         scheduledExecutorService.shutdown();
                     }

                    break;
            }
        }
    };
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // Runs on the executor thread, so the view is touched only through handler.
            TotalCount--;

            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Ticking stopped in onPause starts again, unless the count has run out.
        if (scheduledExecutorService.isShutdown() && TotalCount > 0) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticking stops whenever the page leaves the foreground; onResume schedules it again.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting down an executor that onPause has already shut down has no further effect.
        scheduledExecutorService.shutdown();
    }
}
