/*
 * Receives Firebase Cloud Messaging pushes, turns data-only messages into local notifications, and
 * forwards token refreshes to the server. onMessageReceived reads the value stored under
 * last_token in the "global" preferences, then branches on the tipo_alerta data field. Type 2
 * opens InformativoVisualizarActivity with the alert's title and HTML text, shows a notification
 * and speaks texto_falar through TtsHelper. Type 1 opens LoginActivity flagged as informativo and
 * plays a sound. When the NotificationHelper calls OnSuccess, a status request is posted for the
 * notificacao_id. onNewToken sends the stored value together with the new FCM token, but only when
 * a value was stored.
 */
package com.portal.ability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rendanix.util.IntUtil;
import com.portal.ability.requests.RequestLoginFcmTokenUpdate;
import com.portal.ability.requests.RequestWfmOperacionalStatusNotificacao;
import com.portal.ability.utils.NotificationHelper;
import com.portal.ability.utils.TtsHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // The stored value is read again on every message and is passed unchanged (null if it was
        // never saved) to the status request and to the alert intent.
        SharedPreferences settingsA = getSharedPreferences("global", Context.MODE_PRIVATE);
        final String token = settingsA.getString("last_token", null);


        // Only data-only messages are handled; a message that carries a notification payload falls
        // through with nothing done.
        if(remoteMessage.getNotification()==null) {
            // ************** Notificação simples ***************
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext()) {
                @Override
                public void OnSuccess() {
                    super.OnSuccess();
                    // ************** Marcar notificação como exibida ***************
                    new RequestWfmOperacionalStatusNotificacao(MyFirebaseMessagingService.this.getApplicationContext(), token, IntUtil.parse(remoteMessage.getData().get("notificacao_id")), true) {
                        @Override
                        public void RequestWfmOperacionalStatusNotificacaoTimeOut() {
                            super.RequestWfmOperacionalStatusNotificacaoTimeOut();
                        }
                    };
                }
            };

            // tipo_alerta is parsed separately in each branch; any value other than 1 or 2 shows
            // nothing, even though the helper has already been built.
            if(IntUtil.parse(remoteMessage.getData().get("tipo_alerta"))==2) {

                // ************** Notificação Alerta WFM ***************

                Intent notifyIntent = new Intent(this, InformativoVisualizarActivity.class);
                // The extras carry the alert's title, its HTML body, the fixed label "WFM" under
                // "data", the notification ID and the stored token.
                notifyIntent.putExtra("wfm_alertas", true);
                notifyIntent.putExtra("titulo", remoteMessage.getData().get("titulo"));
                notifyIntent.putExtra("data", "WFM");
                notifyIntent.putExtra("TextoHtml", remoteMessage.getData().get("texto"));
                notifyIntent.putExtra("idNotificacao", IntUtil.parse(remoteMessage.getData().get("notificacao_id")));
                notifyIntent.putExtra("token", token);

                // FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from a
                // service context, which has no task of its own.
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // PendingIntent matching ignores extras, so notificacao_id is the request code:
                // each alert keeps its own extras. FLAG_ONE_SHOT lets the intent fire only once.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, IntUtil.parse(remoteMessage.getData().get("notificacao_id")), notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // The same notificacao_id is given to Show that was used as the PendingIntent
                // request code.
                notificationHelper.Show("Alerta WFM", remoteMessage.getData().get("titulo"), R.mipmap.alerta, IntUtil.parse(remoteMessage.getData().get("notificacao_id")), notifyPendingIntent);

                // The text is spoken only from the initialisation callback, because a
                // text-to-speech engine cannot speak until it has started; R.raw.wfm is passed
                // along with the text.
                final TtsHelper tts = new TtsHelper(this.getApplicationContext()) {
                    @Override
                    public void onInitNotificationHelper(int status) {
                        super.onInitNotificationHelper(status);
                        SpeakText(remoteMessage.getData().get("texto_falar"), R.raw.wfm);
                    }

                    @Override
                    public void OnSpeakingSuccess() {
                        super.OnSpeakingSuccess();
                    }
                };

            } else if(IntUtil.parse(remoteMessage.getData().get("tipo_alerta"))==1) {

                // ************** Notificação Alerta Informativo Ability ***************

                Intent notifyIntent = new Intent(this, LoginActivity.class);
                notifyIntent.putExtra("isInformativo", true);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This uses the same request-code scheme as the WFM branch, with notificacao_id as
                // the request code, so each informativo alert gets its own PendingIntent.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, IntUtil.parse(remoteMessage.getData().get("notificacao_id")), notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                MediaPlayer mplayer = MediaPlayer.create(getApplicationContext() , R.raw.ability);
                mplayer.setVolume(100, 100);
                // The player releases itself once playback completes, because nothing else keeps a
                // reference to it.
                mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mplayer.start();

                notificationHelper.Show("Informativo Ability", remoteMessage.getData().get("titulo"), R.mipmap.ic_launcher, IntUtil.parse(remoteMessage.getData().get("notificacao_id")), notifyPendingIntent);
            }

        }

    }

    /**
     * Runs whenever FCM issues a new registration token.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences settingsA = getSharedPreferences("global", Context.MODE_PRIVATE);
        String tokenA = settingsA.getString("last_token", null);

        // Without a stored last_token value no update request is sent, and the new token is not
        // saved here.
        if(tokenA!=null) {
            new RequestLoginFcmTokenUpdate(getApplicationContext(), tokenA, token) {
                @Override
                public void RequestLoginFcmTokenUpdateProgress(int isProgress, int isTimeout) {
                    super.RequestLoginFcmTokenUpdateProgress(isProgress, isTimeout);
                }
            };
        }

        super.onNewToken(token);
    }
}
