/*
 * Maps a job tag to a new job instance, returning null for any tag other than UpdateJob.TAG.
 */
package fentevo.arpav.utils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class ArpavJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case UpdateJob.TAG:
                return new UpdateJob();
            // Returning null tells the job library that this creator has no job for the tag.
            default:
                return null;
        }
    }
}
