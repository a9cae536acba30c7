/*
 * Opens a logged-in Home, waits for the unread dot, and goes through the Me tab to the message
 * center. It follows one link in each of the two message lists, then refreshes the notices and
 * expects the dot to clear. A second test sends feedback first empty, then filled. tapLink calls a
 * text's first ClickableSpan directly, as a tap on the link text would.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's bell (both message lists, their links, the Home dot) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	@Test
	public void theBellListsBothKindsOfMessageTheirLinksOpenTheirTargetsAndTheDotClears() throws Exception {
		HomeActivity home = (HomeActivity) home();
		// The dot must be up before the messages are opened, so that clearing it later means
		// something.
		await(() -> home.findViewById(R.id.user_remind_view).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		home.findViewById(R.id.message_center).performClick();
		Activity messages = openNext();
		View screen = messages.getWindow().getDecorView();

		await(() -> shows(screen, "Read this week's pick"));
		tapLink(screen, "Read this week's pick");
		Intent book = next();
		assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
		// A system notice link opens the book detail for book 1 and names systemNotice as its
		// source.
		assertEquals("1", book.getStringExtra("book_id"));
		assertEquals("systemNotice", book.getStringExtra("source"));

		// Switches to the user message list, whose link leads to the coin recharge page.
		messages.findViewById(R.id.cl_user).performClick();
		await(() -> shows(screen, "Get more coins"));
		tapLink(screen, "Get more coins");
		assertEquals(GoldenRechargeActivity.class.getName(), next().getComponent().getClassName());

		// Calls Home's notice refresh directly; the dot is expected to clear once that answer is
		// in, after the messages were seen.
		home.getNoticeLastRefreshTime();
		await(() -> home.findViewById(R.id.user_remind_view).getVisibility() == View.GONE);
	}

	@Test
	public void feedbackReachesTheBackendAndAnEmptyOneStaysOnScreen() throws Exception {
		Activity home = home();
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		home.findViewById(R.id.rlFeedback).performClick();
		Activity feedback = openNext();

		feedback.findViewById(R.id.commit_feedback).performClick();
		assertEquals(feedback.getString(R.string.feedback_toast), ShadowToast.getTextOfLatestToast());
		// Empty feedback only shows a toast, and no request is logged at the suggest endpoint.
		assertNull(TestServer.get().last("/api/feedback/suggest"));

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("The sleep timer stops too early");
		feedback.findViewById(R.id.commit_feedback).performClick();
		await(() -> feedback.findViewById(R.id.success_layout).isShown());
		// The backend's suggest log holds the body that was sent, with its content field.
		assertEquals("The sleep timer stops too early", TestServer.get().log("suggest").get(0).getString("content"));
	}

	/** Taps the link of the shown text view holding the text. */
	private static void tapLink(View root, String text) {
		// Takes the first shown match. It must be a TextView whose text is Spanned with at least
		// one ClickableSpan; otherwise the cast or the index throws instead of raising the
		// AssertionError below.
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				TextView view = (TextView) v;
				Spanned spanned = (Spanned) view.getText();
				spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(view);
				return;
			}
		}
		throw new AssertionError("no link " + text);
	}
}
