package SyroRel;

import javax.microedition.lcdui.game.GameCanvas;

// ---------------------------------------------------------------------------
// Keyboard - translates device key codes to logical game actions.
// Tracks pressed/released state for each action (up, down, left, right, fire,
// plus keys 7/9 and 1/3).
// Auto-detects key codes from the device via getKeyName().
// ---------------------------------------------------------------------------

public class Keyboard {

    // Key code constants (auto-detected in constructor)
    public final int keyLeft;   // -3, -2, or -61
    public final int keyRight;  // -4, -5, or -62
    public final int keyDown;   // -2, -6, or -60
    public final int keyUp;     // -1 or -59
    public final int keyFire;   // -5, -20, or -26
    public final int keySoftLeft;   // -6, -21, or -1
    public final int keySoftRight;  // -7, -22, or -4

    // Current pressed state for each action
    private boolean upPressed, downPressed, leftPressed, rightPressed,
            firePressed, sevenPressed, ninePressed;

    // State of keys 1 and 3, read directly
    public boolean keyOne, keyThree;

    /**
     * Picks the device's key codes by checking whether key -26 or key -20
     * is named "SELECT"; otherwise uses the default codes.
     */
    public Keyboard(GameCanvas canvas) {
        // Probes run in order, so a device naming both -26 and -20 "SELECT" gets the -26 layout;
        // the final branch applies when neither matches.
        if (matchesKeyName(canvas, -26)) {
            keyLeft  = -61;
            keyRight = -62;
            keyDown  = -60;
            keyUp    = -59;
            keyFire  = -26;
            // In this layout keySoftLeft reuses -1 and keySoftRight reuses -4, but keyPressed tests
            // only '7' and '9', so these two fields never set any state here.
            keySoftLeft  = -1;
            keySoftRight = -4;
        } else if (matchesKeyName(canvas, -20)) {
            keyLeft  = -2;
            keyRight = -5;
            keyDown  = -6;
            keyUp    = -1;
            keyFire  = -20;
            keySoftLeft  = -21;
            keySoftRight = -22;
        } else {
            // Default key codes
            keyLeft  = -3;
            keyRight = -4;
            keyDown  = -2;
            keyUp    = -1;
            keyFire  = -5;
            keySoftLeft  = -6;
            keySoftRight = -7;
        }
    }

    /**
     * True when the device's name for the code contains "SELECT" in any case; an unknown code, or
     * a null name failing on toUpperCase, is treated as no match.
     */
    private static boolean matchesKeyName(GameCanvas canvas, int keyCode) {
        try {
            String name = canvas.getKeyName(keyCode);
            return name.toUpperCase().indexOf("SELECT") != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called when a key is pressed. Maps both MIDP numpad codes (2,4,5,6,8,1,3,7,9)
     * and device-specific codes to logical game actions.
     */
    public void keyPressed(int keyCode) {
        // Checks are independent ifs, not else-ifs, so one code can set several actions, as when
        // layouts share a value, and the numpad chars '2', '4' and so on always work beside the
        // device codes.
        if (keyCode == '2' || keyCode == keyUp)
            upPressed = true;
        if (keyCode == '8' || keyCode == keyDown)
            downPressed = true;
        if (keyCode == '4' || keyCode == keyLeft)
            leftPressed = true;
        if (keyCode == '6' || keyCode == keyRight)
            rightPressed = true;
        if (keyCode == '5' || keyCode == keyFire)
            firePressed = true;
        // Only the character codes '7', '9', '1' and '3' are tested; the keySoftLeft and
        // keySoftRight fields set no state here: they are the soft keys, which MainGameCanvas reads.
        if (keyCode == '7')
            sevenPressed = true;
        if (keyCode == '9')
            ninePressed = true;
        if (keyCode == '1')
            keyOne = true;
        if (keyCode == '3')
            keyThree = true;
    }

    /**
     * Called when a key is released. Mirrors keyPressed for state clearing.
     */
    public void keyReleased(int keyCode) {
        // Must clear exactly the same conditions keyPressed sets, or an action stays latched after
        // release.
        if (keyCode == '2' || keyCode == keyUp)
            upPressed = false;
        if (keyCode == '8' || keyCode == keyDown)
            downPressed = false;
        if (keyCode == '4' || keyCode == keyLeft)
            leftPressed = false;
        if (keyCode == '6' || keyCode == keyRight)
            rightPressed = false;
        if (keyCode == '5' || keyCode == keyFire)
            firePressed = false;
        if (keyCode == '7')
            sevenPressed = false;
        if (keyCode == '9')
            ninePressed = false;
        if (keyCode == '1')
            keyOne = false;
        if (keyCode == '3')
            keyThree = false;
    }

    // ---- Accessors ----

    public boolean isUpPressed() {
        return upPressed;
    }

    public boolean isDownPressed() {
        return downPressed;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    public boolean isFirePressed() {
        return firePressed;
    }

    public boolean isSevenPressed() {
        return sevenPressed;
    }

    public boolean isNinePressed() {
        return ninePressed;
    }
}
