package app.listener;

import app.menu2.MenuBuilder;

/** Stand-in for AppCompat's action menu presenter (DispatchTask case 0 opens its overflow popup). */
public class MenuPresenter {
    public MenuBuilder menu;
    public Object menuView;
    public MenuPopup overflowPopup;
    public Runnable pendingOpen;
}
