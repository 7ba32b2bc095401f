package main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Runs on its own thread and drives the gauge from 1 up to 100 with random pauses, then hands over
 * to Main.showFinishScreen. Nothing is read or deleted; the status text changes at three randomly
 * chosen steps.
 */
final class CleaningTask implements Runnable {

    private MIDlet midlet;
    private StringItem statusItem;
    private Gauge progressGauge;

    private int progress = 1;
    private boolean running = true;
    private boolean fileStorageFound = false;

    CleaningTask(MIDlet midlet, StringItem statusItem, Gauge progressGauge) {
        this.midlet = midlet;
        this.statusItem = statusItem;
        this.progressGauge = progressGauge;
    }

    public final void run() {

        // Any exception here, including a missing property, lands in the catch. That returns from
        // the cleaning screen and leaves fileStorageFound false, so no progress runs.
        String filePath = System.getProperty("fileconn.dir.private");
        try {
            FileConnection fc = (FileConnection) Connector.open(filePath);
            if (fc.exists()) {
                fileStorageFound = true;
                fc.close();
            } else {
                fc.close();
                throw new IOException("File does not exist");
            }
        } catch (Exception e) {
            ((Main) midlet).navigator.goBack();
        }

        if (fileStorageFound) {
            Random random = new Random();
            // The ranges 40-49, 50-59 and 70-79 do not overlap, so each label shows once and
            // always in this order, for example at 43, 55 and 71.
            int documentPoint = random.nextInt(10) + 40;
            int picturePoint = random.nextInt(10) + 50;
            int othersPoint = random.nextInt(10) + 70;
            while (running) {
                // Progress starts at 1, so the first value drawn is 2. The value 100 is still
                // drawn before the loop ends, because the gauge update follows the check.
                progress++;

                if (progress == documentPoint) {
                    statusItem.setText("Document temp files...");
                } else if (progress == picturePoint) {
                    statusItem.setText("Picture metadata...");
                } else if (progress == othersPoint) {
                    statusItem.setText("Others...");
                } else if (progress >= 100) {
                    running = false;
                }

                progressGauge.setLabel(progress + "%");
                progressGauge.setValue(progress);
                try {
                    // Each pause is 100-299 ms, so the 99 steps take roughly 10 to 30 seconds in
                    // all.
                    Thread.sleep(random.nextInt(200) + 100);
                } catch (Exception e) {
                }
            }

            ((Main) midlet).showFinishScreen();
        }
    }
}
