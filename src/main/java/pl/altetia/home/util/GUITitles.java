package pl.altetia.home.util;

/**
 * Centralized GUI title constants.
 * <p>
 * This class provides:
 * <ul>
 *   <li>Title prefix constants for use with startsWith() checks</li>
 *   <li>Helper methods for title validation</li>
 * </ul>
 */
public final class GUITitles {

    // Main menu titles
    public static final String HOME_MAIN = "Twoje domki";

    // Edit home GUI - prefix for matching all edit GUIs
    public static final String HOME_EDIT_PREFIX = "Domek #";

    // Delete confirmation - prefix for matching all delete confirmations
    public static final String HOME_DELETE_PREFIX = "§cUsun domek: §f";

    // Other GUI titles
    public static final String ICON_PICKER = "Wybierz ikone";

    // Private constructor - utility class
    private GUITitles() {}

    /**
     * Check if a GUI title is an edit GUI
     */
    public static boolean isEditGUI(String title) {
        // Any text after "Domek #" matches. A title with a colour code before the prefix does not
        // match. Null returns false.
        return title != null && title.startsWith(HOME_EDIT_PREFIX);
    }

    /**
     * Check if a GUI title is a delete confirmation GUI
     */
    public static boolean isDeleteConfirmGUI(String title) {
        // The § colour codes are part of the prefix, so a title with different colours or stripped
        // codes is not a delete GUI. Null returns false.
        return title != null && title.startsWith(HOME_DELETE_PREFIX);
    }
}
