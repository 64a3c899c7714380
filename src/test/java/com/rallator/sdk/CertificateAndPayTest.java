/*
 * Tests the channel's real-name checks at login and at pay, and the monthly pay-limit notices,
 * against the fake server. The server's identifyAsk, payIdentifyAsk and moneyAsk values pick which
 * check the next request meets; the test sets them before each login or pay call. Each check opens
 * CertificateActivity with a notice dialog that confirmNotice reads and confirms before the form
 * can be used. Outcomes are read from toasts, from the events the base class records from the SDK
 * listeners, and from whether a PayActivity opens.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.PayActivity;
import com.rallator.sdk.tools.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CertificateAndPayTest extends SdkTestBase {

	/** Waits for the real-name notice, reads it and confirms it. */
	private String confirmNotice(Activity activity) throws InterruptedException {
		// The notice appears only after the server answers, so the dialog and its message view are
		// polled.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(Helper.getResId(activity, "xdsy_cer_note_mes")) != null);
		Dialog note = ShadowDialog.getLatestDialog();
		String msg = ((TextView) note.findViewById(Helper.getResId(activity, "xdsy_cer_note_mes"))).getText().toString();
		note.findViewById(Helper.getResId(activity, "xdsy_cer_note_ok")).performClick();
		idle();
		return msg;
	}

	private void loggedIn() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		initSdk();
		login("player_1", "secret12");
	}

	@Test
	public void loginCheckForcedRefusesOnCancelAndOfferedPassesWithIdCard() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		initSdk();
		server.identifyAsk = 3;
		login("player_1", "secret12");
		Activity cer = next();
		assertTrue(cer instanceof CertificateActivity);
		assertEquals("根据国家规定，游戏用户需进行实名认证", confirmNotice(cer));
		// With identifyAsk 3 the separator line is shown, and cancelling ends the login as failed.
		assertEquals(View.VISIBLE, view(cer, "xdsy_cer_line").getVisibility());
		click(cer, "xdsy_cer_confirm");
		// Confirming with empty fields is refused on the screen itself and the form stays open.
		assertEquals("姓名,身份证号码不能为空！", toast());
		click(cer, "xdsy_cer_cancel");
		assertEquals("failed:实名认证失败，无法登录游戏!", events.get(events.size() - 1));

		server.identifyAsk = 2;
		login("player_1", "secret12");
		cer = next();
		confirmNotice(cer);
		type(cer, "xdsy_cer_name", "张三");
		type(cer, "xdsy_cer_num", "110101199003070011");
		click(cer, "xdsy_cer_confirm");
		// With identifyAsk 2, a name and an 18-digit ID number let the login finish.
		waitUntil(() -> events.contains("login:10001"));
	}

	@Test
	public void payRealNameAndLimitNoticesDecideWhetherThePayScreenOpens() throws Exception {
		loggedIn();
		server.payIdentifyAsk = 3;
		pay("M1");
		Activity cer = next();
		confirmNotice(cer);
		click(cer, "xdsy_cer_cancel");
		assertEquals("实名认证失败，无法支付！", toast());
		// With payIdentifyAsk 3, cancelling the real-name form refuses the pay and reports pay
		// code 11.
		assertEquals("pay:11", events.get(events.size() - 1));

		server.payIdentifyAsk = 2;
		server.moneyAsk = 2;
		pay("M2");
		cer = next();
		confirmNotice(cer);
		type(cer, "xdsy_cer_name", "张三");
		type(cer, "xdsy_cer_num", "110101199003070011");
		click(cer, "xdsy_cer_confirm");
		// With moneyAsk 2, the near-limit notice follows the real-name form and the pay screen
		// still opens.
		assertEquals("您本月的充值即将达到上限", confirmNotice(cer));
		Activity screen = next();
		assertTrue(screen instanceof PayActivity);
		click(screen, "xdsy_pay_exsit");
		// Leaving the pay screen releases the pay lock, so the next pay call can run.
		assertFalse(XDSdk.isPayLock);
		server.moneyAsk = 3;
		pay("M3");
		cer = next();
		// With moneyAsk 3, the limit-reached notice ends the pay with the same code 11.
		assertEquals("您本月的充值已达上限", confirmNotice(cer));
		assertEquals("pay:11", events.get(events.size() - 1));
	}
}
