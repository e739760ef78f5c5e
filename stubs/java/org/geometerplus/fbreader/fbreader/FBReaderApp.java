/*
 * Stand-in for the e-book reader's application state (the reader is a renderer and is not rebuilt
 * here): the colour profile that night/day switch, and the font size and last action that the
 * app's reader menu sends through runAction.
 */
package org.geometerplus.fbreader.fbreader;

public class FBReaderApp {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	private static FBReaderApp instance;

	public final ViewOptions ViewOptions = new ViewOptions();
	private int fontSize = 18;
	private String lastAction;

	public static synchronized FBReaderApp Instance() {
		if (instance == null) {
			instance = new FBReaderApp();
		}
		return instance;
	}

	public void runAction(String actionId, Object... params) {
		lastAction = actionId;
		if ("night".equals(actionId)) {
			ViewOptions.getColorProfile().Name = NIGHT;
		} else if ("day".equals(actionId)) {
			ViewOptions.getColorProfile().Name = DAY;
		} else if ("increaseFont".equals(actionId)) {
			fontSize += 2;
		} else if ("decreaseFont".equals(actionId) && fontSize > 2) {
			fontSize -= 2;
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getLastAction() {
		return lastAction;
	}

	public static class ViewOptions {
		private final ColorProfile colorProfile = new ColorProfile();

		public ColorProfile getColorProfile() {
			return colorProfile;
		}
	}

	public static class ColorProfile {
		public String Name = DAY;
	}
}
