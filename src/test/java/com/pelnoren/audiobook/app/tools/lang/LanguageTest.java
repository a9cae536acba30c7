/*
 * Drives the language switch from the home screen, then the dictionary update, both against the
 * test backend. updateLang changes what convertString returns, stores the code number in
 * BaseConfig and sends the language to the backend, which the test polls through
 * TestServer.user(USER). checkUpdateDict answers through a callback. The first call reports
 * DOWNLOADING and is followed by a new singleton, a call on that instance installs the file, and a
 * further call finds nothing to do. Clearing the stored version and the folder makes the next call
 * install again.
 */
package com.pelnoren.audiobook.app.tools.lang;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Simplified/Traditional switch that the reader's toggle calls, and the dictionary update. One
 * test in its JVM: the app keeps its first Application's context, whose files folder the converter fills.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Test
	public void languageSwitchConvertsAndSavesAndTheDictionaryUpdates() throws Exception {
		AppFlow.reset();
		Activity home = home();
		LangManager.instance().updateLang(home, LangTypeEnum.CHINESE_SIMPLIFIED);
		// With simplified selected, simplified text comes back unchanged.
		assertEquals("软件和网络", LangManager.instance().convertString("软件和网络"));
		String simplified = home.getString(R.string.multi_lang_chinese_simplified);
		// The backend holds the language as the name from the string resource, and the upload
		// arrives asynchronously, so the test polls the backend's user record.
		await(() -> simplified.equals(TestServer.get().user(USER).optString("language")));
		assertTrue(LangManager.instance().updateLang(home, LangTypeEnum.CHINESE_TRADITIONAL));
		assertEquals(LangTypeEnum.CHINESE_TRADITIONAL.getCodeNum(), BaseConfig.app().getLanguageType());
		assertEquals("軟體和網路", LangManager.instance().convertString("软件和网络"));
		String traditional = home.getString(R.string.multi_lang_chinese_traditional_tw);
		await(() -> traditional.equals(TestServer.get().user(USER).optString("language")));

		List<Integer> results = new ArrayList<>();
		LangUpdateManager first = LangUpdateManager.getInstance();
		// results gathers each callback code in order, so its size counts the calls that have
		// answered.
		first.checkUpdateDict(home, results::add);
		await(() -> !results.isEmpty());
		assertEquals(LangUpdateManager.DOWNLOADING, (int) results.get(0));
		// The next check must go to the replacement instance, so the wait is for getInstance to
		// return a different object.
		await(() -> LangUpdateManager.getInstance() != first);
		LangUpdateManager.getInstance().checkUpdateDict(home, results::add);
		await(() -> results.size() == 2);
		assertEquals(LangUpdateManager.REPLACE_SUCCESS, (int) results.get(1));
		File dict = new File(home.getFilesDir(), "openccdata/TWPhrases.txt");
		// The installed file must equal the backend's stub copy byte for byte.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/backend/data/opencc/TWPhrases.txt")), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(dict.toPath()), StandardCharsets.UTF_8));
		LangUpdateManager.getInstance().checkUpdateDict(home, results::add);
		await(() -> results.size() == 3);
		assertEquals(LangUpdateManager.NOT_NEED_UPDATE, (int) results.get(2));

		// A fresh install, whose splash removes the dictionary folder: the update writes the files anew.
		BaseConfig.app().setLangVersionCode("");
		for (File file : dict.getParentFile().listFiles()) {
			file.delete();
		}
		dict.getParentFile().delete();
		LangUpdateManager.getInstance().checkUpdateDict(home, results::add);
		await(() -> results.size() == 4);
		// This time REPLACE_SUCCESS comes at once, with no DOWNLOADING step before it.
		assertEquals(LangUpdateManager.REPLACE_SUCCESS, (int) results.get(3));
		assertTrue(dict.isFile());
	}
}
