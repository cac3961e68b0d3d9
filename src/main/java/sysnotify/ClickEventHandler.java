package sysnotify;

/**
 * Handles a click event callback from SystemUI: stores, reads, updates and reports its status.
 */
public interface ClickEventHandler {

    void onClickEvent(int clickEventFrom);
}
