/*
 * Plays in-memory sounds through a single MMAPI Player driven by a background thread that the
 * constructor starts. Callers and the thread talk through the volatile state field: 2 asks the
 * thread to start pendingSound, 0 asks it to stop and release the current player, and 1 means idle
 * or playing. A request with a lower priority than the current sound is ignored. A request made
 * while a player exists blocks until the thread has released that player and notified lock.
 */
import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable {

	private Object lock = new Object();
	private volatile int state = 0;
	private Hashtable sounds = new Hashtable();
	private Hashtable mimeTypes = new Hashtable();
	private boolean enabled = true;
	private volatile Player player;
	private volatile int priority;
	private String pendingSound;
	private boolean loop = false;
	private Thread thread;
	private volatile boolean running;
	private int stopDelay = 0;

	public SoundManager() {
		this.start();
	}

	public final void start() {
		running = true;
		state = 0;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stop();
		}
	}

	public final void loadSound(String key, String path, String mimeType) {
		// Stores the raw bytes and MIME type under key; any failure becomes a RuntimeException
		// naming the path.
		try {
			sounds.put(key, AssetManager.readResource(path));
			mimeTypes.put(key, mimeType);
		} catch (Exception e) {
			throw new RuntimeException(new StringBuffer("Unable to load sound: ").append(path).toString());
		}
	}

	public final void play(String key, int priority, int stopDelay) {
		// A stopDelay of -1 means loop; otherwise it is the minimum time in ms a one-shot sound
		// plays before a stop may cut it.
		requestPlay(key, stopDelay == -1, priority, stopDelay);
	}

	private void requestPlay(String soundKey, boolean loop, int priority, int stopDelay) {
		if (!enabled)
			return;
		if (priority < this.priority)
			return;
		try {
			if (player != null) {
				// Asks the thread to release the current player and waits until it sets state 1
				// and notifies lock.
				state = 0;
				synchronized (lock) {
					while (state == 0) {
						try {
							lock.wait();
						} catch (Exception e) {
						}
					}
				}
			}
			this.stopDelay = stopDelay;
			pendingSound = soundKey;
			this.loop = loop;
			this.priority = priority;
			// Written last, after the pending fields, so the thread sees the whole request when it
			// reads state 2.
			state = 2;
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		state = 0;
	}

	public final void run() {
		long playStart = -1L;
		while (true) {
			if (!running) {
				System.out.println("MMAPI Sound Manager Thread ended");
				return;
			}
			switch (state) {
			case 0:
				try {
					if (player != null) {
						if (loop)
							player.stop();
						else if (player.getState() == Player.STARTED) {
							// Example: with stopDelay 500, a stop 200 ms after the start is polled
							// again every 10 ms until 500 ms have passed; continue skips setting
							// state 1, so the check repeats.
							if (System.currentTimeMillis() - playStart > stopDelay)
								player.stop();
							else {
								AssetManager.sleep(10L);
								continue;
							}
						}
						player.deallocate();
						player = null;
						loop = false;
						// Releasing the player also frees its priority, so any later request may
						// play.
						priority = 0;
					}
				} catch (Exception e) {
					System.out.println(new StringBuffer("ERR DEALLOC: ").append(e.getMessage()).toString());
					e.printStackTrace();
				}
				state = 1;
				synchronized (lock) {
					lock.notify();
				}
				break;

			case 1:
				// a sound that is not looped frees its priority once it has ended by itself
				if (player != null && !loop && player.getState() != Player.STARTED)
					priority = 0;
				AssetManager.sleep(100L);
				break;

			case 2:
				try {
					if (pendingSound != null) {
						playStart = System.currentTimeMillis();
						startPlayer();
					}
				} catch (Exception e) {
					System.out.println(new StringBuffer("ERR PLAY: ").append(e.getMessage()).toString());
					e.printStackTrace();
				}
				state = 1;
				break;

			default:
				break;
			}
		}
	}

	private void startPlayer() throws Exception {
		byte[] audioData = (byte[]) sounds.get(pendingSound);
		String mimeType = (String) mimeTypes.get(pendingSound);

		player = Manager.createPlayer(new ByteArrayInputStream(audioData), mimeType);
		player.realize();
		player.prefetch();

		VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
		if (volumeControl != null) {
			volumeControl.setLevel(100);
		}

		// -1 loops without end; otherwise the sound plays once.
		player.setLoopCount(loop ? -1 : 1);
		player.start();
		pendingSound = null;
	}
}
