/*
 * Timer task that asks its owner for a job and runs that job on the owner's executor rather than
 * on the Timer thread.
 */
package in.ubee.obfuscated;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {
    final PeriodicWorker owner;

    PeriodicTask(final PeriodicWorker worker) {
        owner = worker;
    }

    @Override
    public void run() {
        try {
            Runnable job = owner.createTask();
            owner.execute(job);
        } catch (Throwable throwable) {
            Logger.logException(throwable);
        }
    }
}
