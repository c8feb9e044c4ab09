package com.elnenix.infinite;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void splashShowsItsLayout() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertNotNull(logo.findViewById(R.id.logo_img));
		assertNotNull(logo.findViewById(R.id.logo_liantong));
	}
}
