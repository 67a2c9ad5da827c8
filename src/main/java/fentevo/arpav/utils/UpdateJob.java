package fentevo.arpav.utils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import fentevo.arpav.MainActivity;
import fentevo.arpav.network.RestPrevisioni;

/**
 * Periodic background refresh of the forecast cache; ArpavJobCreator creates it from its tag.
 */
public class UpdateJob extends Job {
    public static final String TAG = "update_job_tag";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return MainActivity.getObject(MainActivity.PREVISIONI, RestPrevisioni.Previsioni.class, 86400, true, null) != null
                ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Every 6 hours with a network; a new request replaces the one already scheduled.
     */
    public static void scheduleJob() {
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
