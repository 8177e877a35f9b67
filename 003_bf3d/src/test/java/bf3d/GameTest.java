/*
 * Tests robot movement, jumping, hit areas and bubble scoring against the game's own setup in one
 * shared window. A window thread runs Screen.open with an overlay that builds Main in setup and
 * runs queued tasks in each logic call. All game code therefore runs on that thread. play queues
 * one scenario after a reset and one frame, then waits for it through a future. runUntil steps the
 * game in 1/60 s frames until a condition holds.
 */
package bf3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cbge.InputEvent;
import cbge.Overlay;
import cbge.Screen;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the game's own setup once in a window (a display with OpenGL 3.3 and an OpenAL output are
 * needed, e.g. Xvfb and ALSOFT_DRIVERS=null) with data/ from the module folder; each test is a
 * task on the window's thread that starts from a fresh round after its first frame.
 */
class GameTest {
	
	/**
	 * Handed from the JUnit thread to the window thread, which empties it on every logic call.
	 */
	private static final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private static Main main;
	private static Thread window;
	
	@BeforeAll
	static void open() {
		// Screen.open runs until the screen closes, so it gets its own thread.
		window = new Thread(() -> Screen.open(320, 240, "bf3d test", new Overlay() {
			public void setup() {
				(main = new Main()).setup();
			}
			
			public void logic(double dt) {
				for(Runnable task; (task = tasks.poll()) != null;) task.run();
			}
			
			public void render() {
			}
			
			public void input(InputEvent input) {
			}
			
			public void clean() {
				main.clean();
			}
		}));
		window.start();
	}
	
	@AfterAll
	static void close() throws InterruptedException {
		// Closing is queued too, so it runs on the window thread; the join gives up after 30 s.
		tasks.add(Screen::close);
		window.join(30000);
	}
	
	private static void play(Consumer<Main> scenario) throws Throwable {
		CompletableFuture<Void> done = new CompletableFuture<>();
		tasks.add(() -> {
			try {
				// Every scenario starts from a reset round advanced by one frame.
				main.reset();
				main.logic(1 / 60.0);
				scenario.accept(main);
				done.complete(null);
			} catch(Throwable t) {
				done.completeExceptionally(t);
			}
		});
		try {
			// A failed assertion is unwrapped from the ExecutionException, so it reports as
			// itself; a hang fails after 60 s.
			done.get(60, TimeUnit.SECONDS);
		} catch(ExecutionException e) {
			throw e.getCause();
		}
	}
	
	private static void runUntil(Main main, BooleanSupplier done) {
		// At most 600 frames of 1/60 s, which is the 10 s of game time named in the message.
		for(int i = 0; i < 600 && !done.getAsBoolean(); i++) main.logic(1 / 60.0);
		assertTrue(done.getAsBoolean(), "not reached in 10 s of game time");
	}
	
	@Test
	void bubblesThatReachTheOtherRobotDrainItsLifeAndTheLastHitScoresAndResets() throws Throwable {
		play(main -> {
			Robo target = main.robo2;
			// A bubble fired by robot 1 has to travel across to robot 2 before runUntil can see a
			// lost life.
			Bubble first = main.robo1.bubble();
			main.bubbles.add(first);
			runUntil(main, () -> target.life < Robo.maxLife);
			assertEquals(Robo.maxLife - 1, target.life);
			assertFalse(first.existent);
			int score = main.scoreG;
			
			// With one life left, the next hit is the last: scoreG rises by one and robo2 is
			// replaced by a new robot at full life.
			target.life = 1;
			Bubble last = main.robo1.bubble();
			main.bubbles.add(last);
			runUntil(main, () -> main.robo2 != target);
			assertEquals(score + 1, main.scoreG);
			assertEquals(0, main.scoreB);
			assertEquals(Robo.maxLife, main.robo2.life);
			assertNotSame(target, main.robo2);
			assertFalse(last.existent);
		});
	}
	
	@Test
	void robotsAreClampedToTheWallsAndLoseSpeedAcrossThem() throws Throwable {
		play(main -> {
			Robo robo = main.robo1;
			// Both x and z start beyond the walls and move outward, so one step clamps both to
			// ±boxSize and zeroes those velocity components.
			robo.pos.set(17.1f, 0, -17.1f);
			robo.vel.set(6, 0, -5);
			robo.logic(0.1f);
			assertEquals(Robo.boxSize, robo.pos.x);
			assertEquals(0, robo.vel.x);
			assertEquals(-Robo.boxSize, robo.pos.z);
			assertEquals(0, robo.vel.z);
		});
	}
	
	@Test
	void robotsJumpOnlyFromTheGround() throws Throwable {
		play(main -> {
			Robo robo = main.robo2;
			// A jump from the ground sets vel.y to Robo.jump; a second jump in the air leaves
			// vel.y alone. After landing (at most 300 frames, 5 s), pos.y is exactly 0 and jumping
			// works again.
			robo.jump();
			assertEquals(Robo.jump, robo.vel.y);
			robo.logic(0.1f);
			assertTrue(robo.pos.y > 0);
			float vy = robo.vel.y;
			robo.jump();
			assertEquals(vy, robo.vel.y);
			for(int i = 0; i < 300 && robo.pos.y > 0; i++) robo.logic(1 / 60f);
			assertEquals(0, robo.pos.y);
			robo.jump();
			assertEquals(Robo.jump, robo.vel.y);
		});
	}
	
	@Test
	void theHitCylinderReachesFromBelowTheFeetToAboveTheHead() throws Throwable {
		play(main -> {
			Robo robo = main.robo1;
			// With feet at (2,1,3): horizontal offsets of 0.34 and about 0.28 hit but 0.36 misses.
			// 0.09 below the feet hits and 0.11 misses; 1.79 above hits and 1.81 misses. Three
			// calls hit, yet hittet ends at 1.
			robo.pos.set(2, 1, 3);
			assertTrue(robo.hit(new Vector3f(2.34f, 1.5f, 3)));
			assertFalse(robo.hit(new Vector3f(2, 1.5f, 3.36f)));
			assertTrue(robo.hit(new Vector3f(2.2f, 0.91f, 3.2f)));
			assertFalse(robo.hit(new Vector3f(2, 0.89f, 3)));
			assertTrue(robo.hit(new Vector3f(2, 2.79f, 3)));
			assertFalse(robo.hit(new Vector3f(2, 2.81f, 3)));
			assertEquals(1, robo.hittet);
		});
	}
	
}
