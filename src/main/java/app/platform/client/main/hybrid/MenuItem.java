package app.platform.client.main.hybrid;

/**
 * Marks an item of the web container's title-bar menu; it has no members.
 */
public interface MenuItem {
}
