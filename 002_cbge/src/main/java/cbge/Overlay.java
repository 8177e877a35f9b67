/*
 * Callbacks Screen invokes on each stacked overlay through its lifetime.
 */
package cbge;

public interface Overlay {
    
    void setup();
    void logic(double dt);
    void render();
    void input(InputEvent input);
    void clean();
    
}
