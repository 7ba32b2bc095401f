/*
 * Drives the MIDlet through MicroEmulator's windowless Headless host and checks what a user would
 * see. Each test calls start, which sets the file connection roots as system properties, launches
 * the host, takes the MIDlet and display access from MIDletBridge and waits for the main menu. The
 * helpers then pick list entries, press commands by label, read labelled StringItem texts and poll
 * the current screen's title until the expected one shows. A listener registered once collects
 * host messages into a shared static Vector for the catalogue test.
 */
package main;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/*
 * Runs the MIDlet in MicroEmulator with no window, as its Headless host
 * does (record store in memory), and works it as a user would.
 */
public class MainTest {

    /**
     * Roots handed to the MIDlet through properties; they match the phone and card directories
     * that setUpHost creates.
     */
    private static final String PHONE = "file:///phone/";
    private static final String CARD = "file:///card/";
    /**
     * Static because the listener is added once for the whole class, so it keeps text from every
     * test until a test clears it.
     */
    private static final Vector messages = new Vector();

    /**
     * Both are replaced on each start; the helpers always read the latest display.
     */
    private MIDletAccess access;
    private DisplayAccess display;

    /**
     * Runs once before any test, so the phone and card roots exist; the nowhere root is never
     * created.
     */
    @BeforeClass
    public static void setUpHost() {
        // The emulator's file system lies under user.home (target/home)
        File fileSystem = new File(System.getProperty("user.home"), ".microemulator/filesystem");
        new File(fileSystem, "phone").mkdirs();
        new File(fileSystem, "card").mkdirs();
        // The listener is never removed and only appends message text.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
    }

    /**
     * A null root clears the property so the MIDlet sees no such root. The properties must be set
     * before the launch so that it reads them.
     */
    private void start(String phoneMemory, String memoryCard) throws Exception {
        setProperty("fileconn.dir.private", phoneMemory);
        setProperty("fileconn.dir.memorycard", memoryCard);
        // The --impl option loads the file system implementation so file connections resolve under
        // the emulator's filesystem directory.
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "main.Main"});
        // Read after the launch, since the bridge gives the MIDlet just started.
        access = MIDletBridge.getMIDletAccess();
        display = access.getDisplayAccess();
        waitFor("Cleaner Pro 2016", 5);
    }

    private static void setProperty(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Polls every 50 ms, 20 times a second: 5 seconds gives 100 checks. On timeout fail throws, so
     * the null return is never reached.
     */
    private Displayable waitFor(String title, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            Displayable current = display.getCurrent();
            if (current != null && title.equals(current.getTitle())) {
                return current;
            }
            Thread.sleep(50);
        }
        fail("expected screen " + title + ", was " + display.getCurrent().getTitle());
        return null;
    }

    /**
     * Every entry with the given text is selected; if none match, the old selection stays and
     * SELECT_COMMAND is still sent.
     */
    private void select(String entry) {
        List menu = (List) display.getCurrent();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(entry)) {
                menu.setSelectedIndex(i, true);
            }
        }
        display.commandAction(List.SELECT_COMMAND, menu);
    }

    /**
     * Scans the commands shown by the current UI and fires the first whose label matches.
     */
    private void press(String label) {
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        fail("no command " + label + " on " + display.getCurrent().getTitle());
    }

    /**
     * Returns the text of the first item with that label, or null when no item has it, which the
     * System test relies on.
     */
    private String text(String label) {
        Form form = (Form) display.getCurrent();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return ((StringItem) form.get(i)).getText();
            }
        }
        return null;
    }

    /**
     * Waits up to 60 seconds for Finish, then turns "123 KB" into 123 by dropping the three
     * characters " KB".
     */
    private int cleanToFinish() throws Exception {
        waitFor("Finish", 60);
        String deleted = text("DELETED:");
        assertTrue(deleted, deleted.endsWith(" KB"));
        return Integer.parseInt(deleted.substring(0, deleted.length() - 3));
    }

    @Test
    public void launchShowsTheMainMenu() throws Exception {
        start(PHONE, null);
        List menu = (List) display.getCurrent();
        String[] entries = {"Start Cleaning", "Storage", "System", "Help", "About", "More Free Apps", "Exit"};
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
        // The main menu's first command is Back, which also ends the app.
        Vector commands = display.getCurrentUI().getCommandsUI();
        assertEquals("Back", ((CommandUI) commands.elementAt(0)).getCommand().getLabel());
    }

    @Test
    public void cleanEndsOnFinishWithTheSizeDeleted() throws Exception {
        start(PHONE, null);
        select("Start Cleaning");
        waitFor("Cleaner", 1);
        press("Start");
        // The Cleaning form holds an image, the SCANNING label and the progress gauge, in that
        // order.
        Form cleaning = (Form) waitFor("Cleaning", 1);
        assertTrue(cleaning.get(0) instanceof ImageItem);
        assertEquals("SCANNING", cleaning.get(1).getLabel());
        Gauge gauge = (Gauge) cleaning.get(2);
        int first = gauge.getValue();
        // The gauge must move within one second, so the scan runs without any key press.
        Thread.sleep(1000);
        assertTrue(gauge.getValue() > first);

        int size = cleanToFinish();
        // A first clean reports between 50 and 199 KB.
        assertTrue("first clean: " + size, size >= 50 && size <= 199);
        press("Back");
        waitFor("Cleaner", 1);
        press("Back");
        waitFor("Cleaner Pro 2016", 1);
    }

    @Test
    public void junkSizeIsKeptInTheRecordStore() throws Exception {
        start(PHONE, null);
        select("Start Cleaning");
        waitFor("Cleaner", 1);
        press("Start");
        cleanToFinish();
        press("Back");
        waitFor("Cleaner", 1);
        press("Start");
        waitFor("Cleaning", 1);
        // Back leaves the cleaning screen; the clean goes on behind it
        press("Back");
        waitFor("Cleaner", 1);
        // Finish must appear even though the Cleaner screen was showing when the clean ended.
        int size = cleanToFinish();
        // A second clean soon after the first reports at most 4 KB.
        assertTrue("second clean within 10 minutes: " + size, size >= 0 && size <= 4);
    }

    @Test
    public void cleanWithoutPhoneMemoryGoesBack() throws Exception {
        // One case has no phone root at all, the other a root with no directory behind it.
        String[] roots = {null, "file:///nowhere/"};
        for (int i = 0; i < roots.length; i++) {
            start(roots[i], null);
            select("Start Cleaning");
            waitFor("Cleaner", 1);
            press("Start");
            // The app must fall back to Cleaner and, after the sleep, still show it.
            waitFor("Cleaner", 2);
            Thread.sleep(1000);
            assertEquals("Cleaner", display.getCurrent().getTitle());
        }
    }

    @Test
    public void storageShowsPhoneMemoryAndMemoryCard() throws Exception {
        start(PHONE, null);
        select("Storage");
        waitFor("Storage Information", 1);
        // With no card root the card line reads as not found.
        assertEquals("SD Card not found", text("SD CARD"));
        assertTrue(text("PHONE"), text("PHONE").matches("\\d+ MB free of \\d+ MB"));
        Form form = (Form) display.getCurrent();
        assertTrue(form.get(form.size() - 1) instanceof Gauge);
        press("Back");
        waitFor("Cleaner Pro 2016", 1);

        // Set after launch; the test expects the card root to be read when Storage opens, giving
        // four items.
        setProperty("fileconn.dir.memorycard", CARD);
        select("Storage");
        waitFor("Storage Information", 1);
        assertTrue(text("SD CARD"), text("SD CARD").matches("\\d+ MB free of \\d+ MB"));
        assertEquals(4, ((Form) display.getCurrent()).size());
    }

    @Test
    public void systemShowsTheHostsProperties() throws Exception {
        start(PHONE, null);
        select("System");
        waitFor("System Information", 1);
        assertTrue(text("PLATFORM").startsWith("MicroEmulator"));
        assertNotNull(text("ENCODING"));
        // Null because no item carries that label on this host.
        assertNull(text("IMEI"));
        assertNull(text("BLUETOOTH VERSION"));
        press("Back");
        waitFor("Cleaner Pro 2016", 1);
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        start(PHONE, null);
        String[][] screens = {
            {"Help", "MEMORY CHECKING", "Checking and show your phone memory"},
            {"About", "Email Support:", "support@sample-studio.example"}};
        // Each row holds the menu entry, which is also the screen title, an item label and its
        // expected text.
        for (int i = 0; i < screens.length; i++) {
            select(screens[i][0]);
            waitFor(screens[i][0], 1);
            assertEquals(screens[i][2], text(screens[i][1]));
            press("Back");
            waitFor("Cleaner Pro 2016", 1);
        }
    }

    @Test
    public void moreFreeAppsAsksTheHostToOpenTheCatalogue() throws Exception {
        start(PHONE, null);
        // Cleared after the launch so only messages caused by this selection count.
        messages.removeAllElements();
        select("More Free Apps");
        // Waits at most 40 × 50 ms, two seconds, and stops at the first message.
        for (int i = 0; i < 40 && messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.toString(), messages.toString().indexOf(
                "http://java.apps.opera.com/en_us/catalog.php?vendor_id=YOUR_VENDOR_ID") >= 0);
    }

    @Test
    public void exitFromTheMenuAndBackEndsTheApp() throws Exception {
        start(PHONE, null);
        // The MIDlet is kept first because its context is looked up by it; a null context means it
        // was destroyed.
        MIDlet midlet = access.midlet;
        select("Exit");
        assertNull(MIDletBridge.getMIDletContext(midlet));

        // A fresh launch, since the first exit ended the app.
        start(PHONE, null);
        midlet = access.midlet;
        press("Back");
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void resumeShowsTheMainMenuAgain() throws Exception {
        start(PHONE, null);
        Displayable menu = display.getCurrent();
        select("Help");
        waitFor("Help", 1);
        access.pauseApp();
        access.startApp();
        // The resumed app must show the same menu instance, not a new one.
        assertSame(menu, waitFor("Cleaner Pro 2016", 1));
    }
}
