package gruv.fart4.fart4;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Plays clips through a SoundPool of 16 streams, so up to 16 clips sound at once. A load finishes
 * later: play() marks the slot's sound, and it starts once its load has completed.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
	private SoundPool pool = null;
	private Context context = null;
	// Sound id of each clip resource, so a clip is loaded once
	private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	// Sound id held by each slot
	private final HashMap<Integer, Integer> slots = new HashMap<Integer, Integer>();
	/**
	 * Sound ids whose load succeeded; play starts these at once.
	 */
	private final HashSet<Integer> loaded = new HashSet<Integer>();
	// Sounds to start when their load completes
	private final HashSet<Integer> pending = new HashSet<Integer>();
	/**
	 * Every stream ever started, so stop can silence them all; only stop clears it.
	 */
	private final ArrayList<Integer> streams = new ArrayList<Integer>();

	public void init(Context ctx) {
		context = ctx;
		// At most 16 clips at once, on the music audio stream.
		pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		pool.setOnLoadCompleteListener(this);
	}

	/**
	 * Empties the slots for the next load; clips already started play on.
	 */
	public synchronized void reset() {
		slots.clear();
	}

	/**
	 * Reuses the id of a resource already loaded, so two slots may share one sound id.
	 */
	public synchronized void load(int slot, int resId) {
		Integer soundId = soundIds.get(resId);
		if (soundId == null) {
			soundId = pool.load(context, resId, 1);
			soundIds.put(resId, soundId);
		}
		slots.put(slot, soundId);
	}

	public synchronized void play(int slot) {
		Integer soundId = slots.get(slot);
		if (loaded.contains(soundId))
			start(soundId);
		else
			pending.add(soundId);
	}

	@Override
	public synchronized void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		// A status of 0 means the load succeeded.
		if (status == 0) {
			loaded.add(soundId);
			if (pending.remove(soundId))
				start(soundId);
		} else {
			// A failed clip is loaded again on its next play
			pending.remove(soundId);
			// Drops the resource's mapping, so the next load asks the pool again.
			soundIds.values().remove(soundId);
		}
	}

	private void start(int soundId) {
		// Full volume on both sides, priority 1, no loop, normal rate.
		streams.add(pool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f));
	}

	public synchronized void stop() {
		for (int streamId : streams)
			pool.stop(streamId);
		streams.clear();
	}

	public synchronized void release() {
		pool.release();
	}
}
