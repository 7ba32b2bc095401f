package main;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * One listener serves every screen. Until constructorMainApp runs, navigator and all screens are
 * null, so it must run before startMainApp or any command arrives.
 */
public class Main extends MIDlet implements CommandListener {

    /**
     * Package-private so CleaningTask can call goBack and the finish flow.
     */
    ScreenNavigator navigator;

    private Displayable mainMenu, storageScreen;
    private Displayable internetScreen, cleanerScreen, cleaningScreen;
    private Displayable systemScreen, finishScreen;
    private Displayable updateScreen, aboutScreen, helpScreen;

    // Menu Display
    private List menuList;

    // Screen 
    private Form cleaningForm, internetForm;
    private CleanupStats cleanupStats;
    private Form storageForm, systemForm;
    private StringItem ipItem, countryItem, stateItem, cityItem, deletedItem;

    private CleaningTask cleaningTask;
    private Thread cleaningThread;

    private Command startCommand;
    private Command backCommand;

    /*	Vserv Ads Start */
    static Hashtable configHashTable;
    /**
     * These are static so they keep their values across repeated startApp calls. The two flags let
     * the start ad flow and the end ad flow each begin only once.
     */
    static MIDlet vservMidlet;
    static boolean isStartInstanceRunning, isEndInstanceRunning;

    /**
     * startApp is called again on every resume. Once VservManager.startMainApp is set, the main
     * menu is shown, and any other screen that was current is pushed onto the history.
     */
    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
        } else {   /* this will be executed only once in the life cycle of the application */
            // Stops a second startApp, arriving before startMainApp is set, from creating a second
            // VservManager.
            if (!isStartInstanceRunning) {
                isStartInstanceRunning = true;
                configHashTable = new Hashtable();
                configHashTable.put("zoneId", "YOUR_ZONE_ID"); // Set your zoneId here
                configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("showAt", "both");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("cache", "YOUR_ZONE_ID");
                configHashTable.put("showAds", "true");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                new VservManager(this, configHashTable).showAtStart();
            }
        }
    }

    protected void startMainApp() {
        navigator.show(mainMenu);
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == startCommand) {
            navigator.show(cleaningScreen);
            // Clears the previous run's items so a repeated Start does not stack a second logo,
            // status and gauge. Each Start creates a fresh task and thread.
            cleaningForm.deleteAll();

            try {
                // If the logo fails to load, the IOException skips everything after it, including
                // starting the thread, and leaves an empty cleaning screen.
                Image image = Image.createImage("/logo1.png");
                cleaningForm.append(image);
                StringItem statusItem = new StringItem("SCANNING", "App temp files...");
                cleaningForm.append(statusItem);
                // A maximum of 100 and an initial value of 1 match where CleaningTask starts and
                // stops.
                Gauge gauge = new Gauge("0%", false, 100, 1);
                cleaningForm.append(gauge);
                cleaningTask = new CleaningTask(this, statusItem, gauge);
                cleaningThread = new Thread(cleaningTask);
                cleaningThread.start();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }

        if (command == backCommand) {

            // Back on the main menu acts as Exit and runs the end ad flow.
            if (screen == mainMenu) {
                vservMidlet = this;
                // isEndInstanceRunning is never reset here, so after the first attempt any further
                // Back or Exit from the menu does nothing.
                if (isEndInstanceRunning) {
                    return;
                }

                isEndInstanceRunning = true;
                configHashTable = new Hashtable();
                configHashTable.put("zoneId", "YOUR_ZONE_ID"); // Set your zoneId here
                configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("showAt", "both");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("cache", "YOUR_ZONE_ID");
                configHashTable.put("showAds", "true");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                new VservManager(vservMidlet, configHashTable).showAtEnd();
                return;
            }
            
            // From the finish screen, skip back past the cleaning screen
            if (screen == finishScreen) {
                // After Start, the history holds menu, cleaner and cleaning. Going back twice
                // drops the cleaning screen and shows the cleaner screen.
                navigator.goBackTwice();
            } else{
                navigator.goBack();
            }
        }
        
        // An IMPLICIT List delivers SELECT_COMMAND. The indexes follow the append order in
        // constructorMainApp, so reorder both together.
        if (command == List.SELECT_COMMAND) {
            if (menuList.getSelectedIndex() == 0) { // Cleaner
                navigator.show(cleanerScreen);
                
            } else if (menuList.getSelectedIndex() == 1) { // Storage
                navigator.show(storageScreen);
                // Rebuilt on every visit, so old entries must be cleared first.
                storageForm.deleteAll();
                String sdCardPath, phoneMemoryPath;
                if ((sdCardPath = System.getProperty("fileconn.dir.memorycard")) != null) {
                    System.out.println("Has SDCard: " + sdCardPath);
                    try {
                        FileConnection fc = (FileConnection) Connector.open(sdCardPath);
                        if (fc.exists()) {
                            // Integer division rounds down to whole MB, so 1572864 bytes gives 1
                            // MB. Free space is computed from the rounded values and can differ by
                            // 1 MB from the exact figure.
                            long totalSize = fc.totalSize() / 1024 / 1024;
                            long usedSize = fc.usedSize() / 1024 / 1024;
                            long freeSize = totalSize - usedSize;

                            System.out.println(totalSize);
                            System.out.println(usedSize);
                            System.out.println(freeSize);

                            // The gauge's maximum is the total MB and its value the used MB, both
                            // cast to int.
                            Gauge gauge = new Gauge(null, false, (int) totalSize, (int) usedSize);

                            storageForm.append(new StringItem("SD CARD",
                                    String.valueOf(freeSize) + " MB free of " + totalSize + " MB"));
                            storageForm.append(gauge);
                        } else {
                            System.out.println("No SDCard");
                            storageForm.append(new StringItem("SD CARD", "SD Card not found"));
                        }
                        fc.close();
                    } catch (IOException error) {
                        storageForm.append(new StringItem("SD CARD", "SD Card not found"));
                    }
                } else {
                    System.out.println("No SDCard");
                    storageForm.append(new StringItem("SD CARD", "SD Card not found"));
                }


                // Unlike the SD card, nothing is added when phone memory is missing or fails to
                // open.
                if ((phoneMemoryPath = System.getProperty("fileconn.dir.private")) != null) {
                    System.out.println("Has Phone Memory: " + phoneMemoryPath);
                    try {
                        FileConnection fc = (FileConnection) Connector.open(phoneMemoryPath);
                        if (fc.exists()) {
                            long totalSize = fc.totalSize() / 1024 / 1024;
                            long usedSize = fc.usedSize() / 1024 / 1024;
                            long freeSize = totalSize - usedSize;

                            System.out.println(totalSize);
                            System.out.println(usedSize);
                            System.out.println(freeSize);

                            Gauge gauge = new Gauge(null, false, (int) totalSize, (int) usedSize);

                            storageForm.append(new StringItem("PHONE",
                                    String.valueOf(freeSize) + " MB free of " + totalSize + " MB"));
                            storageForm.append(gauge);
                        }
                        fc.close();
                    } catch (IOException error) {
                    }
                }
            } else if (menuList.getSelectedIndex() == 2) { // System
                navigator.show(systemScreen);
                systemForm.deleteAll();
                String imeiNumber, imsiNumber, locale, deviceProfile, platform, btVersion, streaming, encoding, config, comports, hostname, jtwi, msa;
                // Each line is added only when the platform defines the property, so the list
                // varies by device. The com.nokia properties exist only where that vendor provides
                // them.
                if ((imeiNumber = System.getProperty("com.nokia.mid.imei")) != null) {
                    systemForm.append(new StringItem("IMEI", imeiNumber));
                }
                if ((imsiNumber = System.getProperty("com.nokia.mid.imsi")) != null) {
                    systemForm.append(new StringItem("IMSI", imsiNumber));
                }
                if ((locale = System.getProperty("microedition.locale")) != null) {
                    systemForm.append(new StringItem("LOCALE", locale));
                }
                if ((deviceProfile = System.getProperty("microedition.profiles")) != null) {
                    systemForm.append(new StringItem("DEVICE PROFILE", deviceProfile));
                }
                if ((platform = System.getProperty("microedition.platform")) != null) {
                    systemForm.append(new StringItem("PLATFORM", platform));
                }
                if ((btVersion = System.getProperty("bluetooth.api.version")) != null) {
                    systemForm.append(new StringItem("BLUETOOTH VERSION", btVersion));
                }
                if ((streaming = System.getProperty("streamable.contents")) != null) {
                    systemForm.append(new StringItem("STREAMABLE", streaming));
                }
                if ((encoding = System.getProperty("microedition.encoding")) != null) {
                    systemForm.append(new StringItem("ENCODING", encoding));
                }
                if ((config = System.getProperty("microedition.configuration")) != null) {
                    systemForm.append(new StringItem("CONFIGURATION", config));
                }
                if ((comports = System.getProperty("microedition.commports")) != null) {
                    systemForm.append(new StringItem("COMMPORTS", comports));
                }
                if ((hostname = System.getProperty("microedition.hostname")) != null) {
                    systemForm.append(new StringItem("HOSTNAME", hostname));
                }
                if ((jtwi = System.getProperty("microedition.jtwi.version")) != null) {
                    systemForm.append(new StringItem("JTWI VERSION", jtwi));
                }
                if ((msa = System.getProperty("microedition.msa.version")) != null) {
                    systemForm.append(new StringItem("MSA VERSION", msa));
                }
            } else if (menuList.getSelectedIndex() == 3) { // Help
                navigator.show(helpScreen);
            } else if (menuList.getSelectedIndex() == 4) { // About
                navigator.show(aboutScreen);
            } else if (menuList.getSelectedIndex() == 5) { // More Free Apps
                try {
                    platformRequest("http://java.apps.opera.com/en_us/catalog.php?vendor_id=YOUR_VENDOR_ID");
                } catch (ConnectionNotFoundException error) {
                    error.printStackTrace();
                }
            } else if (menuList.getSelectedIndex() == 6) { // Exit
                // Runs the same end ad flow as Back on the main menu, behind the same one-time
                // flag.
                vservMidlet = this;
                if (isEndInstanceRunning) {
                    return;
                }

                isEndInstanceRunning = true;
                configHashTable = new Hashtable();
                configHashTable.put("zoneId", "YOUR_ZONE_ID"); // Set your zoneId here
                configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("showAt", "both");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("cache", "YOUR_ZONE_ID");
                configHashTable.put("showAds", "true");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                new VservManager(vservMidlet, configHashTable).showAtEnd();
            }
        }
    }

    /**
     * Called from the CleaningTask thread. Each call opens and closes the record store.
     */
    public void showFinishScreen() {
        System.out.println("Finish");
        deletedItem.setText(cleanupStats.estimateJunkSize());
        navigator.show(finishScreen);
    }

    /**
     * Builds every screen once. Each screen gets backCommand and this listener, and commandAction
     * tells them apart by identity.
     */
    public void constructorMainApp() {
        cleanupStats = new CleanupStats();
        navigator = new ScreenNavigator(Display.getDisplay(this));

        backCommand = new Command("Back", Command.BACK, 1);
        startCommand = new Command("Start", Command.OK, 1);

        menuList = new List("Cleaner Pro 2016", List.IMPLICIT);
        try {
            menuList.append("Start Cleaning", Image.createImage("/check.png"));
            menuList.append("Storage", Image.createImage("/folder.png"));
            menuList.append("System", Image.createImage("/system.png"));
            menuList.append("Help", Image.createImage("/help.png"));
            menuList.append("About", Image.createImage("/about.png"));
            menuList.append("More Free Apps", Image.createImage("/more.png"));
            menuList.append("Exit", Image.createImage("/exit.png"));
        } catch (IOException error) {
        }
        mainMenu = menuList;
        // Back on this list is handled as Exit in commandAction.
        mainMenu.setCommandListener(this);
        mainMenu.addCommand(backCommand);

        // Storage Screen
        storageForm = new Form("Storage Information");
        storageScreen = storageForm;
        storageScreen.setCommandListener(this);
        storageScreen.addCommand(backCommand);

        // Cleaner Screen
        cleanerScreen = new Form("Cleaner");
        ((Form) cleanerScreen).append(
                new StringItem("CLEAN TEMPORARY FILES",
                "Find and delete temporary files to increase memory."));
        cleanerScreen.setCommandListener(this);
        cleanerScreen.addCommand(backCommand);
        cleanerScreen.addCommand(startCommand);

        // Finish Screen 
        deletedItem = new StringItem("DELETED:", "");
        finishScreen = new Form("Finish");
        ((Form) finishScreen).append(
                new StringItem("CONGRATULATION!", "Your phone is clean"));
        ((Form) finishScreen).append(deletedItem);
        finishScreen.setCommandListener(this);
        finishScreen.addCommand(backCommand);

        // Cleaning Screen
        cleaningForm = new Form("Cleaning");
        // cleaningForm and cleaningScreen are the same object: one is used to add items, the other
        // is compared in navigation.
        cleaningScreen = cleaningForm;
        cleaningScreen.setCommandListener(this);
        cleaningScreen.addCommand(backCommand);

        // Internet Screen
        internetForm = new Form("Internet Information");
        ipItem = new StringItem("IP:", "Checking...");
        countryItem = new StringItem("Country:", "Checking...");
        stateItem = new StringItem("State/Province:", "Checking...");
        cityItem = new StringItem("City:", "Checking...");
        internetForm.append(ipItem);
        internetForm.append(countryItem);
        internetForm.append(stateItem);
        internetForm.append(cityItem);
        internetScreen = internetForm;
        internetScreen.setCommandListener(this);
        internetScreen.addCommand(backCommand);

        // System Screen
        systemForm = new Form("System Information");
        systemScreen = systemForm;
        systemScreen.setCommandListener(this);
        systemScreen.addCommand(backCommand);

        // Update Screen
        updateScreen = new Form("Update");
        ((Form) updateScreen).append(new StringItem(
                "YOU HAVE LATEST VERSION", "6.5.0"));
        updateScreen.setCommandListener(this);
        updateScreen.addCommand(backCommand);

        // About Screen
        aboutScreen = new Form("About");
        ((Form) aboutScreen).append(new StringItem(
                "Cleaner Pro 2016", "6.5.0"));
        ((Form) aboutScreen).append(new StringItem("Copyright \u00a9 2015", "Sample Studio"));
        ((Form) aboutScreen).append(new StringItem("Email Support:", "support@sample-studio.example"));
        aboutScreen.setCommandListener(this);
        aboutScreen.addCommand(backCommand);

        // Help Screen
        helpScreen = new Form("Help");
        ((Form) helpScreen).append(new StringItem("CLEANER PRO 2016",
                "Cleaner Pro 2016"
                + " help you increase your phone memory by find and delete temporary files."));
        ((Form) helpScreen).append(new StringItem("MEMORY CHECKING", "Checking and show your phone memory"));
        ((Form) helpScreen).append(new StringItem("SYSTEM CHECKING", "Checking and show your phone system information"));
        helpScreen.setCommandListener(this);
        helpScreen.addCommand(backCommand);
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseMainApp() {
    }

    /**
     * pauseMainApp is reached only after VservManager.startMainApp is set.
     */
    protected void pauseApp() {
        if (!(VservManager.startMainApp)) {
            return;
        }
        pauseMainApp();
    }
}
