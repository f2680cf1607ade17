package solbelix;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

// Stand-in for the Vserv ad SDK, which can't be had: it shows no ad
// and hands straight back to the MIDlet
public final class VservManager {
    static boolean startMainApp;
    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    // No start ad: startApp() goes on to startMainApp()
    public final void showAtStart() {
        startMainApp = true;
        ((Sparky) midlet).startApp();
    }

    // No end ad: the MIDlet ends
    public final void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
