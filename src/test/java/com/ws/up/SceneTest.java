/*
 * Drives the module's feature screens under Robolectric with faked hardware (media player,
 * visualizer, microphone, camera, accelerometer and a toy listener) and checks that each screen
 * changes the first bulb's colour, the timers or the saved settings. setUp wipes state with
 * Lights.freshProcess and calls CoreData.init, so screens open directly by fragment id through
 * Lights.open; tearDown destroys what was tracked. Most checks take colour() before an action and
 * wait with changedFrom, because the colour reaches the bulb through the SDK's threads. Private
 * fields of some screens (visualizer, camera) are reached by reflection to feed data in.
 */
package com.ws.up;

import android.content.ComponentName;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.activity.ContainerActivity;
import com.ws.up.ui.activity.MainActivity;
import com.ws.up.ui.frags.color.PhotoFragment;
import com.ws.up.ui.service.MusicPlayService;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lighting module, part 2: music light, breath editor, timers, colour scenes, colour pick, games. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    @After
    public void tearDown() {
        Lights.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        // freshProcess clears the previous test's state; CoreData.init then brings the module up
        // on the test application without the launcher, so Lights.open works right away.
        Lights.freshProcess();
        CoreData.init(RuntimeEnvironment.getApplication());
    }

    static StandardSlave bulb() {
        // The slave of the first control item; every colour check in this class reads this one
        // bulb.
        return CoreData.getGroupCtrl().getCtrlItems().get(0).getSlave();
    }

    static String colour() {
        // String.valueOf turns a missing colour into "null", so the comparisons that use it never
        // meet a null.
        return String.valueOf(bulb().getColor());
    }

    /** Waits for the first bulb to show a colour other than the one it had before. */
    static boolean changedFrom(String before) throws InterruptedException {
        // before must be taken before the action; the wait gives false after await's bound of 100
        // polls 50 ms apart.
        return Lights.await(() -> !before.equals(colour()));
    }

    /** The view of that id that takes clicks (the music screen's record button and note share an id). */
    static android.view.View withListener(android.view.View v, int id) {
        // Depth-first in pre-order: the view itself wins if it has the id and a click listener,
        // otherwise the first match among its children in order; null when there is none.
        if (v.getId() == id && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withListener(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The platform's capture sizes, which the host leaves out. */
    @org.robolectric.annotation.Implements(android.media.audiofx.Visualizer.class)
    public static class SizedVisualizer extends ShadowVisualizer {
        @org.robolectric.annotation.Implementation
        protected static int[] getCaptureSizeRange() {
            // A capture size range of 128 to 1024 for the visualizer that the music service
            // creates.
            return new int[]{128, 1024};
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SizedVisualizer.class)
    public void musicPlaysDeviceSongsAndMicrophoneDrivesTheLight() throws Exception {
        // Storage is mounted and a Music folder made so the service finds a song file; the file's
        // bytes don't matter, as the shadow player answers from the info registered for its path,
        // 60000 ms long.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File song = new File(dir, "Rain.mp3");
        try (FileOutputStream o = new FileOutputStream(song)) {
            o.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service is built here and registered for bindService, so the screen binds to this
        // instance and the test can query it.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class), service.onBind(null));
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            // t is kept between reads, so successive reads continue one sine of amplitude 12000
            // with a period of 8000 / 440 ≈ 18.2 samples.
            int t;

            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) a[off + i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * t++ / 8000));
                return size;
            }
        });

        ContainerActivity a = Lights.open(2);
        // One song, Rain.mp3, is found; the title must show its name without the extension.
        assertTrue(Lights.await(() -> service.getSongCount() == 1));
        a.findViewById(R.id.img_music_play).performClick();
        assertTrue(service.isPlaying());
        TextView songName = a.findViewById(R.id.tv_music_name);
        assertTrue(Lights.await(() -> "Rain".equals(songName.getText().toString())));
        a.findViewById(R.id.img_music_play_mode).performClick();
        assertEquals(1, service.getPlayMode());

        String before = colour(); // the playing song's spectrum colours the lights
        java.lang.reflect.Field vis = MusicPlayService.class.getDeclaredField("visualizer");
        vis.setAccessible(true);
        // The visualizer is private to the service, so its shadow is reached by reflection, given
        // a spectrum with one non-zero entry, and then a capture is triggered.
        ShadowVisualizer visualizer = org.robolectric.shadow.api.Shadow.extract(vis.get(service));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[40] = 90;
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        assertTrue(changedFrom(before));

        before = colour();
        // withListener picks the clickable one of the two views sharing img_music_record;
        // recording pauses the player, and the microphone's sine must change the colour.
        withListener(a.getWindow().getDecorView(), R.id.img_music_record).performClick();
        assertFalse(service.isPlaying());
        assertTrue(changedFrom(before));
        a.findViewById(R.id.img_music).performClick(); // back to the player: the microphone stops
        assertTrue(service.isPlaying());

        File picked = new File(dir, "Waves.mp3"); // "add manually": a picked audio file joins the list
        new FileOutputStream(picked).close();
        a.findViewById(R.id.add_music_manual).performClick();
        // The picker request is posted, so the test waits until one is pending, takes it off the
        // queue and answers it with RESULT_OK and the file's URI.
        assertTrue(Lights.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        assertTrue(Lights.await(() -> service.getSongCount() == 2));

        File spaced = new File(dir, "Sea Breeze.mp3"); // a picked name with a space joins it too
        new FileOutputStream(spaced).close();
        a.findViewById(R.id.add_music_manual).performClick();
        assertTrue(Lights.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(spaced)));
        // The third song, whose file name holds a space, must be added like the second.
        assertTrue(Lights.await(() -> service.getSongCount() == 3));
    }

    @Test
    public void musicScreenBeforeItsPlayerConnects() throws Exception {
        // bindService to the music service fails, so the screen has no player; the test only
        // requires that clicking next then throws nothing.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class)); // not connected yet
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("fragment_id", 2);
        // Built without Lights.track, so teardown does not destroy it.
        org.robolectric.android.controller.ActivityController<ContainerActivity> c =
                Robolectric.buildActivity(ContainerActivity.class, i).setup();
        c.get().findViewById(R.id.img_music_next).performClick();
        c.pause().stop(); // left at once; not destroyed, as the host reports an unbind as a disconnection
    }

    @Test
    public void breathEditorSavesAndPlaysTheBreath() throws Exception {
        // Fragment id 20 opens the breath editor.
        ContainerActivity a = Lights.open(20);
        EditText name = a.findViewById(R.id.edit_breath_name);
        name.setText("");
        a.findViewById(R.id.tv_add_op).performClick();
        // An empty name is refused with a toast and the screen stays open.
        assertEquals(a.getString(R.string.alert_please_input_taskname), Lights.lastToast());
        assertFalse(a.isFinishing());

        name.setText("Sunset");
        String before = colour();
        a.findViewById(R.id.tv_add_op).performClick();
        assertTrue(a.isFinishing());
        // The saved breath is the last one in customedBreaths, and the bulb's colour must change,
        // so saving also plays it.
        StandardSlave.RGBCWContext.CustomedBreath saved =
                (StandardSlave.RGBCWContext.CustomedBreath) CoreData.getInstance().settings.customedBreaths.getLast();
        assertEquals("Sunset", saved.name);
        assertTrue(changedFrom(before));
    }

    /** The list row of the countdown (day/night rows have no delete button). */
    static android.view.View countdownRow(ListView list) {
        // Builds each row through the adapter with no recycled view, so rows off the screen are
        // found too; only countdown rows have iv_del.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.iv_del) != null) return row;
        }
        return null;
    }

    @Test
    public void timerSceneAddsTogglesAndDeletesTimers() throws Exception {
        ContainerActivity a = Lights.open(3);
        ListView list = a.findViewById(R.id.lv_countdown);
        // A new timer screen has no countdown, only day/night rows.
        assertNull(countdownRow(list));
        // a day/night row switched on is drawn on again
        ((SimpleSwitch) list.getAdapter().getView(0, null, list).findViewById(R.id.ss_start_stop)).performClick();
        // The row clicked above is not the one the list shows after redrawing, so a fresh row is
        // built for each poll.
        assertTrue(Lights.await(() -> ((SimpleSwitch) list.getAdapter().getView(0, null, list).findViewById(R.id.ss_start_stop)).getState() == SimpleSwitch.ON));
        a.findViewById(R.id.btn_add_timer_task).performClick();
        assertTrue(Lights.await(() -> countdownRow(list) != null));
        TimerController.TimerNode node = CoreData.timers.nodes.values().stream()
                .filter(n -> n.type == TimerController.TYPE_COUNTDOWN).findFirst().get();
        // The countdown's timer node is enabled from the start.
        assertTrue(node.enabled);

        // a new length reaches the device
        countdownRow(list).findViewById(R.id.iv_settings).performClick();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.TimePicker picker = (android.widget.TimePicker) shadowOf(d).getView();
        picker.setCurrentHour(1);
        picker.setCurrentMinute(15);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // 1 hour 15 minutes must be stored in the node as 75 * 60 = 4500 seconds.
        assertTrue(Lights.await(() -> CoreData.timers.nodes.get(node.id).time == 75 * 60));

        android.view.View row = countdownRow(list);
        SimpleSwitch onOff = row.findViewById(R.id.ss_start_stop);
        onOff.performClick();
        assertTrue(Lights.await(() -> onOff.getState() == SimpleSwitch.OFF));
        // Switching off is stored in the node as enabled false.
        assertFalse(CoreData.timers.nodes.get(node.id).enabled);

        row.findViewById(R.id.iv_del).performClick();
        // Deleting removes both the node and the row.
        assertTrue(Lights.await(() -> !CoreData.timers.nodes.containsKey(node.id) && countdownRow(list) == null));
    }

    /** The time shown by the countdown's row on the screen. */
    static String shownCountdown(ListView list) {
        // Unlike countdownRow, only views attached to the list are read, so this is the text as
        // drawn; null when no countdown row is on screen.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.iv_del) != null)
                return ((TextView) list.getChildAt(i).findViewById(R.id.tv_countdown_time)).getText().toString();
        return null;
    }

    @Test
    public void runningCountdownTicksOnScreen() throws Exception {
        // Every control item but the first is disconnected, leaving one bulb.
        CoreData.getGroupCtrl().getCtrlItems().stream().skip(1).forEach(i -> i.getSlave().disconnect()); // rows fit the screen
        ContainerActivity a = Lights.open(3);
        ListView list = a.findViewById(R.id.lv_countdown);
        a.findViewById(R.id.btn_add_timer_task).performClick();
        // Times are zero-padded HH:MM:SS, so string order is time order; a missing row gives
        // "null", which sorts after any digit and keeps the wait going.
        assertTrue(Lights.await(() -> String.valueOf(shownCountdown(list)).compareTo("00:29:58") <= 0)); // past its first tick
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h300dp") // a short screen: the rows scroll
    public void countdownScrolledOffLeavesItsReusedRow() throws Exception {
        ContainerActivity a = Lights.open(3);
        ListView list = a.findViewById(R.id.lv_countdown);
        // Each add must bring the adapter count to n: four day/night rows plus n - 4 countdowns,
        // six added in all.
        for (int n = 5; n <= 10; n++) { // six countdowns below the four day/night rows
            // An effectively final copy of n for the lambda.
            int rows = n;
            a.findViewById(R.id.btn_add_timer_task).performClick();
            assertTrue(Lights.await(() -> list.getAdapter().getCount() == rows));
        }
        list.setSelectionFromTop(4, 0); // the first countdown on top
        // Each jump is laid out before the next one.
        Lights.idle(0);
        list.setSelectionFromTop(5, 0); // then above the screen
        Lights.idle(0);
        list.scrollListBy(20); // the last countdown comes in on the first one's view
        // The row view reused for the last countdown must show a time that ticks down.
        assertTrue(Lights.await(() -> String.valueOf(shownCountdown(list)).compareTo("00:29:58") <= 0)); // the first shown ticks
    }

    @Test
    public void colourScenesPlayOnTheLights() throws Exception {
        // Ids 4, 5, 6, 16, 17 and 18 each open a colour scene with a start button: the first click
        // must change the colour, and the second stops it and sets the button's text back to
        // start.
        for (int id : new int[]{4, 5, 6, 16, 17, 18}) {
            ContainerActivity a = Lights.open(id);
            TextView start = a.findViewById(R.id.start_butt);
            String before = colour();
            start.performClick();
            assertTrue("scene " + id, changedFrom(before));
            start.performClick();
            assertEquals(a.getString(R.string.start), start.getText().toString());
            // Only finished here; the controller was tracked and is destroyed in teardown.
            a.finish();
        }
    }

    @Test
    public void colourPickFromWheelBlocksAndCamera() throws Exception {
        MainActivity main = Lights.track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        double last = CoreData.getInstance().settings.lastRGB.getHue(); // the colour tab puts the last colour back first
        // Waits until the bulb carries the last saved hue before picking, so the block's change is
        // not mistaken for the restore.
        assertTrue(Lights.await(() -> Math.abs(bulb().getColor().getHue() - last) < 1e-6));
        ViewGroup blocks = main.findViewById(R.id.color_block_list2);
        blocks.getChildAt(3).performClick(); // the 8th hue of 14
        // Index 7 of 14 hues gives 7 / 14.0 = 0.5.
        assertTrue(Lights.await(() -> bulb().getColor() != null && Math.abs(bulb().getColor().getHue() - 7 / 14.0) < 1e-6));
        String block = colour();
        android.view.View wheel = ((com.ws.up.ui.view.SimpleColorPicker) ((ViewGroup) main.findViewById(R.id.color_draw_picker)).getChildAt(0)).colorView;
        Thread.sleep(150); // past the wheel's throttle
        long t0 = SystemClock.uptimeMillis();
        // A touch at 80% of the width and half the height, timed now, must move the colour away
        // from the block's.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.5f, 0));
        assertTrue(changedFrom(block));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is registered so the photo screen finds one to open.
        ShadowCamera.addCameraInfo(0, back);
        ContainerActivity a = Lights.open(14);
        SurfaceView preview = a.findViewById(R.id.photo_cam);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface does not report creation by itself, so its callbacks are told the
        // surface was created.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        Thread.sleep(400); // the fragment hands the camera its frame callback every 120 ms
        // An NV21-sized frame, 640 * 480 * 3 / 2 = 460800 bytes: the Y plane first, then
        // interleaved V and U bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, 0, 640 * 480, (byte) 81);            // Y of pure red
        for (int i = 640 * 480; i < frame.length; i += 2) {
            frame[i] = (byte) 240;                                          // V
            frame[i + 1] = (byte) 90;                                       // U
        }
        PhotoFragment photo = (PhotoFragment) Lights.shown(a);
        java.lang.reflect.Field cam = PhotoFragment.class.getDeclaredField("camera");
        cam.setAccessible(true);
        // The camera is private to the fragment, so reflection reaches it, and its shadow hands
        // the frame to the preview callback.
        shadowOf((Camera) cam.get(photo)).invokePreviewCallback(frame);
        assertTrue(Lights.await(() -> (photo.getSampledColor() & 0xFFFFFF) != 0xFF0000));
        int c = photo.getSampledColor();
        // Each channel is read from its byte: red above 200, green and blue below 40; the hex
        // value is the failure message.
        assertTrue(Integer.toHexString(c), ((c >> 16) & 0xFF) > 200 && ((c >> 8) & 0xFF) < 40 && (c & 0xFF) < 40);
        a.findViewById(R.id.photo_add).performClick();
        // Adding the sampled colour closes the screen.
        assertTrue(Lights.await(a::isFinishing));

        // the lighting screen: the red, green and blue bars make the colour
        ContainerActivity lighting = Lights.open(15);
        ((android.widget.SeekBar) lighting.findViewById(R.id.r_level)).setProgress(255);
        ((android.widget.SeekBar) lighting.findViewById(R.id.g_level)).setProgress(0);
        ((android.widget.SeekBar) lighting.findViewById(R.id.b_level)).setProgress(255);
        // Red 255, green 0 and blue 255 give a hue of 300 degrees, 300 / 360 ≈ 0.833 as a
        // fraction.
        lighting.findViewById(R.id.cust_lighting_butt).performClick();
        assertTrue(Lights.await(() -> Math.abs(bulb().getColor().getHue() - 300 / 360.0) < 1e-3));
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = {"com.ws.utils.heartbeat", "com.ws.up.ui.frags.games"}) // on the looper's clock
    public void heartFeelFindsAPulseAndShares() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Fragment id 11 opens the heart-rate screen; after start, its camera SurfaceView is the
        // first child of camera_container.
        ContainerActivity a = Lights.open(11);
        a.findViewById(R.id.start_butt).performClick();
        SurfaceView view = (SurfaceView) ((ViewGroup) a.findViewById(R.id.camera_container)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        java.lang.reflect.Field cam = view.getClass().getDeclaredField("camera");
        cam.setAccessible(true);
        Camera camera = (Camera) cam.get(view);
        // The frame is sized from the camera's own preview size, so its Y plane covers every
        // pixel.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        byte[] frame = new byte[pixels * 3 / 2];
        for (int i = pixels; i < frame.length; i += 2) {
            frame[i] = (byte) 240;                                          // V of a red finger
            frame[i + 1] = (byte) 90;                                       // U
        }
        // Six seconds on SystemClock, which Lights.idle(50) moves 50 ms per pass, so about 120
        // frames; the Y plane swings between 80 and 120 with a period of 800 ms, and 60000 / 800 =
        // 75 beats a minute.
        for (long t0 = SystemClock.uptimeMillis(), t = t0; t - t0 < 6000; t = SystemClock.uptimeMillis()) { // pulsing 75 times a minute
            java.util.Arrays.fill(frame, 0, pixels, (byte) (100 + 20 * Math.sin(2 * Math.PI * t / 800)));
            shadowOf(camera).invokePreviewCallback(frame);
            Lights.idle(50);
        }
        // The pulse found must read exactly "75 BPM".
        assertEquals("75 BPM", ((TextView) a.findViewById(R.id.bpm_text)).getText().toString());
        assertTrue(Lights.await(() -> Math.abs(bulb().getColor().getHue() - 0.08) < 1e-6));
        // After 20 seconds more, a dialog whose message holds 75 must be showing.
        Lights.idle(20000);
        assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("75"));
    }

    @Test
    public void gamesDriveTheLightsAndTheToy() throws Exception {
        // shake dance: the phone's movement colours the lights
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added so the shake screen can listen to it.
        shadowOf(sm).addSensor(acc);
        ContainerActivity shake = Lights.open(1);
        String before = colour();
        // One reading must be enough to change the colour.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{4, 2, 9}).build());
        assertTrue(changedFrom(before));
        shake.finish();

        // pinch bomb: a pinch of half a second hits the monkey; the first hit starts the round, the
        // next ones count; the toy moves on each hit
        java.util.List<Byte> moves = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The toy listener records each motion; a CopyOnWriteArrayList lets the await read
        // additions made on other threads.
        com.ws.up.frame.devices.toy.monkey.MonkeyDevice toy = new com.ws.up.frame.devices.toy.monkey.MonkeyDevice() {
            public void onDeviceReady() {}
            public void onMonkeyAction(byte motion, byte strength) { moves.add(motion); }
            public void onDeviceUnplugged() {}
            public void onDeviceError() {}
        };
        com.ws.up.frame.devices.toy.monkey.MonkeyDevice.LISTENERS.add(toy);
        ContainerActivity bomb = Lights.open(8);
        TextView score = bomb.findViewById(R.id.hits_score);
        // Two presses of 500 ms each, with a second of idle after each.
        for (int i = 0; i < 2; i++) {
            android.view.View deng = bomb.findViewById(R.id.deng0);
            long t = SystemClock.uptimeMillis();
            deng.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            deng.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 0, 0));
            Lights.idle(1000);
        }
        // The first hit starts the round and the second counts: score 1, and the toy moved on both
        // hits.
        assertTrue(Lights.await(() -> "1".equals(score.getText().toString()) && moves.size() == 2));
        assertEquals(10, (int) moves.get(0));
        // LISTENERS is static, so the listener is removed once the round is over.
        com.ws.up.frame.devices.toy.monkey.MonkeyDevice.LISTENERS.remove(toy);
        bomb.finish();

        // roar: a shout well above the room's quiet level fills the meter
        long shoutAt = System.currentTimeMillis() + 1500;
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                short amp = (short) (System.currentTimeMillis() < shoutAt ? 100 : 20000);
                // Samples alternate sign, a square wave at the chosen amplitude.
                for (int i = 0; i < size; i++) a[off + i] = (short) (i % 2 == 0 ? amp : -amp);
                return size;
            }
        });
        ContainerActivity roar = Lights.open(9);
        roar.findViewById(R.id.start_butt).performClick();
        TextView db = roar.findViewById(R.id.db_value);
        // The shout must fill the meter to 100.
        assertTrue(Lights.await(() -> "100".equals(db.getText().toString())));
        Lights.idle(16 * 250); // every bubble bursts, then the score is offered for sharing
        // The share dialog is titled share_to_friends and its message holds the score of 100.
        assertEquals(roar.getString(R.string.share_to_friends),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("scored 100 "));
    }
}
