/*
 * Shows a fixed list of thirteen tracks and lets the user download a full song, or preview and
 * download a ringtone, through the music SDK. Rows come from three parallel arrays indexed by list
 * position. Tapping a row attaches click handlers to that row's icons. Each handler opens a
 * confirmation dialog, calls the SDK with the track id, and feeds the result into a download
 * dialog whose worker thread reports progress to `handler`. At creation, `InitThread` initializes
 * the SDK off the main thread and posts the result to `mUIHandler`, which shows it in a dialog.
 */
package com.ralrelix.funny.util.zhongyin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.ralrelix.funny2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * `onCreate` must run `initHandler` before any worker thread posts to `handler`, so that field is
 * non-null whenever a download or preview thread reaches it.
 */
public class TuijianMusicActivity extends Activity {
    /**
     * 调试Tag
     */
    private static final String LOG_TAG = "CMMusicDemo";
    /**
     * 返回码
     */
    private static final String SUCCESS = "000000";
    private Button bt_back;
    private TextView xt_title;
    private ListView listView;
    private ImageView bao1_img, bao2_img, bao3_img, bao4_img, bao5_img, bao6_img, banner;
    /**
     * Forwarded as the "init" extra to the two package activities. Nothing in this class assigns
     * it, so it carries the boolean default false.
     */
    private boolean init;
    /**
     * These codes are the `what` values that `handler`'s `dispatchMessage` switches on. Download
     * threads send the first three codes. The ring preview thread sends
     * `MSG_RING_PRELISTEN_RESULT` with the SDK result as `obj`.
     */
    private static final int MSG_DOWNLOAD_START = 110;
    private static final int MSG_DOWNLOAD_SUCCESS = 111;
    private static final int MSG_DOWNLOAD_FAILED = 112;
    private static final int MSG_TRIAL_PLAY = 113;
    private static final int MSG_RING_PRELISTEN_RESULT = 114;
    /**
     * Built in `initHandler` on the main thread with the no-argument constructor, so its messages
     * run on the main looper and may safely show toasts and start playback.
     */
    private Handler handler;
    private Context context = this;

    /**
     * `music`, `name` and `music_no` are parallel: index i in each describes list row i, and all
     * three hold 13 entries. The row loop bounds on `music.length`, so a shorter `name` or
     * `music_no` array would throw when that row is built or clicked.
     */
    String[] music = {"就这样吧", "情书4", "闷酒", "单打独豆", "旧人礼堂", "原来我们都变了模样", "只要你过得比我开心", "我是吃货不是胖纸",
            "可惜你看不见", "扫灭蛮夷定河山（豫剧）", "劝我在家少在外（晋剧）", "但愿我主把兵排（豫剧）", "日头落西山（晋剧）"};

    String[] name = {"熊胡杰", "诶姆", "邓育彬", "熊胡杰", "熊胡杰", "熊胡杰",
            "熊胡杰", "陈绍康", "邓育彬", "侯变芳", "姜技云", "侯变芳", "姜技云"};

    /**
     * Track ids passed unchanged to the SDK for the row at the same index.
     */
    String[] music_no = {"60081602675", "60081602674", "60081602673", "60081602672", "60081602671", "60081602669",
            "60081602668", "60081602652", "60081602643", "60069801566", "60069801530", "60069801584", "60069801592"};

    private ProgressDialog dialog;
    private long requestTime;
    /**
     * Created during construction on the main thread, so it binds to the main looper; `InitThread`
     * relies on this to get its result back onto the UI thread.
     */
    private UIHandler mUIHandler = new UIHandler();
	private ProgressDialog mProgress = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Window features must be requested before `setContentView`, which is why this call
        // precedes the layout inflation on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tuijian_music);
        setTitle("");
        initHandler();
        // SDK initialization can finish at any time after the list is shown; its result arrives as
        // message 0 on `mUIHandler`.
        new InitThread().start();

        listView = (ListView) findViewById(R.id.list);
        bao1_img = (ImageView)findViewById(R.id.bao1_img);
        // Both package images start hidden, so their click listeners only fire if something makes
        // them visible again.
        bao1_img.setVisibility(View.GONE);
        bao3_img = (ImageView)findViewById(R.id.bao3_img);
        bao3_img.setVisibility(View.GONE);

        bao1_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TuijianMusicActivity.this,Baoyue1Activity.class);
                intent.putExtra("init",init);
                startActivity(intent);
            }
        });

        bao3_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TuijianMusicActivity.this,Baoyue3Activity.class);
                intent.putExtra("init",init);
                startActivity(intent);
            }
        });

        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        // Builds one map per row with the keys "music" and "name". For example, i = 2 yields
        // {music: 闷酒, name: name[2]}.
        for (int i = 0; i < music.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("music", music[i]);
            hm.put("name", name[i]);
            data.add(hm);
        }

        // Binds the "music" and "name" keys to the `music_tv` and `name_tv` views of each row
        // layout.
        final SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.item_music, new String[]{"music", "name"}, new int[]{R.id.music_tv, R.id.name_tv});
        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ImageView cailing_img = (ImageView) view.findViewById(R.id.cailing_img);
                ImageView quanqu_img = (ImageView) view.findViewById(R.id.quanqu_img);
                ImageView lingsheng_img = (ImageView) view.findViewById(R.id.lingsheng_img);
                quanqu_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Full-song flow: confirming the dialog hands this row's id to the
                        // callback, which asks the SDK for a download URL. The returned
                        // `OrderResult` goes to `showDownloadAlertDialog` along with the row
                        // position, which later names the file.
                        showParameterDialog("下载全曲", music_no[position], new ParameterCallback() {
                            @Override
                            public void callback(String musicId) {
                                FullSongManagerInterface.getFullSongDownloadUrl(TuijianMusicActivity.this, musicId, new CMMusicCallback<OrderResult>() {
                                    @Override
                                    public void operationResult(OrderResult orderResult) {
                                        showDownloadAlertDialog(orderResult, "下载全曲",position);
                                    }
                                });

                            }
                        });
                    }
                });

                lingsheng_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showParameterDialogs("试听/下载振铃", music_no[position], new ParameterCallbacks() {
                            @Override
                            public void callback(final String musicId, int flag) {
                                Log.i("TAG","musicId = " + musicId);
                                if (flag == 0){
//                                    试听
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DownloadResult ringPrelisten = VibrateRingManagerInterface.getRingPrelisten(getApplicationContext(), musicId);
                                            handler.obtainMessage(MSG_RING_PRELISTEN_RESULT, ringPrelisten).sendToTarget();

                                        }
                                    }).start();
                                }else if (flag == 1){
                                    // The download URL query uses an SDK callback, and its result
                                    // goes through the same download dialog as full songs.
                                    VibrateRingManagerInterface.queryVibrateRingDownloadUrl(TuijianMusicActivity.this, musicId, new CMMusicCallback<OrderResult>() {
                                        @Override
                                        public void operationResult(OrderResult orderResult) {
                                            showDownloadAlertDialog(orderResult, "铃声下载",position);
                                        }
                                    });
                                }

                            }
                        });
                    }
                });

            }
        });


        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Toggles descendant focusability on selection so focus can move between the list and
            // the focusable icons inside a row. `onNothingSelected` restores
            // `FOCUS_BEFORE_DESCENDANTS` so the list takes focus ahead of its children.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getDescendantFocusability() == 0) {
                    parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else {
                    parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });

    }

    /**
     * Cancel just closes the dialog. Confirm passes `music_no` to `callback` unchanged; with a
     * null callback, confirm only closes the dialog.
     */
    void showParameterDialog(String title, final String music_no, final ParameterCallback callback) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title)
                .setMessage("是否要" + title + "？点击确定查看详细信息")
                .setNegativeButton("取消", null).
                setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.callback(music_no);
                        }
                    }
                })
                .show();
    }

    /**
     * Same as `showParameterDialog`, but with two actions: the neutral "试听" button calls back with
     * flag 0 and the positive button with flag 1.
     */
    void showParameterDialogs(String title, final String music_no, final ParameterCallbacks callback) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title)
                .setMessage("是否要" + title + "？点击确定查看详细信息")
                .setNegativeButton("取消", null).
                setNeutralButton("试听", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.callback(music_no,0);
                        }
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.callback(music_no,1);
                        }
                    }
                })
                .show();
    }



    /**
     * Opens the download dialog only for a non-null result whose code equals `SUCCESS`; anything
     * else shows the not-ordered toast. The message shows `name[position]`. The "下载" button does
     * nothing unless `getDownUrl` is non-empty.
     */
    private void showDownloadAlertDialog(final OrderResult downloadResult, String title, final int position) {
        if (null != downloadResult && downloadResult.getResCode().equals(SUCCESS)) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(name[position])
                    .setPositiveButton("确认", null)
                    .setNeutralButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("!@#123下载：",downloadResult.toString());
                            if (downloadResult.getDownUrl() != null && downloadResult.getDownUrl().length() > 0) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Message msg = Message.obtain();
                                        msg.what = MSG_DOWNLOAD_START;
                                        handler.sendMessage(msg);
                                        boolean b = Download.download(downloadResult.getDownUrl(), music[position]+".mp3");
                                        if (b) {
                                            Message msg1 = Message.obtain();
                                            msg1.what = MSG_DOWNLOAD_SUCCESS;
                                            handler.sendMessage(msg1);
                                        } else {
                                            Message msg2 = Message.obtain();
                                            msg2.what = MSG_DOWNLOAD_FAILED;
                                            handler.sendMessage(msg2);
                                        }
                                    }
                                }.start();

                            }
                        }
                    })
                    .show();
        }else {
            Toast.makeText(TuijianMusicActivity.this, "未订购！", Toast.LENGTH_SHORT).show();
        }
    }



    private void initHandler() {
        // Overrides `dispatchMessage` rather than `handleMessage`, so only `what`-coded messages
        // are handled. A `Runnable` posted to this handler would reach this switch instead of
        // being run.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_START:
                        Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG).show();
                        break;

                    case MSG_DOWNLOAD_SUCCESS:
                        Toast.makeText(getApplicationContext(), "下载成功,请在" + Download.downloadPath + "中查看！", Toast.LENGTH_LONG).show();
                        break;

                    case MSG_DOWNLOAD_FAILED:
                        Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
                        break;

                    case MSG_TRIAL_PLAY:
                        // A null object means the SDK returned nothing. The early return shows the
                        // failure toast and skips playback.
                        if (msg.obj == null) {
                            Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A `MSG_TRIAL_PLAY` object must be a `CrbtPrelistenRsp`; its stream URL
                        // is handed to `MediaPlayerUtil` for playback.
                        CrbtPrelistenRsp c = (CrbtPrelistenRsp) msg.obj;
                        Log.w("debug", msg.obj.toString());
                        MediaPlayerUtil.musicPlay(c.getStreamUrl());
                        break;

                    case MSG_RING_PRELISTEN_RESULT:
                        if (msg.obj == null) {
                            Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A `MSG_RING_PRELISTEN_RESULT` object must be a `DownloadResult`; its
                        // download URL is played directly as the preview.
                        DownloadResult result = (DownloadResult) msg.obj;
                        MediaPlayerUtil.musicPlay(result.getDownUrl());
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Receives the track id plus the chosen action: 0 means preview and 1 means download.
     */
    interface ParameterCallbacks {
        void callback(String musicId, int flag);
    }


    interface ParameterCallback {
        void callback(String musicId);
    }

    /**
     * Runs `InitCmmInterface.initCmmEnv` off the main thread and posts the returned table to
     * `mUIHandler` with `what` 0. Because `quitSafely` is requested before `loop`, the loop only
     * drains messages already due and then returns, letting the thread end.
     */
    class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            Looper.prepare();
            Hashtable<String, String> initCmmEnv = InitCmmInterface.initCmmEnv(TuijianMusicActivity.this);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = initCmmEnv;
            mUIHandler.sendMessage(msg);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * Case 0 shows the SDK init table's text in a dialog. Case 1 treats the object as an
     * `OrderResult` and opens the download dialog for row 1. A null object hides progress, shows a
     * toast and returns early, which skips the `dialog` dismissal at the end.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long elapsed = System.currentTimeMillis() - requestTime;
            switch (msg.what) {
                case 0:
                    if (msg.obj == null) {
                        hideProgressBar();
                        Toast.makeText(TuijianMusicActivity.this, "结果 = null", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(TuijianMusicActivity.this);
                    builder.setTitle("结果").setMessage(msg.obj.toString())
                            .setPositiveButton("确认", null)
                            .show();
                    break;

                case 1:
                    if (msg.obj == null) {
                        hideProgressBar();
                        Toast.makeText(TuijianMusicActivity.this, "结果 = null", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The fixed position 1 makes the dialog text `name[1]` and, if downloaded, the
                    // file name `music[1]` + ".mp3".
                    showDownloadAlertDialog((OrderResult) msg.obj, "结果",1);
                    break;

                default:
                    break;
            }
            hideProgressBar();
            if(dialog!=null){
                dialog.dismiss();
            }

        }
    }

    /**
     * Posts the dismissal to `mUIHandler` so it runs on the main thread whatever thread calls
     * this. The null check and reset make repeated calls harmless.
     */
    void hideProgressBar() {
        Log.d(LOG_TAG, "hideProgressBar invoked!");

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null != mProgress) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
    }


}
