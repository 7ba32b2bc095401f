/*
 * Stand-in for the Vserv ad SDK (outside code that is not shipped here).
 * It shows no ad: it only does what the SDK does around its ad, starting
 * the app at its start and ending it at its end.
 */
package main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    // True once the app itself has been started
    public static boolean startMainApp;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        Main main = (Main) midlet;
        main.constructorMainApp();
        startMainApp = true;
        main.startMainApp();
    }

    public void showAtEnd() {
        ((Main) midlet).destroyApp(true);
        midlet.notifyDestroyed();
    }
}
