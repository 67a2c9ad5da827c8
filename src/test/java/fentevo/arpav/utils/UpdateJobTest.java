/*
 * Tests that starting MainActivity schedules UpdateJob every 6 hours under its tag, and that
 * ArpavJobCreator builds the job only for that tag. A run fetches the forecast feed and stores it
 * in the preferences under MainActivity.PREVISIONI.
 */
package fentevo.arpav.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fentevo.arpav.ArpavTestCase;
import fentevo.arpav.MainActivity;

public class UpdateJobTest extends ArpavTestCase {
    private static final String FEED = "/previsioni/it/xml/bollettino_utenti.xml";

    @Test
    public void isScheduledUnderItsTagOnceMainActivityStarts() throws Exception {
        // No request exists before startMain, so the one found afterwards comes from starting
        // MainActivity.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(UpdateJob.TAG).isEmpty());
        startMain();
        // The literal tag pins UpdateJob.TAG to the value "update_job_tag".
        Set<JobRequest> scheduled = JobManager.instance().getAllJobRequestsForTag("update_job_tag");
        assertEquals(1, scheduled.size());
        assertEquals(TimeUnit.HOURS.toMillis(6), scheduled.iterator().next().getIntervalMs());
        assertTrue(new ArpavJobCreator().create("update_job_tag") instanceof UpdateJob);
        assertNull(new ArpavJobCreator().create("other_tag"));
    }

    @Test
    public void aRunRefreshesTheForecastCacheAndFailsWhenNoDataCame() throws Exception {
        UpdateJob job = (UpdateJob) new ArpavJobCreator().create(UpdateJob.TAG);
        server.failing.add(FEED);
        // onRunJob is called directly with null params. A failing feed yields FAILURE.
        assertEquals(Job.Result.FAILURE, job.onRunJob(null));

        server.failing.clear();
        assertEquals(Job.Result.SUCCESS, job.onRunJob(null));
        // Each run fetches the feed once, the failed run included, which makes two requests.
        assertEquals(2, server.requests.stream().filter(FEED::equals).count());
        assertTrue(MainActivity.getPrefs().getString(MainActivity.PREVISIONI, "").contains("sereno al mattino, poco nuvoloso"));
    }
}
