package device;

import app.helper.SystemInfo;

/** Performance level of the device: 0 for a low-RAM device, else 2. */
public abstract class DeviceLevel {
    public static int get() {
        return SystemInfo.isLowRamDevice() ? 0 : 2;
    }
}
