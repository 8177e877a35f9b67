/*
 * Immutable record of one keyboard, mouse-button or scroll event, built by Screen's GLFW callbacks
 * through the three factory methods. type says which field group holds meaning, and the fields of
 * the other groups are -1. m_x and m_y hold the cursor position for click and wheel events. pass
 * lets an overlay hand the event to the overlay directly beneath it.
 */
package cbge;

public class InputEvent {
    
    public static final int KEY = 0;
    public static final int CLICK = 1;
    public static final int WHEEL = 2;
    
    /**
     * One of KEY, CLICK or WHEEL; read the k_, c_ or w_ fields to match.
     */
    public final int type;
    
    public final int k_key;
    public final int k_scancode;
    public final int k_action;
    public final int k_mods;
    
    public final int c_button;
    public final int c_action;
    public final int c_mods;
    
    public final int w_xoffset;
    public final int w_yoffset;
    
    public final int m_x;
    public final int m_y;
    
    /**
     * Does nothing if overlay is the bottom one or is not on Screen's stack.
     */
    public void pass(Overlay overlay) {
        Screen.pass(this, overlay);
    }
    
    InputEvent(int type, int k_key, int k_scancode, int k_action, int k_mods, int c_button, int c_action, int c_mods, int m_x, int m_y, int w_xoffset, int w_yoffset) {
        this.type = type;
        this.k_key = k_key;
        this.k_scancode = k_scancode;
        this.k_action = k_action;
        this.k_mods = k_mods;
        this.c_button = c_button;
        this.c_action = c_action;
        this.c_mods = c_mods;
        this.m_x = m_x;
        this.m_y = m_y;
        this.w_xoffset = w_xoffset;
        this.w_yoffset = w_yoffset;
    }
    
    static InputEvent keyEvent(int key, int scancode, int action, int mods) {
        return new InputEvent(KEY, key, scancode, action, mods, -1, -1, -1, -1, -1, -1, -1);
    }
    
    static InputEvent clickEvent(int button, int action, int mods, int x, int y) {
        return new InputEvent(CLICK, -1, -1, -1, -1, button, action, mods, x, y, -1, -1);
    }
    
    static InputEvent wheelEvent(int xoffset, int yoffset, int x, int y) {
        return new InputEvent(WHEEL, -1, -1, -1, -1, -1, -1, -1, x, y, xoffset, yoffset);
    }
    
}
