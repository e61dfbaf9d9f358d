/*
 * Forwards a video player's playback callbacks to an Open Measurement MediaEvents object. Each
 * callback logs its own name at debug level, forwards the event, and logs any caught exception as
 * an error. It then returns Unit.INSTANCE at once, so the continuation is never used and the
 * caller never suspends. Start sends the volume fixed at construction and click calls a() with no
 * argument. The other callbacks pass mediaEvents.a to d.d.a and then send a fixed event name
 * string through mediaEvents.a.e.
 */
package com.draratix.android.sdk.openmeasurement;

import com.draratix.android.sdk.events.ViewingEventListener;
import com.draratix.android.sdk.utility.Logger;
import com.iab.omid.library.jungroup.adsession.media.MediaEvents;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoEventReporter implements ViewingEventListener {
  @NotNull
  public final MediaEvents mediaEvents;
  /**
   * Final and read only by onStart, so a volume change after construction is not reported.
   */
  public final float volume;

  public VideoEventReporter(@NotNull MediaEvents mediaEvents, float volume) {
    this.mediaEvents = mediaEvents;
    this.volume = volume;
  }

  @Nullable
  @Override
  public final Object onStart(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onStart");
    try {
      // Catches both IllegalArgumentException and IllegalStateException, so either failure is
      // logged rather than thrown to the player.
      this.mediaEvents.a(volume);
    } catch(IllegalArgumentException | IllegalStateException e) {
      Logger.e("Error notifying video start with error msg - " + e.getLocalizedMessage());
    }

    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onFirstQuartile(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onFirstQuartile");
    try {
      // Only IllegalStateException is caught here, so any other exception from these two calls
      // reaches the caller.
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      mediaEvents.a.e.a("firstQuartile");
    } catch (IllegalStateException e) {
      Logger
          .e("Error notifying video firstQuartile with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onMidPoint(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onMidPoint");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      mediaEvents.a.e.a("midpoint");
    } catch (IllegalStateException e) {
      Logger.e("Error notifying video midpoint with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onThirdQuartile(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onThirdQuartile");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      mediaEvents.a.e.a("thirdQuartile");
    } catch (IllegalStateException e) {
      Logger
          .e("Error notifying video thirdQuartile with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onComplete(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onComplete");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      // Sends the name complete. The catch follows the same IllegalStateException-only rule as the
      // quartile callbacks.
      mediaEvents.a.e.a("complete");
    } catch (IllegalStateException e) {
      Logger.e("Error notifying video complete with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onSkip(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onSkip");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      mediaEvents.a.e.a("skipped");
    } catch (IllegalStateException e) {
      Logger.e("Error notifying video skipped with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onClick(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onClick");
    try {
      // Unlike the callbacks that send a name string, this one also catches
      // IllegalArgumentException.
      mediaEvents.a();
    } catch (IllegalStateException | IllegalArgumentException e) {
      Logger.e(
          "Error notifying video adUserInteraction with error msg - " + e.getLocalizedMessage());
    }

    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onResume(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onResume");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      // Sends the name resume and catches only IllegalStateException.
      mediaEvents.a.e.a("resume");
    } catch (IllegalStateException e) {
      Logger.e("Error notifying video resume with error msg - " + e.getLocalizedMessage());
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public final Object onPause(@NotNull Continuation<? super Unit> continuation) {
    Logger.d("onPause");
    try {
      com.iab.omid.library.jungroup.d.d.a(mediaEvents.a);
      mediaEvents.a.e.a("pause");
    } catch (IllegalStateException e) {
      Logger.e("Error notifying video pause with error msg - " + e.getLocalizedMessage());
    }
    // Returns Unit.INSTANCE even when the send failed, so the player cannot tell a failed report
    // from a sent one.
    return Unit.INSTANCE;
  }
}
