/*
 * Covers the Me tab's invite features against the backend's seeded data. meTab opens a logged-in
 * Home and switches to its user tab, and each screen test starts there. The checks read the
 * clipboard, the share intent, toasts, dialogs and the coin balance TestServer keeps. The
 * broadcast line test builds a TextSwitchView on its own. pullUp sends a synthetic drag to load
 * the record's next page.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.controller.activity.InvitationCodeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserAddInviteCodeActivity;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.TextSwitchView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's invite page with its record, entering a friend's code, and the party id screen. */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	/**
	 * Returns Home showing its Me tab. idle(0) runs the posted tab switch so the Me tab's views
	 * exist before callers look them up.
	 */
	private static Activity meTab() throws Exception {
		Activity home = home();
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		return home;
	}

	@Test
	public void theInvitePageSharesAndCopiesTheCodeAndTheRecordPages() throws Exception {
		meTab().findViewById(R.id.invite_friends).performClick();
		Activity invite = openNext();
		// The code shows once the invite answer is bound; the seeded user has 12 invited friends.
		await(() -> shows(invite.getWindow().getDecorView(), "Q7M2XK"));
		assertEquals("12", ((TextView) invite.findViewById(R.id.people_numb)).getText().toString());

		invite.findViewById(R.id.me_invite_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Q7M2XK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		invite.findViewById(R.id.me_invite_immediately_invited).performClick();
		// The invite button starts an intent that wraps the send intent in EXTRA_INTENT, and the
		// shared text carries the code.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Q7M2XK"));

		invite.findViewById(R.id.people_numb_layout).performClick();
		Activity record = openNext();
		PullToRefreshRecyclerView list = record.findViewById(R.id.userInviteFriends_rv);
		RecyclerView rows = list.getRefreshableView();
		// The first page holds 10 rows. The list is scrolled to its last row so the drag below
		// pulls for more instead of scrolling.
		await(() -> rows.getAdapter().getItemCount() == 10);
		rows.scrollToPosition(9);
		idle(0);
		pullUp(list);
		// The second page adds the last 2 of the 12 friends, and its final row shows 10100.
		await(() -> rows.getAdapter().getItemCount() == 12);
		rows.scrollToPosition(11);
		idle(0);
		assertTrue(shows(list, "10100"));
	}

	@Test
	public void aFriendsCodeCreditsItsCoinsOnceAndOwnOrUnknownCodesAreRefused() throws Exception {
		Activity home = meTab();
		View row = home.findViewById(R.id.rlUserInviteCode);
		await(row::isShown);
		row.performClick();
		Activity add = openNext();
		EditText code = add.findViewById(R.id.addInviteCode_code);
		await(code::isShown);

		code.setText("NOPE12");
		add.findViewById(R.id.addInviteCode_btn).performClick();
		await(() -> "This invitation code does not exist.".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("Q7M2XK");
		add.findViewById(R.id.addInviteCode_btn).performClick();
		await(() -> "You cannot enter your own invitation code.".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused code credits anything; the balance stays at the seeded 500.
		assertEquals(500, TestServer.get().user(USER).getInt("coin"));

		// A valid code typed in lower case is accepted, adding 100 coins: 500 + 100 = 600.
		code.setText("h4t9wp");
		add.findViewById(R.id.addInviteCode_btn).performClick();
		await(() -> dialog("100 coins have been added to your account.") != null);
		assertTrue(add.findViewById(R.id.addInviteCode_fill_in_ok).isShown());
		assertEquals(600, TestServer.get().user(USER).getInt("coin"));

		((UserAddInviteCodeActivity) add).setBindInviteCode("H4T9WP");
		// Binding a code again, here by calling the screen's setter directly, is refused, and the
		// balance stays at 600.
		await(() -> "You have already entered an invitation code.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(600, TestServer.get().user(USER).getInt("coin"));
	}

	@Test
	public void aPartyIdIsCheckedThenBoundAfterTheConfirmation() throws Exception {
		// Opens the party screen with an explicit intent from Home, then waits for its bind form
		// and for the check of the current binding.
		Activity party = open(new Intent(meTab(), InvitationCodeActivity.class));
		EditText code = party.findViewById(R.id.invitation_code);
		await(() -> party.findViewById(R.id.bind_layout).isShown() && TestServer.get().last("/api/user/bind/party") != null);

		code.setText("3001");
		party.findViewById(R.id.invitationCode_commit).performClick();
		String full = party.getString(R.string.me_move_recommendation_code_binding_cap);
		// Id 3001 is refused with the binding-cap message.
		await(() -> full.equals(ShadowToast.getTextOfLatestToast()));

		code.setText("2024");
		party.findViewById(R.id.invitationCode_commit).performClick();
		String title = party.getString(R.string.me_move_recommendation_code_binding);
		// Id 2024 passes the check and asks for confirmation in a dialog. The bind is sent only
		// after its confirm button is tapped, and then the bound id replaces the input box.
		await(() -> dialog(title) != null);
		ArrayList<View> ok = new ArrayList<>();
		dialog(title).getWindow().getDecorView().findViewsWithText(ok, party.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		TextView bound = party.findViewById(R.id.binding_code);
		await(bound::isShown);
		assertEquals("2024", bound.getText().toString());
		assertFalse(code.isShown());
	}

	@Test
	public void theBroadcastLineRollsOnWhenItsListShrinks() {
		TextSwitchView line = new TextSwitchView(RuntimeEnvironment.getApplication());
		line.setResources(new String[]{"a", "b", "c", "d", "e"});
		for (int i = 0; i < 4; i++) {
			// Four calls move the line along the five-entry list.
			line.stopTextW(true);
		}
		// The page's broadcasts are loaded again with one line left.
		line.setResources(new String[]{"x"});
		// With the one-entry list now in place, the test expects the next call to show its only
		// entry, x, whatever position the longer list had reached.
		line.stopTextW(true);
		idle(0);
		assertEquals("x", ((TextView) line.getCurrentView()).getText().toString());
	}

	/** Drags a finger up the list from its bottom to its top, pulling for more. */
	private static void pullUp(View list) {
		// The drag starts at the list's bottom row of pixels and moves up in ten steps of a tenth
		// of that height, 10 ms apart. For a height of 1001, bottom is 1000 and step 3 is at y
		// 700. It lifts at the top at 110 ms.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float bottom = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, bottom - i * bottom / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 0, 0));
	}
}
