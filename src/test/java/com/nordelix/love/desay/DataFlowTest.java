/*
 * Runs DataFlowService as it would run on the DESAY TS1618 model. After the app's onCreate
 * switches GET_FLOW to DESAY_FLOW, MainActivity starts the service, and the test supplies two
 * SIM-slot TelephonyManagers and a DATA_RECORD file. Rows in that file are separated by "/n" and
 * hold comma fields; each SIM block is an id followed by four numbers. After one poll the test
 * checks today's row and getFlow per SIM and month. It then checks again after the counters
 * restart below a saved snapshot and the totals pass the int range.
 */
package com.nordelix.love.desay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nordelix.love.config.AppConfig;
import com.nordelix.love.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataFlowTest {
	private static final String SIM0 = "460000000000101";
	private static final String SIM1 = "460000000000102";

	/**
	 * Returns the first row with that prefix, split into fields, and fails with the prefix as the
	 * message if no row has it.
	 */
	private static String[] row(String[] lines, String start) {
		for (String line : lines) {
			if (line.startsWith(start)) {
				return line.split(",");
			}
		}
		throw new AssertionError(start);
	}

	/**
	 * Adds one SIM's two counters, which sit two fields apart. For a row built from sims, sum(row,
	 * 2) is SIM0's two %d values and sum(row, 7) is SIM1's 90 + 10 = 100.
	 */
	private static long sum(String[] row, int from) {
		return Long.parseLong(row[from]) + Long.parseLong(row[from + 2]);
	}

	@Test
	public void onTheDesayModelTheServiceKeepsMonthlyTotalsPerSim() throws Exception {
		// The model is set before onCreate, and the assertion below shows the flow mode is chosen
		// there.
		ShadowBuild.setModel("DESAY TS1618");
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate(); // the app starting on that device
		assertEquals(AppConfig.DESAY_FLOW, AppConfig.GET_FLOW);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The intent MainActivity used to start the service is reused to build that service.
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals(DataFlowService.class.getName(), start.getComponent().getClassName());

		// the device's part: its two SIM slots and its data folder, with what the service kept so far
		TelephonyManager slot0 = Shadow.newInstanceOf(TelephonyManager.class);
		TelephonyManager slot1 = Shadow.newInstanceOf(TelephonyManager.class);
		shadowOf(slot0).setSubscriberId(SIM0);
		shadowOf(slot1).setSubscriberId(SIM1);
		shadowOf(app).setSystemService("phone0", slot0);
		shadowOf(app).setSystemService("phone1", slot1);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1;
		String today = year + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH);
		new File("/data/data/com.nordelix.love/").mkdirs();
		// The "new" snapshot file is deleted so that none is left from an earlier run.
		new File(DataFlowService.DATA_RECORD.replace("total", "new")).delete();
		String sims = "," + SIM0 + ",%d,1,%d,1," + SIM1 + ",90,1,10,1,0,0,0,0/n";
		FileOutputStream out = new FileOutputStream(DataFlowService.DATA_RECORD);
		// The rows are: total for SIM0 8530 + 7520 = 16050; last year's January 30 + 20 = 50; last
		// year's November 7000 + 7000; today 1000 + 500 = 1500.
		out.write(("total" + String.format(sims, 8530, 7520) + (year - 1) + "-1-5" + String.format(sims, 30, 20)
				+ (year - 1) + "-11-5" + String.format(sims, 7000, 7000) + today + String.format(sims, 1000, 500))
				.getBytes());
		out.close();

		Robolectric.buildService(DataFlowService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		String[] lines = DesayFlow.getinfo(DataFlowService.DATA_RECORD).split("/n");
		String[] day = row(lines, today + ",");
		String[] total = row(lines, "total,");
		assertEquals(SIM0, day[1]);
		assertTrue(Long.parseLong(day[2]) >= 1000 && Long.parseLong(day[4]) >= 500);
		// Today's sum minus its seeded 1500 equals the total's sum minus its seeded 16050, so the
		// poll added the same amount to both.
		assertEquals(sum(total, 2) - 16050 + 1500, sum(day, 2)); // one delta went to both
		assertEquals(sum(day, 2), DesayFlow.getFlow(year, month, SIM0));
		assertEquals(sum(day, 7), DesayFlow.getFlow(year, month, SIM1));
		// Last January's row gives 30 + 20 = 50, and November's 14000 belongs to another month.
		assertEquals(50, DesayFlow.getFlow(year - 1, 1, SIM0)); // not November's

		// then a reboot restarts the counters below the last snapshot, and the sums are past 2 GB
		String snapshot = ",2000000000,2000000000,2000000000,2000000000,";
		out = new FileOutputStream(DataFlowService.DATA_RECORD.replace("total", "new"));
		// Each counter's snapshot is 2000000000, and the total row is rewritten at 3000000000 per
		// counter, 6000000000 for SIM0, which is beyond the int range. The sums must therefore be
		// held as long.
		out.write((SIM0 + snapshot + SIM1 + snapshot + "0,0,0,0").getBytes());
		out.close();
		out = new FileOutputStream(DataFlowService.DATA_RECORD);
		out.write(("total" + String.format(sims, 3000000000L, 3000000000L) + today + String.format(sims, 1000, 500))
				.getBytes());
		out.close();
		// idleFor advances the looper clock by 3 seconds so the service's next scheduled poll
		// runs. The checks only require the sums not to have dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the next poll
		lines = DesayFlow.getinfo(DataFlowService.DATA_RECORD).split("/n");
		assertTrue(sum(row(lines, today + ","), 2) >= 1500);
		assertTrue(sum(row(lines, "total,"), 2) >= 6000000000L);
	}
}
