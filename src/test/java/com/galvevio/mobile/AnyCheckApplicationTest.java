package com.galvevio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.galvevio.mobile.util.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnyCheckApplicationTest {

	@Test
	public void startUpConfiguresLoaderLocationAndBluetoothFlag() {
		AnyCheckApplication app = (AnyCheckApplication) RuntimeEnvironment.getApplication();
		assertTrue(AnyCheckApplication.getInstance() == app);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals("1.0", app.version);
		assertEquals(1, app.ble);
		assertEquals(1, PreferenceUtil.getInstance(app).getPreference("ble", 0));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
