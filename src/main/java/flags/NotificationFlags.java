/*
 * Holds seven on/off options, all enabled by default, and packs them into an int through
 * toBitmask, where disabling option n sets bit n.
 */
package flags;

public class NotificationFlags {
    private boolean bit0Enabled = true;
    private boolean bit1Enabled = true;
    private boolean bit2Enabled = true;
    private boolean bit3Enabled = true;
    private boolean bit4Enabled = true;
    private boolean bit5Enabled = true;
    private boolean bit6Enabled = true;

    // Each disabled option sets its bit in the mask
    public int toBitmask() {
        // Example: with bit1 and bit4 disabled the mask is 0x0002 | 0x0010 = 0x0012, which is 18;
        // with all options enabled it is 0.
        int mask = 0;
        if (!bit0Enabled) mask |= 0x0001;
        if (!bit1Enabled) mask |= 0x0002;
        if (!bit2Enabled) mask |= 0x0004;
        if (!bit3Enabled) mask |= 0x0008;
        if (!bit4Enabled) mask |= 0x0010;
        if (!bit5Enabled) mask |= 0x0020;
        if (!bit6Enabled) mask |= 0x0040;
        return mask;
    }

    public void setBit0Enabled(boolean value) { bit0Enabled = value; }
    public void setBit1Enabled(boolean value) { bit1Enabled = value; }
    public void setBit2Enabled(boolean value) { bit2Enabled = value; }
    public void setBit3Enabled(boolean value) { bit3Enabled = value; }
    public void setBit4Enabled(boolean value) { bit4Enabled = value; }
    public void setBit5Enabled(boolean value) { bit5Enabled = value; }
    public void setBit6Enabled(boolean value) { bit6Enabled = value; }
}
