// Stand-in for the app's BaseJobIntentService (kept in the support package), handing on to the real 28.0.0 JobIntentService.
package android.support.v4.app;

public abstract class BaseJobIntentService extends JobIntentService {
}
