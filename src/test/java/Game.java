import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Startup in MicroEmulator's headless mode from the built classes and reaches MainCanvas
 * through the MIDlet's class loader. A path names a static field of MainCanvas and the fields
 * below it ("player.px"); call runs a static method of MainCanvas or a method of the object that
 * the path before its last name holds ("player.init"). press and release send keys as the host does.
 */
public class Game
{
    static ClassLoader loader;

    static void start()
    {
	start("memory");
    }

    // rms is "memory" or "file" (kept under user.home); a new start replaces a destroyed MIDlet.
    static void start(String rms)
    {
	launch(rms);
	waitFor("the title", () -> num("screenState") == 1);
    }

    // Returns once the game has been set up, while the logo shows.
    static void launch(String rms)
    {
	Object before = MIDletBridge.getCurrentMIDlet();
	Headless.main(new String[] {"--rms", rms, "--appclasspath", "target/classes", "Startup"});
	waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != before
		&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Startup"));
	loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	waitFor("the game", () -> get("player") != null);
    }

    // Loads a level the way the title's CONTINUE does and waits for the character to land.
    static void play(int world, int level)
    {
	set("skirmish", false);
	set("world", (byte) world);
	set("level", (byte) level);
	call("player.init");
	set("reloadLevel", true);
	set("screenState", (byte) 2);
	waitFor("the level", () -> num("screenState") == 3 && is("player.landed"));
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
	long end = System.currentTimeMillis() + 30000;
	while (!condition.getAsBoolean())
	{
	    assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
	    Thread.yield();
	}
    }

    // Waits until the game loop has started n more frames.
    static void frames(int n)
    {
	for (int i = 0; i < n; i++)
	{
	    long frame = num("frameStartTime");
	    waitFor("a frame", () -> num("frameStartTime") != frame);
	}
    }

    // The object that holds the last name of the path: null for a static of MainCanvas.
    private static Object owner(String path)
    {
	int dot = path.lastIndexOf('.');
	return dot < 0 ? null : get(path.substring(0, dot));
    }

    private static Class<?> type(Object owner) throws ClassNotFoundException
    {
	return owner == null ? loader.loadClass("MainCanvas") : owner.getClass();
    }

    private static Field field(Class<?> type, String path) throws NoSuchFieldException
    {
	Field field = type.getDeclaredField(path.substring(path.lastIndexOf('.') + 1));
	field.setAccessible(true);
	return field;
    }

    static Object get(String path)
    {
	try
	{
	    Object owner = owner(path);
	    return field(type(owner), path).get(owner);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    // A field of an object that a path led to, such as an Enemy in MainCanvas.items.
    static Object of(Object target, String name)
    {
	try
	{
	    return field(target.getClass(), name).get(target);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static long num(String path)
    {
	return ((Number) get(path)).longValue();
    }

    static boolean is(String path)
    {
	return (Boolean) get(path);
    }

    // The colour of the pixel at (5, 5) of an image, or of the image that a path names.
    static int colour(Object image)
    {
	int[] pixel = new int[1];
	((Image) (image instanceof String ? get((String) image) : image)).getRGB(pixel, 0, 1, 5, 5, 1, 1);
	return pixel[0] & 0xffffff;
    }

    static void set(String path, Object value)
    {
	try
	{
	    Object owner = owner(path);
	    field(type(owner), path).set(owner, value);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static Object call(String path, Object... args)
    {
	try
	{
	    Object owner = owner(path);
	    for (Method method : type(owner).getDeclaredMethods())
	    {
		if (method.getName().equals(path.substring(path.lastIndexOf('.') + 1)) && method.getParameterCount() == args.length)
		{
		    method.setAccessible(true);
		    return method.invoke(owner, args);
		}
	    }
	    throw new NoSuchMethodException(path);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static void press(int key)
    {
	MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
	handled();
    }

    static void release(int key)
    {
	MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	handled();
    }

    // Key events are queued; this returns once the host has handed the queued ones to the canvas.
    static void handled()
    {
	CountDownLatch done = new CountDownLatch(1);
	Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
	waitFor("the key events", () -> done.getCount() == 0);
    }

    // Holds a key for a whole frame, then lets it go for a whole frame.
    static void tap(int key)
    {
	press(key);
	frames(2);
	release(key);
	frames(2);
    }

    // Walks the title menu down to an option.
    static void choose(int option)
    {
	while (num("selectedOption") < option)
	{
	    tap(56);
	}
    }

    // Holds a key until the condition holds, then lets it go.
    static void hold(int key, String what, BooleanSupplier condition)
    {
	press(key);
	waitFor(what, condition);
	release(key);
    }
}
