/*
 * Menu contract for drawing progress over a run of slots by local index.
 */
package com.velbeno.apiary.menu;

public interface ProgressOverlayProvider {
    int getOverlaySlotStart();
    int getOverlaySlotCount();
    int getOverlayProgress(int localIndex);
    int getOverlayMax(int localIndex);
}
