package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.activity;

/**
 * App-open ad manager. The ads SDK here never delivers an ad, so it only keeps the application.
 */
public class AARUSOFTWORDS__AppOpenManager {

    /**
     * Set to false by the Caller Screen page.
     */
    public static boolean needToShow;

    private final AARUSOFTWORDS_App myApplication;

    public AARUSOFTWORDS__AppOpenManager(AARUSOFTWORDS_App myApplication) {
        this.myApplication = myApplication;
    }
}
