/*
 * Owns the GLFW window and runs the frame loop over a stack of Overlay layers, kept in a static
 * array whose last entry is the top. open builds the window and OpenGL context and installs
 * callbacks that turn GLFW input into InputEvent objects for the top overlay. It then adds the
 * first overlay and loops logic, render, buffer swap and event polling until close is requested.
 * Finally it cleans the remaining overlays and frees GLFW resources. Overlays are added and
 * removed by copying into a new array, so a loop holding the old array keeps seeing it. All state
 * is static, and open blocks until the window closes.
 */
package cbge;

import cbge.graphic.OpenGL;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.lwjgl.glfw.GLFWVidMode;

public class Screen {
    
    /**
     * Read once when open starts its loop, so changing it later does not alter pacing; 60 gives a
     * target of 16,666,666 ns per frame.
     */
    public static int FPS_CAP = 60;
    
    private static GLFWErrorCallback errorCallback;
    
    private static long id;
    
    private static int width;
    private static int height;
    private static float aspect;
    
    private static GLFWKeyCallback keyCallback;
    private static GLFWCursorPosCallback posCallback;
    private static int mX;
    private static int mY;
    private static GLFWMouseButtonCallback clickCallback;
    private static GLFWScrollCallback scrollCallback;
    
    /**
     * Overlay stack, bottom first; the last element receives input from the callbacks.
     */
    private static Overlay[] overlays = new Overlay[0];
    
    /**
     * Width -1 selects the fullscreen branch of open, which takes its size from the primary
     * monitor and does not use the title argument.
     */
    public static void openFullscreen(Overlay overlay) {
        open(-1, 0, "", overlay);
    }
    
    public static void open(int width, int height, String title, Overlay overlay) {
        GLFW.glfwInit();
        
        GLFW.glfwSetErrorCallback(errorCallback = GLFWErrorCallback.create((error, description) -> Log.error(GLFWErrorCallback.getDescription(description))));
        
        // Requests 4x multisampling and an OpenGL 3.3 core, forward-compatible context in a window
        // that cannot be resized.
        GLFW.glfwWindowHint(GLFW.GLFW_SAMPLES, 4);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        
        if(width == -1) {
            long monitor = GLFW.glfwGetPrimaryMonitor();
            GLFWVidMode vid = GLFW.glfwGetVideoMode(monitor);
            Screen.width = vid.width();
            Screen.height = vid.height();
            id = GLFW.glfwCreateWindow(Screen.width, Screen.height, "Cyber Brain 2 Window", monitor, 0);
        } else {
            Screen.width = width;
            Screen.height = height;
            id = GLFW.glfwCreateWindow(width, height, title, 0, 0);
            GLFWVidMode vid = GLFW.glfwGetVideoMode(GLFW.glfwGetPrimaryMonitor());
            // Centers the window on the primary monitor: 800x600 on a 1920x1080 mode gives
            // position (560, 240).
            GLFW.glfwSetWindowPos(id, (vid.width() - width) / 2, (vid.height() - height) / 2);
        }
        
        // Width over height, e.g. 1920/1080 gives about 1.778.
        aspect = (float)Screen.width / Screen.height;
        
        GLFW.glfwShowWindow(id);
        
        GLFW.glfwSetKeyCallback(id, keyCallback = GLFWKeyCallback.create((window, key, scancode, action, mods) -> {
            // Held keys produce only press and release events; auto-repeat is dropped.
            if(action == GLFW.GLFW_REPEAT) return;
            overlays[overlays.length - 1].input(InputEvent.keyEvent(key, scancode, action, mods));
        }));
        
        GLFW.glfwSetCursorPosCallback(id, posCallback = GLFWCursorPosCallback.create((window, x, y) -> {
            mX = (int) x;
            // GLFW measures y down from the top; flipping makes y grow upward from the bottom
            // edge, so a cursor on the top row gives mY = height.
            mY = Screen.height - (int)y;
        }));
        
        GLFW.glfwSetMouseButtonCallback(id, clickCallback = GLFWMouseButtonCallback.create((window, button, action, mods) -> {
            if(action == GLFW.GLFW_REPEAT) return;
            overlays[overlays.length - 1].input(InputEvent.clickEvent(button, action, mods, mX, mY));
        }));
        
        GLFW.glfwSetScrollCallback(id, scrollCallback = GLFWScrollCallback.create((window, xoffset, yoffset) -> {
            overlays[overlays.length - 1].input(InputEvent.wheelEvent((int)xoffset, (int)yoffset, mX, mY));
        }));
        
        // Seeds mX and mY before any cursor movement, so a click before the first move still
        // reports a position.
        double[] xpos = new double[1];
        double[] ypos = new double[1];
        GLFW.glfwGetCursorPos(id, xpos, ypos);
        mX = (int) xpos[0];
        mY = Screen.height - (int)ypos[0];
        
        // OpenGL.init and the first overlay's setup run after the context is made current on this
        // thread.
        GLFW.glfwMakeContextCurrent(id);
        
        OpenGL.init();
        
        addOverlay(overlay);
        
        final long dt_target = (long)(1d / FPS_CAP * 1_000_000_000);
        long time_new;
        // Starting one target interval in the past lets the first frame run without waiting.
        long time_old = System.nanoTime() - dt_target;
        long elapsed;
        // error is the wait, in ns since the last frame, required before the next frame; it
        // carries over how far earlier frames overshot.
        long error = 0;
        
        while(!GLFW.glfwWindowShouldClose(id)) {
            // Sleeps in 1 ms steps until at least error ns have passed since the last frame.
            while((elapsed = (time_new = System.nanoTime()) - (time_old)) < (error)) {
                Thread.yield();
                try {
                    Thread.sleep(1);
                } catch(InterruptedException e) {}
            }
            // At 60 FPS with error 16.67 ms and a frame that ran at 17.5 ms, the next target
            // becomes 15.83 ms, making up the overshoot. Once a stall pushes error below -1 ms it
            // resets to 0 instead of running many frames back to back.
            error += dt_target - elapsed;
            if(error < -1_000_000) error = 0;
            // dt is the real elapsed time in seconds, not the target, so logic sees actual time.
            double dt = elapsed * 1e-9;
            time_old = time_new;
            // Overlays added or removed during logic replace the array, so this pass still runs
            // over the overlays present when it began.
            Overlay[] temp = overlays;
            for(int i = 0; i < temp.length; i++) {
                temp[i].logic(dt);
            }
            for(int i = 0; i < overlays.length; i++) {
                overlays[i].render();
            }
            GLFW.glfwSwapBuffers(id);
            // GLFW fires the input callbacks during polling, so input reaches overlays between
            // frames.
            GLFW.glfwPollEvents();
        }
        
        // Overlays still on the stack at exit are cleaned here; removed ones were cleaned when
        // they were removed.
        for(int i = 0; i < overlays.length; i++) {
            overlays[i].clean();
        }
        
        OpenGL.destroy();
        errorCallback.free();
        keyCallback.free();
        posCallback.free();
        clickCallback.free();
        scrollCallback.free();
        GLFW.glfwTerminate();
    }
    
    public static void close() {
        GLFW.glfwSetWindowShouldClose(id, true);
    }
    
    public static void setCursorState(int state) {
        GLFW.glfwSetInputMode(id, GLFW.GLFW_CURSOR, state);
    }
    
    /**
     * An overlay already on the stack is moved to the top without a second setup; a new one gets
     * setup first.
     */
    public static void addOverlay(Overlay overlay) {
        if(!removeOverlay(overlay, false)) {
            overlay.setup();
        }
        Overlay[] added = new Overlay[overlays.length + 1];
        for(int i = 0; i < overlays.length; i++) {
            added[i] = overlays[i];
        }
        added[overlays.length] = overlay;
        overlays = added;
    }
    
    public static void removeOverlay(Overlay overlay) {
        removeOverlay(overlay, true);
    }
    
    /**
     * Removes the first match by identity and reports whether one was found; clean false is the
     * move-to-top case.
     */
    private static boolean removeOverlay(Overlay overlay, boolean clean) {
        for(int i = 0; i < overlays.length; i++) {
            if(overlays[i] == overlay) {
                Overlay[] removed = new Overlay[overlays.length - 1];
                for(int j = 0; j < removed.length; j++) {
                    if(j < i) {
                        removed[j] = overlays[j];
                    } else {
                        removed[j] = overlays[j + 1];
                    }
                }
                overlays = removed;
                if(clean) {
                    overlay.clean();
                }
                // Removing the last overlay closes the window, since input callbacks index the top
                // overlay; a move to the top (no clean) puts it back at once.
                if(clean && overlays.length == 0) {
                    close();
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Walks from the top down and stops at index 1, so the bottom overlay has nobody to pass to
     * and an overlay not on the stack passes nothing.
     */
    static void pass(InputEvent event, Overlay overlay) {
        for(int i = overlays.length - 1; i > 0; i--) {
            if(overlays[i] == overlay) {
                overlays[i - 1].input(event);
                return;
            }
        }
    }
    
    public static int width() {
        return width;
    }
    
    public static int height() {
        return height;
    }
    
    public static float aspect() {
        return aspect;
    }
    
    public static int mX() {
        return mX;
    }
    
    public static int mY() {
        return mY;
    }
    
    /**
     * True only while the key is pressed, as of the last event poll.
     */
    public static boolean keyDown(int key) {
        if(GLFW.glfwGetKey(id, key) == GLFW.GLFW_PRESS) return true;
        return false;
    }
    
    public static boolean mouseDown(int button) {
        if(GLFW.glfwGetMouseButton(id, button) == GLFW.GLFW_PRESS) return true;
        return false;
    }
    
}
