package com.selnevik.doorbell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.view.View;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppTest;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.devicestub.DoorbellStub;
import com.selnevik.devicestub.VideoDeviceStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Voice message: recorded and played on the phone, its settings at the doorbell, the clip sent to it packet by packet. */
@Config(shadows = VoiceMessageTest.HostSpeaker.class)
public class VoiceMessageTest extends AppTest {
    /** What the host's microphone delivered, and what reached its speaker. */
    private static final List<Short> heard = Collections.synchronizedList(new ArrayList<>());
    private static final List<Short> played = Collections.synchronizedList(new ArrayList<>());

    /** The host's speaker: Robolectric's audio track drops 16-bit samples; this one keeps them. */
    @Implements(AudioTrack.class)
    public static class HostSpeaker extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                played.add(data[i]);
            }
            return size;
        }
    }

    /** The host's microphone: a rising tone, delivered in real time at the rate asked for (8 kHz). */
    @Before
    public void microphone() {
        heard.clear();
        played.clear();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = offset; i < offset + size; i++) {
                    buffer[i] = (short) (heard.size() % 4000 - 2000);
                    heard.add(buffer[i]);
                }
                return size;
            }
        });
    }

    @After
    public void microphoneOff() {
        ShadowAudioRecord.clearSource();
    }

    /** A new account owning a new doorbell, signed in; its row in the menu opens it, settings, then the voice message. */
    private DB20MainActivity voiceMessage(String gid) {
        String email = newEmail();
        createAccount(email, "secret12");
        get(SystemUtility.addDevice2(email, gid, "Europe-London", SystemUtility.AM_AUTH_ADMIN, "", "", ""), null);
        MainActivity main = openNext(signIn(email, "secret12", false), MainActivity.class);
        waitFor(() -> MainApplication.AccountManager.getAccount(gid) != null);
        idle(200);
        tapDeviceRow(main, gid);
        DB20MainActivity db20 = openNext(main, DB20MainActivity.class);
        idle(500);
        waitFor(() -> MainApplication.mApp.getMemoryCache().get(gid + "fw_version") != null);
        db20.findViewById(R.id.db20setting).performClick();
        idle(300);
        db20.findViewById(R.id.settingLinearVoiceMessage).performClick();
        idle(300);
        return db20;
    }

    private static String text(DB20MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static java.io.File recordingFile(String gid) {
        return new java.io.File(SystemUtility.getPT180RecordPath(gid, "voice_message.pcm"));
    }

    /** The message as recorded on the phone, byte for byte. */
    private static byte[] recording(String gid) throws Exception {
        return java.nio.file.Files.readAllBytes(recordingFile(gid).toPath());
    }

    /** Record tapped, about a second spoken, Record tapped again; returns once the recorder has written every sample heard (two bytes each). */
    private static void record(DB20MainActivity db20, String gid) {
        db20.findViewById(R.id.voiceTextRecord).performClick();
        waitFor(() -> heard.size() >= 8000);
        db20.findViewById(R.id.voiceTextRecord).performClick();
        waitFor(() -> "Record".equals(text(db20, R.id.voiceTextRecord)));
        waitFor(() -> recordingFile(gid).length() == 2L * heard.size());
    }

    /** A message is recorded and played back; play-when and the switch reach the doorbell and read back; switching off sends the clip. */
    @Test
    public void recordPlaySettingsAndClipSent() throws Exception {
        String gid = "0104VM" + System.nanoTime() % 100000;
        DB20MainActivity db20 = voiceMessage(gid);
        db20.findViewById(R.id.voiceSwitchBtn).performClick();
        assertTrue(shown(db20, R.id.play_record));
        waitFor(() -> "1".equals(VideoDeviceStub.setting(gid, "voice_msg_state")));

        record(db20, gid);
        List<Short> recorded = new ArrayList<>(heard);
        db20.findViewById(R.id.voiceTextPlay).performClick();
        assertEquals("Unplay", text(db20, R.id.voiceTextPlay));
        waitFor(() -> "Play".equals(text(db20, R.id.voiceTextPlay)));
        assertTrue(played.size() >= recorded.size());
        assertEquals(recorded, new ArrayList<>(played.subList(0, recorded.size())));

        db20.findViewById(R.id.voicePlaywhenR).performClick();
        View wheel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.format_day)).setSelection(2);
        wheel.findViewById(R.id.sd_device_submit).performClick();
        assertEquals("15 sec", text(db20, R.id.voiceTextRing));
        waitFor(() -> "2".equals(VideoDeviceStub.setting(gid, "voice_msg_index")));

        db20.findViewById(R.id.voiceSwitchBtn).performClick();
        assertFalse(shown(db20, R.id.play_record));
        waitFor(() -> DoorbellStub.voiceMessage(gid) != null);
        assertArrayEquals(recording(gid), DoorbellStub.voiceMessage(gid));
        waitFor(() -> "0".equals(VideoDeviceStub.setting(gid, "voice_msg_state")));

        db20.findViewById(R.id.db20_action_menuAndback).performClick();
        idle(300);
        db20.findViewById(R.id.settingLinearVoiceMessage).performClick();
        idle(300);
        assertEquals("15 sec", text(db20, R.id.voiceTextRing));
        assertFalse(shown(db20, R.id.play_record));
    }

    /** A packet garbled on the line is refused by the doorbell's checksum and sent again: the clip still arrives whole. */
    @Test
    public void refusedPacketSentAgain() throws Exception {
        String gid = "0104VN" + System.nanoTime() % 100000;
        DB20MainActivity db20 = voiceMessage(gid);
        db20.findViewById(R.id.voiceSwitchBtn).performClick();
        record(db20, gid);
        DoorbellStub.lineNoise(gid);
        db20.findViewById(R.id.voiceSwitchBtn).performClick();
        waitFor(() -> DoorbellStub.voiceMessage(gid) != null);
        assertArrayEquals(recording(gid), DoorbellStub.voiceMessage(gid));
    }
}
