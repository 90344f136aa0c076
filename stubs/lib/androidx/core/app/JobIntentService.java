/*
 * Stand-in for androidx.core's JobIntentService: enqueued work starts the service, which hands each
 * work intent to onHandleWork on its own worker thread, one at a time, then stops itself.
 */
package androidx.core.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {
  private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

  public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
    context.startService(new Intent(work).setClass(context, cls));
  }

  protected abstract void onHandleWork(Intent intent);

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    mWorker.execute(() -> {
      onHandleWork(intent);
      stopSelf(startId);
    });
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    mWorker.shutdown();
  }
}
