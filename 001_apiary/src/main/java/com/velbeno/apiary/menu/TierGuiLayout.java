package com.velbeno.apiary.menu;

/**
 * Lays out a slot grid of at least 9 columns and at most MAX_ROWS rows,
 * adding columns (and widening the image) when more slots are needed.
 * The player inventory is centered below the grid.
 */
public final class TierGuiLayout {

    /** Maximum slot rows before adding columns instead. */
    public static final int MAX_ROWS = 6;

    private static final int PLAYER_COLS = 9;

    private TierGuiLayout() {}

    // ── Core calculations ──────────────────────────────────────────────────

    public static int columns(int slots) {
        // At least 9 columns, widened so rows never exceed 6. For example, 27 slots give 9
        // columns, and 81 slots give 14.
        return Math.max(PLAYER_COLS, (slots + MAX_ROWS - 1) / MAX_ROWS);
    }

    public static int rows(int slots) {
        int c = columns(slots);
        // Never below 1, so 0 slots still reserve one row. 81 slots over 14 columns give 6 rows.
        return Math.max(1, (slots + c - 1) / c);
    }

    public static int imageWidth(int slots) {
        // Never narrower than 176, plus a 7-pixel margin each side. 14 columns give 266.
        return Math.max(176, columns(slots) * 18 + 14);
    }

    private static int gridLeft(int slots) {
        // Centres the grid. At width 266 with 14 columns, the grid starts at x 7 and the player
        // slots at x 52.
        return (imageWidth(slots) - columns(slots) * 18) / 2;
    }

    private static int playerLeft(int slots) {
        return (imageWidth(slots) - PLAYER_COLS * 18) / 2;
    }

    // ── Absolute slot positions (menu uses these) ──────────────────────────

    public static int slotX(int slots, int i) {
        return gridLeft(slots) + (i % columns(slots)) * 18 + 1;
    }

    public static int slotY(int slots, int i) {
        // The grid starts below an 18-pixel title band. The +1 insets the item inside its 18-pixel
        // cell.
        return 18 + (i / columns(slots)) * 18 + 1;
    }

    // ── Player slot positions ──────────────────────────────────────────────

    public static int playerX(int slots, int col) {
        return playerLeft(slots) + col * 18 + 1;
    }

    public static int playerInvY(int slots) {
        // 14 pixels of space for the inventory label. For 27 slots this is 18 + 54 + 14 = 86.
        return 18 + rows(slots) * 18 + 14;
    }

    public static int hotbarY(int slots) {
        // Three 18-pixel rows plus a 4-pixel gap. For 27 slots this is 144, giving an image height
        // of 169.
        return playerInvY(slots) + 58;
    }

    // ── Image dimensions ───────────────────────────────────────────────────

    public static int imageHeight(int slots) {
        return hotbarY(slots) + 18 + 7;
    }

    // ── Label positions ────────────────────────────────────────────────────

    public static int titleLabelX(int slots) {
        return gridLeft(slots) + 1;
    }

    public static int inventoryLabelX(int slots) {
        return playerLeft(slots) + 1;
    }

    public static int inventoryLabelY(int slots) {
        return playerInvY(slots) - 12;
    }
}
