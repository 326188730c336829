/*
 * Runs one attempt of a task on the IdleExecutor pool. A RETRY result passes attempt + 1 back to
 * postAttempt, which returns to the main thread and stops once maxAttempts is exceeded.
 */
package com.ximalaya.ting.android.mm.idle;

class RetryRunnable implements Runnable {
    final IdleExecutor owner;
    final IdleTask task;
    final int attempt;
    final int maxAttempts;

    RetryRunnable(IdleExecutor owner, IdleTask task, int attempt, int maxAttempts) {
        this.owner = owner;
        this.task = task;
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void run() {
        if (task.getResult() == IdleTask.Result.RETRY) {
            owner.postAttempt(task, attempt + 1, maxAttempts);
        }
    }
}
