import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * FDHMidlet started in MicroEmulator headless, with memory record stores, as the phone
 * starts it: the game's classes come from MicroEmulator's class loader, so they are reached
 * by reflection, and keys go in through the display as a user presses them.
 */
final class Phone {

    /**
     * The MIDlet this phone drives. A restart gives a new Phone with a new one.
     */
    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts FDHMidlet, with the given classpath for its JAR, and waits for its main menu. */
    static Phone start(String... appClassPath) throws Exception {
        // Kept so the wait can tell the new MIDlet from one an earlier test left current.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        java.util.List<String> args = new java.util.ArrayList<>();
        // Without arguments only the game's own classes are used. TextTableTest adds test-classes
        // so its text files are found.
        for (String path : appClassPath.length > 0 ? appClassPath : new String[] {"target/classes"}) {
            args.add("--appclasspath");
            args.add(path);
        }
        args.add("FDHMidlet");
        // The MIDlet comes up after this returns, so started() polls for it.
        Headless.main(args.toArray(new String[0]));
        return started(before);
    }

    /** Starts FDHMidlet again in the same emulator, with the same record stores. */
    Phone restart() throws Exception {
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits for a MIDlet other than this phone's own.
        return started(midlet);
    }

    private static Phone started(MIDlet before) throws Exception {
        // Polls every 20 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        // A MIDlet of another class may be current for a while, so the class name is checked as
        // well.
        while (MIDletBridge.getCurrentMIDlet() == before
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("FDHMidlet")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("FDHMidlet did not start");
            }
            Thread.sleep(20);
        }
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // the menu's thread is through showMainMenu once its first tick has run
        phone.waitFor("the main menu", () -> phone.current() == phone.menu() && (int) get(phone.menu(), "state") == 0
                && ((long) get(phone.menu(), "holdStartTime") != -1L || (int) get(phone.menu(), "animTick") > 0));
        return phone;
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The screen on show. */
    Object current() {
        return display().getCurrent();
    }

    Object menu() {
        // The game's screens are static fields of FDHMidlet, read through its class loader.
        return staticField("FDHMidlet", "menuScreen");
    }

    Object game() {
        return staticField("FDHMidlet", "gameScreen");
    }

    /** Presses the keys one by one, each handled before the next. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            // the display's events run in order: once this one has run, the key has been handled
            AtomicBoolean handled = new AtomicBoolean();
            // Queued after the key event, this runs only once the key has been handled.
            Display.getDisplay(midlet).callSerially(() -> handled.set(true));
            // This waits until the queued runnable has run.
            waitFor("key " + key, handled::get);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Fails with an AssertionError naming what it waited for after 20 seconds, and polls every 20
     * ms until then.
     */
    void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    Class<?> gameClass(String name) throws Exception {
        // The game's classes must come from the MIDlet's loader. Other loaders would give another
        // class or none.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object staticField(String className, String name) {
        try {
            return field(gameClass(className), name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Walks up the superclasses so inherited fields are found. A subclass field hides a
        // same-named one above it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the game, static when the target is a class name. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? gameClass((String) target) : target.getClass();
        // Takes the first declared method with this name and argument count, so overloads of equal
        // arity are not told apart. Inherited methods are not searched.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The text a ScrollArea shows. */
    static String text(Object scrollArea) throws Exception {
        // The text is the box's char array as it stands.
        return new String((char[]) get(scrollArea, "chars"));
    }

    /** The item a SelectionArea shows. */
    Object selected(Object selectionArea) throws Exception {
        return call(selectionArea, "getSelectedItem");
    }

    String record(String name) throws Exception {
        // A text found nowhere surfaces as an InvocationTargetException around a
        // NullPointerException.
        return (String) call("AssetManager", "getText", name);
    }
}
