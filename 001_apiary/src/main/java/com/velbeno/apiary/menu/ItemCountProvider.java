/*
 * Menu contract giving how many counted slots exist and each count.
 */
package com.velbeno.apiary.menu;

public interface ItemCountProvider {
    int getItemCountSlots();
    int getItemCount(int index);
}
