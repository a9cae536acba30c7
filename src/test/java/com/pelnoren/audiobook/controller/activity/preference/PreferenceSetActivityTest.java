/*
 * Opens the category preference screen straight from an intent that carries two categories, picks
 * the second one and confirms. It then checks that the chosen id comes back both in the screen's
 * result intent and in the test backend's stored user. Each test first resets the app and opens a
 * session, and the shared test server is started once for the class.
 */
package com.pelnoren.audiobook.controller.activity.preference;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category preferences that nothing in the app opens: opened with its extras, the choice reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSetActivityTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
		session(TOKEN, 2);
	}

	@Test
	public void theChosenCategoriesAreStoredAndReturned() throws Exception {
		ArrayList<ClassifyInfo> list = new ArrayList<>();
		list.add(new ClassifyInfo(new JSONObject("{\"category\":1,\"classifyID\":101,\"name\":\"Fantasy\"}")));
		list.add(new ClassifyInfo(new JSONObject("{\"category\":2,\"classifyID\":201,\"name\":\"Romance\"}")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferenceSetActivity.class).putParcelableArrayListExtra("classifyList", list);
		Activity screen = Robolectric.buildActivity(PreferenceSetActivity.class, intent).setup().get();
		RecyclerView grid = screen.findViewById(R.id.recyclerView);
		// Nothing lays out the list under Robolectric until this explicit measure and layout at
		// 1080 by 1920; without them findViewHolderForAdapterPosition would find no holder.
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1920);
		// Position 1 is Romance, classifyID 201, which is why both checks expect "[201]".
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName).performClick();
		screen.findViewById(R.id.tvSelectComplete).performClick();
		// The result and the backend's answer arrive through the main looper, which await keeps
		// running until the screen is finishing.
		await(screen::isFinishing);
		assertEquals("[201]", shadowOf(screen).getResultIntent().getStringExtra("selectData"));
		assertEquals("[201]", TestServer.get().user(USER).getJSONArray("classify").toString());
	}
}
