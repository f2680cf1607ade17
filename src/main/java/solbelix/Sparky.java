/*
 * Application entry point. It routes start and exit through an ad manager class configured by a
 * string table, and runs the game only once that manager's static startMainApp flag is set.
 * startApp requests the start screen once; after the flag is set, it starts the game on its own
 * thread. exit and destroyApp build an end-screen table and call showAtEnd. pauseApp forwards to
 * an empty pause hook only once the game may run.
 */
package solbelix;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Sparky extends MIDlet {

	private Game game;
	/**
	 * Shared static table; startApp, exit and destroyApp each replace it with a fresh table before
	 * handing it to the manager.
	 */
	static Hashtable configHashTable;
	/**
	 * Set on the first start request so later startApp calls made before the flag is set do not
	 * show the start screen again.
	 */
	static boolean isStartInstanceRunning;

	/**
	 * The game runs on a new thread so this call returns at once. Any exception from creating or
	 * showing the game is only printed.
	 */
	public void startMainApp() {
		try {
			game = new Game(this);
			Display.getDisplay(this).setCurrent(game);
			Thread t = new Thread(game);
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This method will execute when Application will be destroyed.
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Same keys and values as in exit, with the end-screen template.
		configHashTable = new Hashtable();
		configHashTable.put("zoneId", "9779");
		configHashTable.put("proceedTime", "5");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("exitLabel", "Exit");
		configHashTable.put("adTitle", "Advt");
		configHashTable.put("showAt", "both");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
		configHashTable.put("geoData", "true");
                configHashTable.put("timeout", "20");
                configHashTable.put("cancelLabel", "Cancel");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("cache", "9779");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("viewMandatoryHelpLabel", "Help");
                configHashTable.put("viewMandatoryRetryLabel", "Retry");
                configHashTable.put("showAds", "true");
                configHashTable.put("fetchDataMessage", "Fetching Data");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("viewMandatoryExitLabel", "Exit");
                configHashTable.put("skipLabel", "Skip Ad");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		new VservManager(this, configHashTable).showAtEnd();
	}

	/**
	 * Empty hook; pauseApp calls it only after the manager flag is set.
	 */
	protected void pauseMainApp() {
	}

	public void exit() {
		configHashTable = new Hashtable();
		configHashTable.put("zoneId", "9779");
		configHashTable.put("proceedTime", "5");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("exitLabel", "Exit");
		configHashTable.put("adTitle", "Advt");
		configHashTable.put("showAt", "both");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
		configHashTable.put("geoData", "true");
                configHashTable.put("timeout", "20");
                configHashTable.put("cancelLabel", "Cancel");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("cache", "9779");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("viewMandatoryHelpLabel", "Help");
                configHashTable.put("viewMandatoryRetryLabel", "Retry");
                configHashTable.put("showAds", "true");
                configHashTable.put("fetchDataMessage", "Fetching Data");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("viewMandatoryExitLabel", "Exit");
                configHashTable.put("skipLabel", "Skip Ad");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		new VservManager(this, configHashTable).showAtEnd();
	}

	/*
	 * This method pauses an application when user interrupt it with a call or
	 * sms incoming etc.
	 */
	protected void pauseApp() {
		// Before the manager allows the game to start, a pause does nothing.
		if (!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}

	public void constructorMainApp() {
	}

	/*
	 * This method will execute when Application will be started.
	 */
	protected void startApp() {
		// Each startApp call while the flag is set, including calls made on resume, builds a new
		// Game and a new thread.
		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("proceedTime", "5");
		configHashTable.put("exitLabel", "Exit");
		// Apart from this start template and the insertion order, the entries match the end-screen
		// tables.
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("adTitle", "Advt");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("showAt", "both");
		configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
		configHashTable.put("geoData", "true");
                configHashTable.put("timeout", "20");
                configHashTable.put("cancelLabel", "Cancel");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("zoneId", "9779");
                configHashTable.put("cache", "9779");
                configHashTable.put("viewMandatoryHelpLabel", "Help");
                configHashTable.put("viewMandatoryRetryLabel", "Retry");
                configHashTable.put("showAds", "true");
                configHashTable.put("fetchDataMessage", "Fetching Data");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("viewMandatoryExitLabel", "Exit");
		configHashTable.put("skipLabel", "Skip Ad");
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		// Shows the start screen.
		new VservManager(this, configHashTable).showAtStart();
	}
}
