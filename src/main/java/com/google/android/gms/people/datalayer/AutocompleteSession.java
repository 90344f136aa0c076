/*
 * Holds one autocomplete session: its client, context, options, listener, timer, clock and a
 * closed flag. The nested zza listens for a query Task and acts only if its session still exists
 * and is not closed. It then stamps the metadata of each returned person and contact method with
 * the query and session id, and passes the status, the list and the callback info to its listener.
 * Results for a closed or collected session are dropped without calling the listener.
 */
package com.google.android.gms.people.datalayer;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.Clock;
import com.google.android.gms.internal.zzdqj;
import com.google.android.gms.internal.zzdqm;
import com.google.android.gms.people.DataLayerClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutocompleteSession {
   private static String TAG = "AutocompleteSession";
   private final DataLayerClient dataLayerClient;
   /**
    * Read through isSessionClosed by zza before any result is delivered.
    */
   private AtomicBoolean closed = new AtomicBoolean(false);
   private final String sessionName;
   private final List<zzdqj> zzh = new ArrayList<>();
   private final AutocompletionListener listener;
   private final zzdqm timer;
   private final Clock clock;
   private final AutocompleteOptions options;
   private final SessionContext sessionContext;
   private long zzk;
   private long zzj;

   private AutocompleteSession(DataLayerClient dataLayerClient, SessionContext sessionContext, AutocompleteOptions options, String sessionName, AutocompletionListener listener, zzdqm timer, Clock clock) {
      this.dataLayerClient = dataLayerClient;
      this.sessionContext = sessionContext;
      this.options = options;
      this.listener = listener;
      this.sessionName = sessionName;
      this.timer = timer;
      // Two timer readings are taken once, at construction, and kept in zzk and zzj.
      this.zzk = timer.zzb();
      this.zzj = timer.zza();
      this.clock = clock;
   }

   public boolean isSessionClosed() {
      return this.closed.get();
   }

   static final class zza implements OnCompleteListener<AutocompletionResult> {
      /**
       * Weak, so a pending Task does not keep the session alive; once the session is collected,
       * the result is ignored.
       */
      private WeakReference<AutocompleteSession> sessionRef;
      private AutocompletionListener listener;
      private String query;
      private long sessionId;

      zza(AutocompleteSession session, AutocompletionListener listener, String query, long sessionId) {
         this.sessionRef = new WeakReference<>(session);
         this.listener = listener;
         this.query = query;
         this.sessionId = sessionId;
      }

      @Override
      public final void onComplete(Task<AutocompletionResult> task) {
         AutocompleteSession session = this.sessionRef.get();
         if(session != null && !session.isSessionClosed()) {
            List<Autocompletion> autocompletions = Collections.emptyList();
            // Default callback info, holding the query and the last-callback flag, used when the
            // Task fails; a successful result replaces it with its own.
            DataLayerCallbackInfo.Builder builder = DataLayerCallbackInfo.zza();
            builder.setQuery(this.query);
            builder.setIsLastCallback(true);
            DataLayerCallbackInfo callbackInfo = builder.build();
            Status status;
            try {
               // getResult throws the ApiException when the Task failed with one; other failures
               // surface as a RuntimeException and land in the second catch.
               AutocompletionResult result = task.getResult(ApiException.class);
               if(task.isSuccessful()) {
                  // Stamp every returned metadata with this query and its session id.
                  for(Autocompletion autocompletion : result.getAutocompletions()) {
                     Person person = autocompletion.getPerson();
                     // A person or contact method may have null metadata; such entries are
                     // skipped, not stamped.
                     if(person.zza() != null) {
                        person.zza().zza(this.sessionId);
                        person.zza().zza(this.query);
                     }

                     for(ContactMethod contactMethod : person.getSortedContactMethodFields()) {
                        if(contactMethod.zza() != null) {
                           contactMethod.zza().zza(this.sessionId);
                           contactMethod.zza().zza(this.query);
                        }
                     }
                  }
               }

               // Stamping happens before these reads, so the list passed on already holds the
               // rewritten metadata.
               status = result.getStatus();
               autocompletions = result.getAutocompletions();
               callbackInfo = result.getDataLayerCallbackInfo();
            } catch (ApiException e) {
               // The list stays empty and callbackInfo keeps the default built above.
               status = new Status(e.getStatusCode());
            } catch (RuntimeException e) {
               Log.e(AutocompleteSession.TAG, "Task had exception: %s", e);
               // Unexpected failures are logged and reported with the fixed Status.zzc.
               status = Status.zzc;
            }

            // Results go to the session's listener.
            this.listener.onAutocompletionsAvailable(status, autocompletions, callbackInfo);
         }
      }
   }
}
