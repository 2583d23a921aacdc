import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Startup in MicroEmulator's headless mode from the built classes and reaches MainCanvas
 * through the MIDlet's class loader: get and set take a path of static and instance fields
 * ("player.px"), call runs a static method of MainCanvas, press and release send keys.
 */
public class Game
{
    static ClassLoader loader;

    static void start() throws Exception
    {
	Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "Startup"});
	waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null);
	loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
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

    static Object get(String path)
    {
	try
	{
	    Object target = null;
	    Class<?> type = loader.loadClass("MainCanvas");
	    for (String name : path.split("\\."))
	    {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		target = field.get(target);
		type = field.getType();
	    }
	    return target;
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

    static void set(String path, Object value)
    {
	try
	{
	    int dot = path.lastIndexOf('.');
	    Object target = dot < 0 ? null : get(path.substring(0, dot));
	    Class<?> type = target == null ? loader.loadClass("MainCanvas") : target.getClass();
	    Field field = type.getDeclaredField(path.substring(dot + 1));
	    field.setAccessible(true);
	    field.set(target, value);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static Object call(String name, Object... args)
    {
	try
	{
	    for (Method method : loader.loadClass("MainCanvas").getDeclaredMethods())
	    {
		if (method.getName().equals(name) && method.getParameterCount() == args.length)
		{
		    method.setAccessible(true);
		    return method.invoke(null, args);
		}
	    }
	    throw new NoSuchMethodException(name);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static void press(int key)
    {
	MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key)
    {
	MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    // Holds a key until the condition holds, then lets it go.
    static void hold(int key, String what, BooleanSupplier condition)
    {
	press(key);
	waitFor(what, condition);
	release(key);
    }
}
