package br.com.velvedor.ehookbluetooth;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import timber.log.Timber;

/**
 * Returns a DataSenderJob for any tag, not only "DataSenderJob".
 */
public class DataSenderJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        Timber.tag("DataSender").d("Create a job: " + tag);

        return new DataSenderJob();
    }
}
