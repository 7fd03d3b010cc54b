package unnamed;

/**
 * What the torch service calls back to show its state on screen.
 */
public interface UiListener {
    void setFlashIcon(boolean on);

    void setSosIcon(boolean on);
}
