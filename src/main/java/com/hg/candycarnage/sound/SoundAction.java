/*
 * Cocos2d actions that drive an AudioPlayer: playing until playback ends, fading volume in a
 * straight line, fading and then stopping, and starting at once with or without a fade-in. Each
 * action casts target_ (or a stored player) to AudioPlayer and starts or stops it through the
 * static Sound helpers. CCSoundStartWithFade runs a CCSoundFade on the player it starts.
 * CCSequenceEx runs finite-time actions one after another, and swaps its own duration_ for the
 * running child's so that t measures that child's progress.
 */
package com.hg.candycarnage.sound;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;

public class SoundAction {

	public static class CCSoundPlay extends CCActionInterval {

		@Override
		public void init() {
			// The one-second duration is nominal, because isDone ends the action when playback
			// stops rather than when time runs out.
			super.initWithDuration(1.0f);
		}

		@Override
		public void update(float time) {
			// Playback starts only on the update where progress is exactly zero, so later ticks do
			// not restart it.
			if (time == 0.0f) {
				Sound.startSound((AudioPlayer) this.target_);
			}
		}

		@Override
		public boolean isDone() {
			return !((AudioPlayer) this.target_).isPlaying();
		}
	}

	public static class CCSoundFade extends CCActionInterval {
		protected float fromVolume;
		protected float toVolume;

		public static <T extends CCSoundFade> T actionWithDuration(Class<T> clazz, float duration, float fadeTo)
		{
			T a = alloc(clazz);
			a.initWithDuration(duration, fadeTo);

			return a;
		}

		public void initWithDuration(float d, float fadeTo)
		{
			super.initWithDuration(d);
			toVolume = fadeTo;
		}

		public void startWithTarget(NSObject aTarget)
		{
			super.startWithTarget(aTarget);
			// The starting volume is read when the action starts, not when it is built, so the
			// fade begins from whatever level the player has at that moment.
			fromVolume = ((AudioPlayer) target_).getVolume();
			((AudioPlayer) target_).setVolume(fromVolume, fromVolume);
		}

		public void update(float t)
		{
			// Linear interpolation: fading from 1.0 to 0.0 gives 0.75 at t = 0.25.
			float v = fromVolume + (toVolume - fromVolume) * t;
			((AudioPlayer) target_).setVolume(v, v);
		}

		public void stop()
		{
			((AudioPlayer) target_).setVolume(toVolume, toVolume);
			// The end volume is set before the base stop, so an interrupted fade still lands on
			// toVolume.
			super.stop();
		}
	}

	public static class CCSoundFadeAndStop extends CCSoundFade {
		@Override
		public void update(float t)
		{
			super.update(t);
			// Playback is stopped only on the update where t is exactly 1.
			if (t == 1f) {
				Sound.stopSound((AudioPlayer) target_);
			}
		}

		@Override
		public void stop()
		{
			// Stopping the action also stops playback, whether or not the fade reached t == 1.
			Sound.stopSound((AudioPlayer) target_);
			super.stop();
		}

	}

	public static class CCSoundStart extends CCActionInstant {

		protected AudioPlayer playerToStart_;

		public static <T extends CCSoundStart> T actionWithPlayer(Class<T> clazz, AudioPlayer target)
		{
			T a = alloc(clazz);

			a.initWithPlayer(target);

			return a;
		}

		public void initWithPlayer(AudioPlayer player)
		{
			super.init();
			playerToStart_ = player;
		}

		@Override
		public void update(float time) {
			// Starts the player stored at init, not target_, so the action can run on any node.
			Sound.startSound(playerToStart_);
		}

		@Override
		public boolean isDone() {
			return true;
		}
	}

	public static class CCSoundStartWithFade extends CCSoundStart {

		protected float fadeDuration_;
		protected float targetVolume_;

		public static <T extends CCSoundStartWithFade> T actionWithPlayer(Class<T> clazz, AudioPlayer target, float fadeDuration, float targetVolume)
		{
			T a = alloc(clazz);
			a.initWithPlayer(target, fadeDuration, targetVolume);

			return a;
		}

		public void initWithPlayer(AudioPlayer player, float fadeDuration, float targetVolume)
		{
			super.initWithPlayer(player);
			fadeDuration_ = fadeDuration;
			targetVolume_ = targetVolume;
		}

		public void update(float time)
		{
			// The volume is set to zero before the fade is run, so zero is the level the fade
			// starts from; it then ramps to targetVolume_ over fadeDuration_.
			playerToStart_.setVolume(0f, 0f);
			playerToStart_.runAction(CCSoundFade.actionWithDuration(CCSoundFade.class, fadeDuration_, targetVolume_));
			Sound.startSound(playerToStart_);
		}
	}

	public static final class CCSequenceEx extends CCActionInterval {

		/**
		 * lastIndex is the child that has already been started, with -1 meaning none; actionIndex
		 * is the child being run.
		 */
		protected int lastIndex;
		protected int actionIndex;
		protected CCAction.CCFiniteTimeAction[] actions;

		public static CCSequenceEx actions(CCAction.CCFiniteTimeAction... action)
		{
			CCSequenceEx seq = new CCSequenceEx();
			seq.initWithActions(action);
			return seq;
		}

		public void initWithActions(CCAction.CCFiniteTimeAction... action)
		{
			actions = action;
			actionIndex = 0;
			lastIndex = -1;
			// At least one action is needed: with an empty array, actions[0] throws
			// ArrayIndexOutOfBoundsException.
			duration_ = actions[actionIndex].duration();
		}

		public void startWithTarget(NSObject aTarget)
		{
			super.startWithTarget(aTarget);
			// The indexes are reset on every start, so the same sequence can be run again.
			actionIndex = 0;
			lastIndex = -1;
			duration_ = actions[actionIndex].duration();
		}

		public void stop()
		{
			// Only the running child is stopped: those before it were stopped when they ended,
			// and those after it never started.
			if (actionIndex < actions.length && actionIndex == lastIndex) {
				actions[actionIndex].stop();
			}
			super.stop();
		}

		@Override
		public void update(float t)
		{
			if (actionIndex < actions.length) {
				// A new child has its elapsed time cleared and is started at progress 0. t is
				// forced to 0 because the incoming value was measured against the previous child's
				// duration.
				if (actionIndex != lastIndex) {
					elapsed_ = 0f;
					actions[actionIndex].startWithTarget(target_);
					actions[actionIndex].update(0f);
					duration_ = actions[actionIndex].duration();
					lastIndex = actionIndex;
					t = 0f;
				} else {
					actions[actionIndex].update(t);
				}
				// A child ends by its own isDone, for example a CCSoundPlay whose sound stopped,
				// or when t reaches 1. For children of 1 s and 2 s, child 1 starts with duration_
				// 2 on the update after child 0 ends.
				if (actions[actionIndex].isDone() || t >= 1f) {
					actions[actionIndex].stop();
					actionIndex++;
				}
			}
		}

		@Override
		public boolean isDone()
		{
			// The sequence is done only after the last child has been stopped and the index has
			// passed the end.
			return actionIndex >= actions.length;
		}

		@Override
		public CCActionInterval reverse()
		{
			throw new UnsupportedOperationException("CCSequenceEx::reverse not supported");
		}

	}
}
