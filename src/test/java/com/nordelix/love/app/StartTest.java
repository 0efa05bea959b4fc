/*
 * Checks what the Application sets up when it is created: the zh_CN locale, AppConfig flags, and
 * call numbers read from default shared preferences. It also checks that a long press on
 * RegistActivity's register button broadcasts a secret code only when ENABLE_DESAY_SECRET is on
 * and the typed text is a listed code. Finally, it checks that a second Utils.playMedia ends the
 * running player and starts a new one, and that stopMedia ends it.
 */
package com.nordelix.love.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.ui.RegistActivity;
import com.nordelix.love.util.SettingsUtil;
import com.nordelix.love.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

/** What AppContext sets up at start, the secret codes, and the ring. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startSetsLocaleModelFlagsAndStoredCallNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("zh_CN", app.getResources().getConfiguration().locale.toString());
		assertTrue(AppConfig.IS_MARKET_VERSION);
		assertEquals(AppConfig.NORMAL_FLOW, AppConfig.GET_FLOW);
		assertEquals(AppConfig.NETWORK_CALL, AppConfig.HOW_TO_CALL);

		// The current numbers are kept so the test can put AppConfig back as it found it.
		String love = AppConfig.CALL_LOVE_NUM, server = AppConfig.CALL_SERVER_NUM, sos = AppConfig.CALL_SOS_NUM;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoveNum", "95100365")
				.putString("ServerNum", "010012345678").commit();
		// onCreate runs again after the preferences are written, so the values under LoveNum and
		// ServerNum replace the numbers in AppConfig. No SOS value is stored, so CALL_SOS_NUM
		// keeps its value.
		app.onCreate();
		assertEquals("95100365", AppConfig.CALL_LOVE_NUM);
		assertEquals("010012345678", AppConfig.CALL_SERVER_NUM);
		assertEquals(sos, AppConfig.CALL_SOS_NUM);
		AppConfig.CALL_LOVE_NUM = love;
		AppConfig.CALL_SERVER_NUM = server;
	}

	private static List<String> secretCodes(boolean allowed, String typed) throws Exception {
		// The static flag is set before the activity is built and stays set after this call
		// returns.
		AppConfig.ENABLE_DESAY_SECRET = allowed;
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.regist_name)).setText(typed);
		// Earlier broadcasts are cleared so that only intents from this long press are collected.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		activity.findViewById(R.id.regist_btn).performLongClick();
		List<String> codes = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (SettingsUtil.SECRET_CODE_ACTION.equals(intent.getAction())) {
				codes.add(intent.getDataString());
			}
		}
		return codes;
	}

	@Test
	public void aListedSecretCodeIsBroadcastWhenAllowed() throws Exception {
		Backend backend = TestSupport.startBackend(); // RegistActivity logs in on open
		// The same listed code yields nothing when the flag is off, and an unlisted code yields
		// nothing even when it is on.
		assertEquals("[android_secret_code://0365]", secretCodes(true, "*#0365#").toString());
		assertEquals("[]", secretCodes(false, "*#0365#").toString());
		assertEquals("[]", secretCodes(true, "*#9999#").toString());
		backend.stop();
	}

	@Test
	public void theRingPlaysAndStops() throws Exception {
		// Every data source reports a 2000 ms duration with no preparation delay, so the shadow
		// player can prepare and start playing.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		Utils.playMedia(RuntimeEnvironment.getApplication());
		// mMediaPlayer is a private static field, so it is read through reflection to reach each
		// player in turn.
		Field field = Utils.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		MediaPlayer first = (MediaPlayer) field.get(null);
		Utils.playMedia(RuntimeEnvironment.getApplication()); // rings again
		// The second ring released the first player, which is now in END, and replaced it with a
		// new one that is playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer player = (MediaPlayer) field.get(null);
		assertTrue(player.isPlaying());
		Utils.stopMedia();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
