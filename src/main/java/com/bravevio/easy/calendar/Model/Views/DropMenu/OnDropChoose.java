/*
 * Callback for a tapped row, given that row's index in the values array.
 */
package com.bravevio.easy.calendar.Model.Views.DropMenu;

public abstract class OnDropChoose {
    public abstract void onChoose(int pos);
}
