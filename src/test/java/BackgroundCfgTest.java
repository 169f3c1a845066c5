/*
 * Drives the background picker from end to end. Each test writes three one-pixel XPM images, a
 * background.xpm copy of red and a saved choice of red.xpm, then points the program at them
 * through a system property. It checks results by reading screen pixels with Robot and comparing
 * file bytes. Most tests open the frame in this JVM, where a security manager records System.exit
 * instead of letting it end the run; others launch the program as a separate JVM. Clicks go
 * through Robot, menu and close-box actions are posted as AWT events, and waitUntil polls for each
 * visible effect.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/* Runs BackgroundCfg on the X display (Xvfb, no window manager) on one-colour images it makes;
 * hsetroot paints them on the root window, which is read away from the frame. */
public class BackgroundCfgTest {
    /**
     * Maps each image file to the colour that fills it, so a test can predict the root colour from
     * a file name.
     */
    static final Map<String, Color> IMAGES = Map.of("red.xpm", Color.RED, "green.xpm", Color.GREEN, "blue.xpm", Color.BLUE);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Robot robot;
    File pixmaps, config;
    /**
     * This field is written by the security manager on the event thread and polled on the test
     * thread, hence volatile; null means no exit was attempted.
     */
    volatile Integer exitStatus;

    @Before
    public void setUp() throws Exception {
        robot = new Robot();
        pixmaps = new File(tmp.newFolder("nwgfx"), "pixmaps");
        pixmaps.mkdir();
        // Writes one 1x1 XPM per colour; for red, getRGB() & 0xFFFFFF is 0xFF0000, which is
        // formatted as FF0000.
        for (String name : IMAGES.keySet())
            Files.writeString(new File(pixmaps, name).toPath(), "/* XPM */\nstatic char *p[] = {\"1 1 1 1\", \"a c #"
                    + String.format("%06X", IMAGES.get(name).getRGB() & 0xFFFFFF) + "\", \"a\"};\n");
        // background.xpm starts byte-identical to red.xpm, so later byte comparisons show whether
        // the program copied another image over it.
        Files.copy(new File(pixmaps, "red.xpm").toPath(), new File(pixmaps, "background.xpm").toPath());
        config = new File(pixmaps.getParentFile(), "bgconfig.txt");
        Files.writeString(config.toPath(), "red.xpm");
        // nwgfx/pixmaps and nwgfx/bgconfig.txt lie under the temporary root that this property
        // names.
        System.setProperty("nwgfx.java.home", tmp.getRoot().getPath());
        // The root is painted black, and the test waits for it, so each colour check starts from a
        // known state.
        new ProcessBuilder("hsetroot", "-solid", "#000000").start().waitFor();
        waitUntil(() -> root().equals(Color.BLACK));
        // checkExit stores the status and throws, so System.exit unwinds instead of ending the
        // test JVM; the empty checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        // The manager is removed and every window disposed, so the next test starts without
        // leftover frames or dialogs.
        System.setSecurityManager(null);
        for (Window window : Window.getWindows())
            window.dispose();
    }

    @Test
    public void startListsPixmapsSelectsSavedImageAndLetsOneInstanceRun() throws Exception {
        BackgroundCfg.main(new String[0]);
        // Frame.getFrames can still list frames that were disposed earlier, so only a showing one
        // is taken.
        BackgroundCfg frame = (BackgroundCfg) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
        // The list must hold the three colour images but not background.xpm, with the saved
        // red.xpm preselected.
        assertEquals(IMAGES.keySet(), Set.of(frame.list1.getItems()));
        assertEquals("red.xpm", frame.list1.getSelectedItem());

        Process second = program().start(); // same lock folder as this JVM
        boolean ended = second.waitFor(10, TimeUnit.SECONDS);
        // The process is destroyed before the asserts, so one that did not end cannot outlive the
        // test.
        second.destroy();
        assertTrue(ended);
        assertEquals(0, second.exitValue());
    }

    @Test
    public void testLoadsSelectedImageAndSavesNothing() throws Exception {
        BackgroundCfg frame = open();
        frame.list1.select(Arrays.asList(frame.list1.getItems()).indexOf("green.xpm"));
        click(centre(frame.TestBtn));
        waitUntil(() -> root().equals(Color.GREEN));
        // Test only changes the root: the config and background.xpm keep their red contents.
        assertEquals("red.xpm", Files.readString(config.toPath()));
        assertArrayEquals(image("red.xpm"), image("background.xpm"));
    }

    @Test
    public void testAndOkWithNothingSelectedShowSelectError() throws Exception {
        // Without a config nothing is preselected, so both buttons must report the select error.
        config.delete();
        BackgroundCfg frame = open();
        assertNull(frame.list1.getSelectedItem());
        click(centre(frame.TestBtn));
        closeMessage("SelectErrStr");
        click(centre(frame.OKBtn));
        closeMessage("SelectErrStr");
    }

    @Test
    public void okShowsSaveErrorWhenConfigCannotBeWritten() throws Exception {
        config.delete();
        // A directory in place of the config makes the save fail; exitStatus staying null shows
        // that OK did not exit.
        config.mkdir();
        BackgroundCfg frame = open();
        frame.list1.select(0);
        click(centre(frame.OKBtn));
        closeMessage("SaveErrStr");
        assertNull(exitStatus);
    }

    @Test
    public void okLoadsSavesSelectedImageAndExits() throws Exception {
        config.delete();
        // The in-process frame only serves to measure screen points, and it is disposed before the
        // real program starts.
        BackgroundCfg probe = open(); // the program's own window has this layout and place
        String first = probe.list1.getItem(0);
        Point row = probe.list1.getLocationOnScreen(), ok = centre(probe.OKBtn), blank = centre(probe.list1);
        probe.dispose();
        // The list centre turning black again shows that the probe is gone from the screen.
        waitUntil(() -> colour(blank).equals(Color.BLACK));

        ProcessBuilder builder = program();
        builder.environment().put("TMPDIR", tmp.getRoot().getPath());
        Process program = builder.start();
        try {
            waitUntil(() -> colour(blank).equals(Color.WHITE));
            // The point lies 20 pixels right of and 8 below the list's corner; the test treats it
            // as the first row, since it then expects that item in the config.
            click(new Point(row.x + 20, row.y + 8));
            click(ok);
            // The program must exit by itself within 20 seconds after OK, and exit with status 0.
            assertTrue(program.waitFor(20, TimeUnit.SECONDS));
        } finally {
            program.destroy();
        }
        assertEquals(0, program.exitValue());
        assertEquals(first, Files.readString(config.toPath()));
        assertArrayEquals(image(first), image("background.xpm"));
        waitUntil(() -> root().equals(IMAGES.get(first)));
    }

    @Test
    public void cancelReloadsBackgroundAndExits() throws Exception {
        BackgroundCfg frame = open();
        assertReloadsBackgroundAndExits(() -> click(centre(frame.CancelBtn)));
    }

    @Test
    public void closeBoxReloadsBackgroundAndExits() throws Exception {
        BackgroundCfg frame = open();
        assertReloadsBackgroundAndExits(() -> post(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void fileExitReloadsBackgroundAndExits() throws Exception {
        BackgroundCfg frame = open();
        assertReloadsBackgroundAndExits(() -> post(new ActionEvent(frame.getMenuBar().getMenu(0).getItem(0), ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    public void helpAboutOpensAboutBoxThatOkCloses() throws Exception {
        BackgroundCfg frame = open();
        post(new ActionEvent(frame.getMenuBar().getMenu(1).getItem(0), ActionEvent.ACTION_PERFORMED, ""));
        BGAboutDialog about = showing(BGAboutDialog.class);
        click(centre(about.OKBtn));
        waitUntil(() -> !about.isShowing());
        assertTrue(frame.isShowing());
    }

    void assertReloadsBackgroundAndExits(Runnable action) throws Exception {
        action.run();
        // The status is set only once the posted action has reached System.exit, so the test polls
        // for it.
        waitUntil(() -> exitStatus != null);
        assertEquals(0, (int) exitStatus);
        // Red is the saved choice, so a red root shows that the saved background was painted again
        // on the way out.
        waitUntil(() -> root().equals(Color.RED));
        assertEquals("red.xpm", Files.readString(config.toPath()));
    }

    /* Checks the message of the MessageDialog that is open and closes it with its close box. */
    void closeMessage(String key) throws Exception {
        MessageDialog box = showing(MessageDialog.class);
        assertEquals(BackgroundCfg.resources.getString(key), box.label1.getText());
        post(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
        waitUntil(() -> !box.isShowing());
    }

    <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls every open window for a showing instance of the type.
        Supplier<Optional<Window>> find = () -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).findFirst();
        waitUntil(() -> find.get().isPresent());
        // Pending events are allowed to finish, plus 300 ms, so callers click a dialog that has
        // settled.
        robot.waitForIdle();
        robot.delay(300);
        return type.cast(find.get().get());
    }

    BackgroundCfg open() throws Exception {
        BackgroundCfg frame = new BackgroundCfg();
        frame.show();
        Point blank = centre(frame.list1);
        // The pixel at the list's centre reading white is taken as the sign that the frame has
        // been drawn.
        waitUntil(() -> colour(blank).equals(Color.WHITE));
        return frame;
    }

    ProcessBuilder program() {
        // Runs BackgroundCfg in a new JVM with this JVM's library path and the same data root;
        // inheritIO puts its output in the test log.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "-Djava.library.path=" + System.getProperty("java.library.path"), "-Dvesa.nlm=vesa",
                "-Dnwgfx.java.home=" + tmp.getRoot(), "BackgroundCfg").inheritIO();
    }

    byte[] image(String name) throws Exception {
        return Files.readAllBytes(new File(pixmaps, name).toPath());
    }

    Color root() {
        return colour(new Point(700, 500));
    }

    Color colour(Point p) {
        return robot.getPixelColor(p.x, p.y);
    }

    static Point centre(Component component) {
        Point p = component.getLocationOnScreen();
        // For a component at (100, 50) that is 80 by 20, the result is (140, 60).
        p.translate(component.getWidth() / 2, component.getHeight() / 2);
        return p;
    }

    void click(Point p) {
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    static void post(AWTEvent event) {
        // Posted events are handled later on the event thread, so callers wait for their effects.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 100 times, 100 ms apart, about ten seconds in all, then asserts the
        // condition once more so a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
