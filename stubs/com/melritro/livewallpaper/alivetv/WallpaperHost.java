package com.melritro.livewallpaper.alivetv;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the wallpaper host's part that Robolectric cannot play (it cannot attach an
 * engine on SDK 35): it creates AliveTV's engine through onCreateEngine(), attaches it so that
 * isPreview() answers as asked, hands it its surface and size, shows or hides it, and removes it.
 */
final class WallpaperHost {

	final AliveTV service;
	final AliveTV.MyEngine engine;
	private final SurfaceHolder holder;

	WallpaperHost(boolean preview) throws Exception {
		service = Robolectric.setupService(AliveTV.class);
		engine = (AliveTV.MyEngine) service.onCreateEngine();
		// The system hands the engine an IWallpaperEngineWrapper; only its preview flag is read.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
		Object wrapper = unsafe.allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
	}

	/**
	 * A new surface of this size.
	 */
	void surface(int width, int height) {
		engine.onSurfaceCreated(holder);
		resize(width, height);
	}

	void resize(int width, int height) {
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, width, height);
	}

	void show(boolean visible) {
		// As the host does, isVisible() answers the new state before the engine hears of it.
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	void remove() {
		show(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
