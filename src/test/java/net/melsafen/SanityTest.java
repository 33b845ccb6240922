package net.melsafen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SanityTest {
	@Test
	public void appName() {
		assertEquals("Mobile Banking", RuntimeEnvironment.getApplication().getString(net.melsafen.mobilebanking.askariyeh.R.string.app_name));
	}
}
