package app

import analytics.AnalyticsTracker
import android.app.Application
import browserservice.BrowserServiceImpl
import history.HistoryServiceImpl
import servicelocator.ServiceLocator
import downloadmanager.DownloadManagerImpl

/**
 * The app's start: sets the context holder, registers the services that the screens look up by
 * name and schedules the analytics job.
 */
class BrowserApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The holder is set before the registrations and the job, so code they run can already
        // read it.
        AppContext.set(this)
        ServiceLocator.register("browser-service", BrowserServiceImpl(this))
        ServiceLocator.register("history-service", HistoryServiceImpl(this))
        ServiceLocator.register("downloadmananger-service", DownloadManagerImpl(this))
        AnalyticsTracker.start(this)
    }
}
