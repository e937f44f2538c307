package net.milavio.pqms;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import net.milavio.pqms.aged.audit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void startShowsVersion() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("ver.1.0", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());
	}
}
