/*
 * The start of the program on this machine: Robolectric plays Android, the app's host. It launches
 * AntiVirusMain and prints what its screen shows. Run: mvn -q test -Dtest=Start
 */
package com.jallaren.antivirus.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallaren.antivirus.AntiVirusMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		AntiVirusMain main = Robolectric.buildActivity(AntiVirusMain.class).setup().get();
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
