package com.melritro.livewallpaper.alivetv;

import javax.standin.GLStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the wallpaper in its host under Robolectric, as README says
 * (mvn -q test -Dtest=AliveTVStart). It shows AliveTV on a 480x854 surface for a few seconds,
 * prints what was drawn, then removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AliveTVStart {

	@Test
	public void start() throws Exception {
		GLStandIn.reset();
		WallpaperHost host = new WallpaperHost(false);
		host.surface(480, 854);
		host.show(true);
		Thread.sleep(Long.getLong("seconds", 5) * 1000);
		host.remove();
		System.out.println("AliveTV drew " + GLStandIn.count("eglSwapBuffers") + " frames on 480x854 ("
				+ GLStandIn.count("glDrawElements") + " glDrawElements calls)");
	}
}
