package br.com.velvedor.ehookbluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.velvedor.ehookbluetooth.util.EHookUtil;
import br.com.velvedor.ehookbluetooth.util.Errors;
import br.com.velvedor.ehookbluetooth.util.NtpTime;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;

import timber.log.Timber;

/**
 * onRunJob loops until the send interval exceeds 15 minutes, then returns RESCHEDULE. With shorter
 * intervals it never returns and sleeps between rounds.
 */
public class DataSenderJob extends Job {

    /**
     * Lets the static interval lookup reach preferences. It is null before the first run, which
     * makes getSendIntervalMillis fall back to 15 minutes.
     */
    private static DataSenderJob instance = null;
    /**
     * Held only in memory, so after a process restart the status is sent on the first round.
     */
    private static long lastStatusSyncMillis = 0;

    private Context context;
    private SharedPreferences preferences;

    static int scheduleJob() {
        Timber.tag("DataSenderJob").d("Scheduling periodic job with param: " + getSendIntervalMillis());

        // check if Job is already scheduled
        Set<JobRequest> jobSet = JobManager.instance().getAllJobRequestsForTag("DataSenderJob");
        // An existing request is reused so repeated calls never queue a second periodic job.
        if (!jobSet.isEmpty()) {
            JobRequest pendingRequest = jobSet.iterator().next();
            return pendingRequest.getJobId();
        }

        // 15 minutes (900000 ms) is the shortest period JobRequest accepts.
        long intervalMillis = Math.max(15 * 60 * 1000, getSendIntervalMillis());
        Timber.tag("DataSenderJob").d("schedule Job interval: " + intervalMillis);
        return new JobRequest.Builder("DataSenderJob")
                .setPeriodic(intervalMillis)
                .build()
                .schedule();
    }

    private void setInstance(DataSenderJob job) {
        instance = job;
    }

    private static DataSenderJob getInstance() {
        return instance;
    }

    private static long getSendIntervalMillis() {
        int sendInterval;
        try {
            sendInterval = EHookUtil.getInterval(getInstance().getContext(), getInstance().preferences.getInt("sendDataInterval", 3));
        } catch (NullPointerException ex) {
            Timber.tag("DataSenderJob").e(ex);
            // 900000 ms, the same floor scheduleJob uses.
            return 15 * 60 * 1000;
        }

        return sendInterval;
    }

    @Override
    protected void onCancel() {
        Timber.tag("DataSenderJob").d("onCancel was called. Rescheduling...");
        scheduleJob();
    }

    @Override
    public Result onRunJob(Params params) {

        context = getContext();
        // Replaces all trees so Timber output goes only to the file log; the Log.d below still
        // reaches logcat.
        Timber.uprootAll();
        Timber.plant(new FileLogTree(context));
        Timber.tag("DataSenderJob").d("Start DataSender");
        Log.d("DataSenderJob", "Start DataSender");
        setInstance(this);
        preferences = EHookUtil.getPreferences(context);
        FileLogTree.clearOldLogs();
        NtpTime.sync(context);
        while(true) {
            if (!EHookUtil.isNetworkConnected(context)) {
                continue;
            } else {
                int statusInterval = EHookUtil.getInterval(context, preferences.getInt("statusInterval", 1800));
                if (lastStatusSyncMillis + statusInterval < NtpTime.now()) {
                    if (ApiUtil.sendStatus(context)) {
                        lastStatusSyncMillis = NtpTime.now();
                    }
                }

                long lastReporterInfo = preferences.getLong("lastReporterInfo", 0);
                // 86400000 ms is 24 h.
                if (lastReporterInfo + 86400000 < NtpTime.now()) { // every 24H
                    ApiUtil.sendReporterInfo(context);
                }
            }

            // The database may not exist yet, so wait a second and restart the round.
            if (EHookLib.getDatabase() == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return Result.RESCHEDULE;
                }
                continue;
            }

            int failed = 0;
            int sent = 0;
            while(true) {
                Timber.tag("DataSenderJob").d("Sending datapoints...");
                DataSenderStats stats = new DataSenderStats();
                try {
                    sent = ApiUtil.sendDataPoints(context);
                    failed = 0;
                    Timber.tag("DataSenderJob").d(stats.toString());

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("pendingDatapoints", EHookLib.getDatabase().getDao().count());
                    editor.putLong("lastDatapointSync", NtpTime.now());
                    editor.commit();

                    Timber.tag("DataSenderJob").d("Datapoints sent");
                } catch (Errors.NoNetworkException | Errors.NoPermissionException ne) {
                    Timber.tag("DataSenderJob").d("Failed sending datapoints");
                    sent = 0;
                    failed++;
                } catch (Errors.NoLocationException nl) {
                    // No datapoints to send; leave the send loop.
                    break;
                }
                // Exactly 1000 sent sends again at once. Failures are retried until five in a row.
                if (1000 == sent) {
                    continue;
                }
                if (failed > 0 && failed < 5) {
                    continue;
                }
                break;
            }

            if (EHookUtil.isWifiConnected(context) && preferences.getBoolean("sendLogs", false)) {
                ApiUtil.sendLogs(context);
            }

            try {
                long intervalMillis = getSendIntervalMillis();
                // Longer intervals end this run and leave the next one to the periodic request.
                if (intervalMillis > 15 * 60 * 1000) {
                    // longer intervals are left to the periodic scheduling
                    Timber.tag("DataSenderJob").d("End of job");
                    return Result.RESCHEDULE;
                }

                Timber.tag("DataSenderJob").d("Sleeping for " + intervalMillis + " ms");
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                Timber.tag("DataSenderJob").d("Sleep interrupted");
                Thread.currentThread().interrupt();
                return Result.RESCHEDULE;
            }
        }
    }

    private static class DataSenderStats {
        public DataSenderStats() {}

        public int staleCount = 0;
        public int totalCount = 0;
        public int sendingCount = 0;
        public int pendingCount = 0;


        @Override
        public String toString() {
            return "{"
                    + "\"pending\": \"" + pendingCount + "\", "
                    + "\"sending\": \"" + sendingCount + "\", "
                    + "\"stale\": \"" + staleCount + "\", "
                    + "\"total\": \"" + totalCount + "\", "
                    + "\"last_sync\": \"" + NtpTime.now() + "\""
                    + "}";
        }
    }
}
