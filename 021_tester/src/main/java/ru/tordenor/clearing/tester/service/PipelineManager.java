/*
 * Runs a pipeline's stages one after another on the calling thread, passing each the same
 * PipelineContext. pause() and resume() can be called from other threads. They share a lock, a
 * condition and the paused flag. A pause only takes effect between stages, because the flag is
 * checked before each stage starts and never while one is running. An exception from a stage ends
 * the run and is passed to the caller.
 */
package ru.tordenor.clearing.tester.service;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.models.Pipeline;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.StageWithDelay;

@Service("pipelineManager")
public class PipelineManager {
    private final Lock lock = new ReentrantLock();
    private final Condition resumeCondition = lock.newCondition();
    /**
     * Written and read under the lock; volatile also keeps the value visible to threads outside
     * it.
     */
    private volatile boolean paused = false;

    private static final Logger log = LoggerFactory.getLogger(PipelineManager.class);

    public void run(Pipeline pipeline) throws InterruptedException, IOException {
        List<Stage> stages = pipeline.getStages();
        PipelineContext pipelineContext = pipeline.getPipelineContext();
        int n = 1;
        for (Stage stage : stages) {
            log.trace("Stage {} {}", n++, stage.toString());
            // Blocks until resume() clears the flag; the while loop re-checks after each wake-up,
            // so spurious wake-ups cannot let a stage start while paused.
            waitIfPaused();
            stage.run(pipelineContext);
            if (stage instanceof StageWithDelay stageWithDelay) {
                log.debug("Sleep {} seconds before next step...", stageWithDelay.getSecondsDelay());
                // The delay is counted in whole seconds after the stage ends, and it is not
                // interrupted by pause(). An interrupt here throws InterruptedException out of
                // run.
                TimeUnit.SECONDS.sleep(stageWithDelay.getSecondsDelay());
            }
        }
    }

    private void waitIfPaused() throws InterruptedException {
        lock.lock();
        try {
            while (paused) {
                log.debug("Pipeline is paused. Waiting...");
                resumeCondition.await();
            }
        } finally {
            lock.unlock();
        }
    }

    public void pause() {
        lock.lock();
        try {
            paused = true;
            log.info("Pipeline execution paused.");
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        lock.lock();
        try {
            paused = false;
            resumeCondition.signalAll();
            log.info("Pipeline execution resumed.");
        } finally {
            lock.unlock();
        }
    }
}
