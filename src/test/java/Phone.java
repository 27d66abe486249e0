import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, and presses its keys. The MIDlet's classes live in
 * the emulator's class loader, so the game's objects are read and written by reflection.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', POUND = '#';

	/** A new emulator with an empty in-memory record store, showing the main menu. */
	static Object start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclasspath", "target/classes", "MainMIDlet" });
		return waitForMenu();
	}

	/** Starts the MIDlet again in the same emulator, on the same record store. */
	static Object restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return waitForMenu();
	}

	private static Object waitForMenu() throws Exception {
		waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMIDlet") && canvas() != null
				&& scene().getClass().getName().equals("MenuScreen") && state() == 1 && getInt(scene(), "subState") == 1);
		return canvas();
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object canvas() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	static Object scene() {
		return get(canvas(), "currentScene");
	}

	static int state() {
		return ((Number) get(scene(), "stateCode")).intValue();
	}

	static Object table() {
		return get(canvas(), "table");
	}

	/** Delivers a key as the phone would, waits until it is handled, then leaves a few frames. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			Display display = Display.getDisplay(midlet());
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			CountDownLatch handled = new CountDownLatch(1);
			display.callSerially(handled::countDown);
			handled.await(2, TimeUnit.SECONDS);
			Thread.sleep(120);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (condition.call())
					return;
			} catch (RuntimeException notYet) {
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the game");
			Thread.sleep(20);
		}
	}

	/** A field of the object, or a static field when target is a class name. */
	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof String ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof String ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static int getInt(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	/** Calls a method, private or not, by name; a class name calls a static method. */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new RuntimeException("no field " + name);
	}

	private static Class<?> type(Object target) {
		if (!(target instanceof String))
			return target.getClass();
		try {
			return Class.forName((String) target, true, midlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
