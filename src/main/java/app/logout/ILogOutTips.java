/*
 * Declares three no-argument callbacks; nothing here implements or calls them.
 */
package app.logout;

public interface ILogOutTips {
    void onClose();

    void onLater();

    void onUpdateNow();
}
