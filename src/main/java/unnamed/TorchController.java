package unnamed;

/**
 * Switches the device's flash; init and setTorch throw IllegalStateException when they fail.
 */
public interface TorchController {
    /**
     * Must succeed before setTorch; both implementations throw otherwise.
     */
    void init();

    void setTorch(boolean on);

    boolean isOn();

    void release();
}
