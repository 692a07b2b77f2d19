package unnamed;

public final class LicenseCheck {

    /**
     * True while this copy is unregistered.
     */
    public static boolean isRestricted() {
        return MainScreen.matchMode == 0;
    }
}
