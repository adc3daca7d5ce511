/*
 * Stand-in for Google Fit (com.google.android.gms.fitness), which no served package provides.
 * It keeps the readings in memory on the device (one store per application) instead of talking
 * to Google Play services; HistoryClient.insertData is its only way in, standing for the phone's
 * sensors and for manual entries.
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Fitness {

    /** The History API for GoogleApiClient.Builder.addApi; its client never connects anywhere. */
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API =
            new Api<>("Fitness.HISTORY_API", new ClientBuilder(), new Api.ClientKey<>());

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context.getApplicationContext());
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    private static final class ClientBuilder extends Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                       ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new LocalClient(context, looper, settings, callbacks, listener);
        }
    }

    private static final class LocalClient extends GmsClient<IInterface> {
        LocalClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks,
                    OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected IInterface createServiceInterface(android.os.IBinder binder) {
            return null;
        }

        @Override
        protected String getServiceDescriptor() {
            return "local.fitness.history";
        }

        @Override
        protected String getStartServiceAction() {
            return "local.fitness.history.START";
        }
    }
}
