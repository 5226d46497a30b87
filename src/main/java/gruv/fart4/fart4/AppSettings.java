package gruv.fart4.fart4;

/**
 * Settings shared in memory by the screens and the services: the chosen clip and the level, which
 * is the shake sensitivity or, in timer mode, the countdown length in seconds.
 */
public class AppSettings {
	/**
	 * One instance for the whole process, created when the class loads.
	 */
	private static final AppSettings instance = new AppSettings();

	// Selected clip [0..119]
	public int selectedIndex = 0;
	// Shake sensitivity, or seconds of the timer
	public int level = 0;

	/**
	 * Every caller gets the same object, so a write is seen by all screens and services.
	 */
	public static AppSettings getInstance() {
		return instance;
	}
}
