/*
 * Records video from the device camera into an MP4 file, then either opens a video info screen
 * with it or returns it to the caller as a result. When the preview surface is created, the camera
 * is opened and its preview started, with preview size and frame rate picked from what the camera
 * supports. Tapping the start button builds a MediaRecorder on the unlocked camera, prepares and
 * starts it, and chronometer ticks stop it at a time cap. The integer "mode" extra chooses both
 * the ending and the cap, while recordState, recording and canStop decide whether a tap starts,
 * stops or is ignored. A screen wake lock and an orientation listener are held from creation until
 * destroy.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmetro.evtatia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.EvtaTiaApplication;
import android.widget.Toast;
import me.evtatia.app.util.ToastUtil;

public class RecordVideoActivity extends BaseActivity implements MediaRecorder.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Acquired in onCreate and released and nulled in onDestroy; onResume creates a new one only
     * when this is null.
     */
    private PowerManager.WakeLock wakeLock;

    private Chronometer chronometer;

    private VideoView videoView;
    private Spinner qualitySpinner;
    private ImageView startButton;
    private MediaRecorder mediaRecorder;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private String contentId;
    /**
     * Last device rotation, snapped by orientationListener to 0, 90, 180 or 270; prepareRecorder
     * reads it for the orientation hint.
     */
    int orientation;
    OrientationEventListener orientationListener;
    /**
     * Set by prepareRecorder to a timestamped .mp4 path, and stays empty until a recorder has been
     * prepared.
     */
    String outputPath = "";
    /**
     * Preview size; the 1280x720 default is overwritten by configurePreviewSize.
     */
    private int highWidth = 1280;
    private int highHeight = 720;
    /**
     * Recording size; defaults to 640x480.
     */
    private int lowWidth = 640;
    private int lowHeight = 480;
    /**
     * 0 opens camera id 0; 1 opens camera id 1 when more than one camera exists. switchCamera
     * toggles it.
     */
    private int cameraFacing = 0;
    /**
     * -1 means no rate was chosen, and then prepareRecorder leaves the recorder's frame rate
     * unset.
     */
    int frameRate = -1;
    /**
     * 0 before recording, 1 once startRecording runs, 2 after stopRecorder; onClick starts on 0
     * and stops on 1.
     */
    private int recordState = 0;
    /**
     * True only while finishRecording is inside stopRecorder, so a nested call returns early.
     */
    private boolean recording = false;
    /**
     * While this is true, finishRecording returns at once; startRecording clears it 1000 ms after
     * starting, so taps within the first second do not stop.
     */
    private boolean canStop = true;
    /**
     * Spinner position 0, 1 or 2, used as a multiplier in the bitrate.
     */
    private int qualityLevel = 0;
    private View importButton;
    /**
     * Milliseconds since the chronometer base, updated on each tick and passed on as the video
     * length.
     */
    private int elapsedMillis = 0;
    /**
     * From the "mode" extra: 0 opens the info screen with a 10-minute cap; 1 returns a result with
     * a 3-minute cap and hides import.
     */
    private int mode = 0;
    private RelativeLayout bottomLayout;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RecordVideoActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps this activity out of the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mode = getIntent().getIntExtra("mode", 0);

        boolean showBar = false;
        // From KitKat on, the status and navigation bars are made translucent and the layout
        // depends on whether a navigation bar exists; older versions use full screen and the plain
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (DisplayUtils.hasNavigationBar(this)) {
                showBar = true;
                setContentView(R.layout.recorder_activity_height_version);
            } else {
                setContentView(R.layout.recorder_activity_height_version_without_navigationbar);
            }

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.recorder_activity);
        }
        FrameLayout topLayout = (FrameLayout) findViewById(R.id.fl_top);
        initViews();

        contentId = getIntent().getStringExtra("cid");

        // With a navigation bar, the bottom bar gets bottom padding equal to the bar height, so
        // its controls sit above it.
        if (showBar) {
            bottomLayout = (RelativeLayout) findViewById(com.hyphenate.easeui.R.id.rl_bottom);
            RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomLp.setMargins(0, 0, 0, DisplayUtils.getNavigationBarHeight(this));
            bottomLayout.setPadding(DisplayUtils.dpToPx(16.0F), DisplayUtils.dpToPx(16.0F), DisplayUtils.dpToPx(16.0F), DisplayUtils.getNavigationBarHeight(this));
            bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        importButton = findViewById(R.id.imv_import);
        // In mode 1 the import entry is hidden, so a recording is the only way to get a video.
        if (mode == 1) importButton.setVisibility(View.INVISIBLE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness for as long as it is
        // held.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
        wakeLock.acquire();

        // Runs after importButton is looked up, because setupViews attaches the click listener to
        // it.
        setupViews();
        initOrientationListener();
    }

    private void setupViews() {
        qualitySpinner = (Spinner) findViewById(R.id.spinner);

        searchContainer.setOnClickListener(this);


        searchIcon.setImageResource(R.drawable.icon_camera_switch);
        videoView = (VideoView) findViewById(R.id.mVideoView);
        startButton = (ImageView) findViewById(R.id.recorder_start);

        leftContainer.setOnClickListener(this);
        searchContainer.setOnClickListener(this);
        startButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // Before API 11 a camera preview needs a push-buffers surface; later versions ignore this
        // setting.
        surfaceHolder = videoView.getHolder();
        // This callback drives surfaceCreated, which opens the camera and starts the preview.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // Order matters: positions 0, 1 and 2 become qualityLevel and scale the bitrate in
        // prepareRecorder.
        final List<String> qualityNames = new ArrayList<>();
        qualityNames.add(getString(R.string.low_quality));
        qualityNames.add(getString(R.string.normal_quality));
        qualityNames.add(getString(R.string.height_quality));

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer.setText(com.hyphenate.easeui.R.string.recording_video);

        VideoQualityAdapter videoQualityAdapter = new VideoQualityAdapter(qualityNames);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item_1line, qualityNames.toArray(new String[0])) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(getContext(), R.layout.dropdown_item_1line, null);
                TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
                tvLabel.setText(qualityNames.get(position));
                if (qualitySpinner.getSelectedItemPosition() == position) {
                    tvLabel.setTextColor(getResources().getColor(R.color.green_color));
                } else {
                    tvLabel.setTextColor(getResources().getColor(R.color.text_default_color));
                }
                view.setBackgroundColor(getResources().getColor(R.color.theme_bg_default_color));
                return view;
            }
        };
        qualitySpinner.setAdapter(videoQualityAdapter);
        // Starts on position 1, the normal quality entry.
        qualitySpinner.setSelection(1);
        qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                qualityLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(RecordVideoActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {

                // Maps sensor degrees to a recorder hint, e.g. 100 gives 180, 180 gives 270, 270
                // gives 0, and 10 or 350 give 90. ORIENTATION_UNKNOWN (-1, device lying flat) also
                // falls through to 90.
                if (rotation >= 45 && rotation < 135) {
                    orientation = 180;
                } else if (rotation >= 135 && rotation < 225) {
                    orientation = 270;
                } else if (rotation >= 225 && rotation < 315) {
                    orientation = 0;
                } else {
                    orientation = 90;
                }
            }
        };
    }

    public void back(View v) {
        // The recorder is released before the camera it records from.
        releaseRecorder();
        releaseCamera();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock from onCreate is normally still held, so this branch runs only once onDestroy
        // has nulled it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
            wakeLock.acquire();
        }

        if (orientationListener != null) {
            // Enabled on every resume; it is disabled only in onDestroy.
            orientationListener.enable();
        }

    }

    /**
     * Returns false on RuntimeException, which Camera.open throws when the camera is busy or
     * missing; callers then show the device error.
     */
    private boolean openCamera() {
        try {
            int numCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = numCameras - 1; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
            }
            if (cameraFacing == 1 && Camera.getNumberOfCameras() > 1) {
                camera = Camera.open(1);
            } else {
                camera = Camera.open(0);
            }
            // Holds the camera for this process; prepareRecorder unlocks it before handing it to
            // MediaRecorder.
            camera.lock();

            surfaceHolder = videoView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Rotates the preview 90 degrees clockwise on screen; the recorded file's rotation
            // comes from the orientation hint instead.
            camera.setDisplayOrientation(90);
            return true;
        } catch (RuntimeException ex) {
            LogUtil.logError("init Camera fail " + ex.getMessage());
            return false;
        }

    }

    private void configurePreviewSize() {
        boolean highFind = false, lowFind = false;

        // Without an open camera the activity closes.
        if (null == camera) {
            LogUtil.logError("SurfaceChanged mCamera NULL");
            finish();
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
            // Prefers 20 fps when listed, else the lowest rate after sorting; e.g. [30, 15, 24]
            // sorts to [15, 24, 30] and gives 15.
            if (null != frameRates && frameRates.size() > 0) {
                Collections.sort(frameRates);
                boolean contain20 = false;
                for (int i = 0; i < frameRates.size(); i++) {
                    if (frameRates.get(i) == 20) {
                        contain20 = true;
                    }
                }
                if (contain20) {
                    frameRate = 20;
                } else {
                    frameRate = frameRates.get(0);

                }
            }
            List<Camera.Size> listSize = getPreviewSizes(camera);
            if (null == listSize || listSize.size() <= 0) {
                return;
            }
            // Ascending by height, then width, so the middle index used below is a mid-sized
            // entry.
            Collections.sort(listSize, new SizeComparator());
            for (int i = 0; i < listSize.size(); i++) {
                Camera.Size s = listSize.get(i);
                if (null == s) {
                    continue;
                }
                // Only exact 1280x720 and 640x480 matches count; the loop stops once both are
                // found.
                if (s.width == 1280 && s.height == 720) {
                    highWidth = s.width;//宽
                    highHeight = s.height;//高
                    highFind = true;
                } else if (s.width == 640 && s.height == 480) {
                    lowWidth = s.width;//宽
                    lowHeight = s.height;//高
                    lowFind = true;
                }

                if (lowFind && highFind) {
                    break;
                }

            }
            // Without 1280x720, fall back to the middle of the sorted sizes
            if (!highFind) {
                // E.g. 7 sizes give index 3, the fourth smallest.
                int index = listSize.size() / 2;
                if (index >= listSize.size()) {
                    index = listSize.size() - 1;
                }
                Camera.Size s = listSize.get(index);
                highWidth = s.width;//宽
                highHeight = s.height;//高
            }

            if (!lowFind) {
                int index = listSize.size() / 2;
                if (index >= listSize.size()) {
                    index = listSize.size() - 1;
                    Camera.Size s = listSize.get(index);
                    lowWidth = s.width;//宽
                    lowHeight = s.height;//高
                }
            }
            // Re-reads the parameters, applies the high size to the preview, and uses continuous
            // video focus when the camera lists it.
            parameters = camera.getParameters();
            parameters.setPreviewSize(highWidth, highHeight);

            List<String> supportFocusModes = parameters.getSupportedFocusModes();
            if (!ListUtils.isEmpty(supportFocusModes) && supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Any exception here or above is swallowed, leaving the camera on its previous
            // parameters.
            camera.setParameters(parameters);
        } catch (Exception ex) {

        }
    }


    public static List<Camera.Size> getPreviewSizes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        return parameters.getSupportedPreviewSizes();
    }

    /**
     * Raw Comparator that casts to Camera.Size; e.g. 640x480 sorts before 720x480, which sorts
     * before 1280x720.
     */
    public static class SizeComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            return compareSize((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareSize(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height != rhs.height) {
                return lhs.height - rhs.height;
            } else if (lhs.width != rhs.width) {
                return lhs.width - rhs.width;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The start button toggles on recordState: 0 starts a recording and 1 asks to finish
            // it.
            case R.id.recorder_start:
                switch (recordState) {
                    // 未开始
                    case 0:
                        if (!recording) {
                            startRecording();
                            // If prepareRecorder could not open the camera, mediaRecorder is null
                            // and the UI stays as it was.
                            if (mediaRecorder == null) {
                                break;
                            }
                            ToastUtil.showToast(R.string.recording_tips);
                            searchContainer.setVisibility(View.INVISIBLE);
                            qualitySpinner.setVisibility(View.INVISIBLE);
                            importButton.setVisibility(View.INVISIBLE);
                            startButton.setSelected(true);
                            elapsedMillis = 0;
                            // Base set to now, so elapsedMillis counts from the start of this
                            // recording.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                @Override
                                public void onChronometerTick(Chronometer chronometer) {
                                    // Mode 0 stops after 600000 ms and warns past 480000; mode 1
                                    // stops after 180000 and warns past 160000. The warning
                                    // repeats on each tick beyond that point.
                                    elapsedMillis = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());

                                    int maxTime = 10 * 60 * 1000;
                                    int hint = 8 * 60 * 1000;
                                    int minute = 10;
                                    if (mode == 1) {
                                        maxTime = 3 * 60 * 1000;
                                        hint = maxTime - 20 * 1000;
                                        minute = 3;
                                    }

                                    if (elapsedMillis > maxTime) {
                                        finishRecording();
                                    } else if (elapsedMillis > hint) {
                                        ToastUtil.showToast(EvtaTiaApplication.getInstance(), String.format(getString(R.string.record_video_limit_tips), minute), Toast.LENGTH_LONG);
                                    }
                                }
                            });
                            chronometer.start();

                        }
                        break;
                    // 录制中
                    case 1:

                        // Ignored during the first second after starting, because canStop is still
                        // true.
                        finishRecording();

                        break;

                }
                break;

            case R.id.actionbar_left_container:
                // Recorder and camera are released in onDestroy.
                finish();
                break;
            case R.id.actionbar_right_container:
                switchCamera();
                break;

            case R.id.imv_import:
                // Opens the info screen in import mode with the content id, then closes this
                // screen.
                startActivity(FeedVideoInfoActivity.newImportIntent(this, contentId));
                finish();
                break;
            case R.id.mVideoView:
                if (camera != null) {
                    // Each tap on the preview runs one autofocus; its result is only logged.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            LogUtil.logError("AutoFocus Success" + success);
                        }
                    });
                }
                break;
        }
    }

    private void finishRecording() {
        // Returns while canStop is true (first second) or while a stop is already running.
        if (canStop || recording) return;

        recording = true;
        stopRecorder();
        recording = false;
        searchContainer.setVisibility(View.VISIBLE);
        qualitySpinner.setVisibility(View.VISIBLE);
        importButton.setVisibility(View.VISIBLE);

        chronometer.stop();
        // Mode 0 hands off to the info screen; any other mode returns the file to the caller.
        if (mode == 0) {
            openVideoInfo();
        } else {

            returnVideoResult();
        }

    }

    private void returnVideoResult() {
        Intent intent = new Intent();
        intent.putExtra("video_file", outputPath);
        intent.putExtra("video_length", elapsedMillis);
        // Result code 10 carries "video_file" (the path) and "video_length" (milliseconds).
        setResult(10, intent);
        finish();
    }

    private void openVideoInfo() {
        // Height is passed before width here.
        startActivity(FeedVideoInfoActivity.newRecordIntent(this, outputPath, lowHeight, lowWidth, elapsedMillis, contentId));
        finish();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Kept so prepareRecorder can send the latest surface to the recorder as its preview.
        surfaceHolder = holder;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only when none is held, e.g. after surfaceDestroyed released it.
        if (camera == null && !openCamera()) {
            showDeviceError();
            return;
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Preview size and focus are applied after the preview has been started.
            configurePreviewSize();
        } catch (Exception e) {
            Log.e("video", "start preview fail " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera whenever the preview surface goes away.
        releaseCamera();
    }

    public void startRecording() {
        // Set before preparing and rolled back to 0 when no recorder could be built.
        recordState = 1;
        if (mediaRecorder == null) {
            prepareRecorder();
            if (mediaRecorder == null) {
                recordState = 0;
                return;
            }
        }

        // Routes recorder errors to onError, which stops and releases everything.
        mediaRecorder.setOnErrorListener(this);

        try {
            // prepare must come before start; either failing closes the activity.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // The Handler posts on the calling thread's looper; after 1000 ms finishRecording will
        // act.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canStop = false;
            }
        }, 1000);
    }

    private void prepareRecorder() {
        if (camera == null && !openCamera()) {
            showDeviceError();
            return;
        }

        videoView.setVisibility(View.VISIBLE);
        // MediaRecorder needs the camera unlocked before setCamera, so the preview is stopped and
        // the lock dropped first.
        camera.stopPreview();
        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // Sources must be set before the output format, and the format before the encoders, or
        // MediaRecorder throws.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (cameraFacing == 1) {
            // The front camera's hint is mirrored as 360 minus the orientation: 90 gives 270, 270
            // gives 90, 180 stays 180, and 0 stays 0.
            mediaRecorder.setOrientationHint(orientation != 0 ? 360 - orientation : 0);
        } else {
            mediaRecorder.setOrientationHint(orientation);
        }

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The recorded video always uses the low size, while the preview uses the high size; the
        // low size is what gets passed on as height and width in openVideoInfo.
        mediaRecorder.setVideoSize(lowWidth, lowHeight);
        // E.g. at 640x480, qualityLevel 0, 1 and 2 give 614400, 921600 and 1228800 bits per
        // second.
        mediaRecorder.setVideoEncodingBitRate((qualityLevel + 2) * lowWidth * lowHeight);

        if (frameRate != -1) mediaRecorder.setVideoFrameRate(frameRate);

        // File name is the current time in milliseconds, so each recording gets a new file.
        outputPath = FileUtils2.getVideoDir() + File.separator + System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(outputPath);
        // Recorder-level cap of 10 minutes, the same as the mode 0 chronometer cap.
        mediaRecorder.setMaxDuration(10 * 60 * 1000);

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

    }

    public void stopRecorder() {
        // State 2 matches no case in onClick, so after a stop the start button does nothing.
        recordState = 2;
        if (mediaRecorder != null) {
            // Listeners are cleared before stop, so an error raised while stopping does not call
            // stopRecorder again.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                Log.e("video", "stopRecording error:" + e.getMessage());
            }
        }
        // The recorder is released before the camera is freed.
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            releaseCamera();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            // Nulling lets the next startRecording build a fresh recorder.
            mediaRecorder = null;
        }
    }

    protected void releaseCamera() {
        try {
            if (camera != null) {
                // Removing the callback means a later surfaceCreated will not reopen the camera
                // through this activity.
                surfaceHolder.removeCallback(this);
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    public void switchCamera() {
        // Needs an open camera and at least two cameras.
        if (camera == null || Camera.getNumberOfCameras() < 2) {
            return;
        }

        // The switch icon is disabled while the cameras swap, so repeated taps do nothing.
        searchIcon.setEnabled(false);

        if (camera != null) {
            surfaceHolder.removeCallback(this);
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        try {
            // Toggles between camera id 0 and id 1 and records the new facing.
            switch (cameraFacing) {
                case 0:
                    camera = Camera.open(1);
                    cameraFacing = 1;
                    break;
                case 1:
                    camera = Camera.open(0);
                    cameraFacing = 0;
                    break;
            }

            // The new camera is locked and configured, rotated and attached to the surface before
            // its preview starts.
            camera.lock();
            configurePreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(videoView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // On failure no camera is held and the preview stays stopped until a later
            // surfaceCreated or switch opens one.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
        // Re-enabled whether or not the switch succeeded.
        searchIcon.setEnabled(true);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Logs the codes, then releases recorder and camera; the controls hidden at start stay
        // hidden.
        LogUtil.logError("recording onError: what" + what + "___extra_____:" + extra);
        stopRecorder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same release order as back, followed by the wake lock and the orientation listener.
        releaseRecorder();
        releaseCamera();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }

    }

    /**
     * Builds a new padded TextView for each row rather than reusing convertView; getItem returns
     * null for an empty list.
     */
    public class VideoQualityAdapter extends BaseAdapter {
        List<String> qualities = new ArrayList<>();

        public VideoQualityAdapter(List<String> qualities) {
            this.qualities = qualities;
        }

        @Override
        public int getCount() {
            return qualities == null ? 0 : qualities.size();
        }

        @Override
        public Object getItem(int position) {
            if (qualities == null || qualities.size() == 0) {
                return null;
            } else {
                return qualities.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView t = new TextView(parent.getContext());
            t.setText(qualities.get(position));
            t.setEllipsize(TextUtils.TruncateAt.END);
            t.setPadding(16, 16, 16, 16);
            return t;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView t = new TextView(parent.getContext());
            t.setText(qualities.get(position));
            t.setPadding(16, 16, 16, 16);
            return t;
        }
    }

    @Override
    public void onBackPressed() {

        // Goes through back so the recorder and camera are released before finishing.
        back(null);
    }

    private void showDeviceError() {
        // Shown when the camera cannot be opened.
        ToastUtil.showToast("设备打开失败");
    }

}
