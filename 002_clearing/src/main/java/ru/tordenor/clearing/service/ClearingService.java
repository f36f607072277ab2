/*
 * Queues clearing jobs on one single-thread executor, so sdf creation, payment updates,
 * verification, clearing and trade processing run one at a time in the order they were submitted.
 * Each job catches and logs any Throwable, so a failure does not stop later jobs from running.
 * continueClearing is not queued: it runs on the caller's thread and hands a balance reply id to
 * the Clearing run, which may be blocking the executor thread while it waits.
 */
package ru.tordenor.clearing.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.service.execution.ExecutionCurrencyComponent;
import ru.tordenor.clearing.service.execution.ExecutionDepositComponent;
import ru.tordenor.clearing.service.execution.ExecutionFondComponent;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/**
 * Implements DisposableBean so that the executor is shut down when the Spring context closes.
 */
@Service
@EnableScheduling
public class ClearingService implements DisposableBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * One worker thread takes tasks from an unbounded queue. While a clearing run waits for
     * balance replies, every later task waits as well.
     */
    private final ExecutorService executor;
    private final SdfCreatorBySTLDPayment sdfCreator;
    private final PaymentUpdateBySdf04 paymentUpdater;
    private final VerificationResultComponent verificationResultComponent;
    private final Clearing clearing;
    private final ExecutionDepositComponent executionDepositComponent;
    private final ExecutionFondComponent executionFondComponent;
    private final ExecutionCurrencyComponent executionCurrencyComponent;

    @Autowired
    public ClearingService(SdfCreatorBySTLDPayment sdfCreator,
                           PaymentUpdateBySdf04 paymentUpdater,
                           VerificationResultComponent verificationResultComponent,
                           Clearing clearing,
                           ExecutionDepositComponent executionDepositComponent,
                           ExecutionFondComponent executionFondComponent,
                           ExecutionCurrencyComponent executionCurrencyComponent) {
        this.sdfCreator = sdfCreator;
        this.paymentUpdater = paymentUpdater;
        this.verificationResultComponent = verificationResultComponent;
        this.executionDepositComponent = executionDepositComponent;
        this.clearing = clearing;
        this.executionFondComponent = executionFondComponent;
        this.executionCurrencyComponent = executionCurrencyComponent;
        executor = Executors.newSingleThreadExecutor();
    }

    public void sdfCreate() {
        log.info("creating sdf03/11 from STLD payments task added to queue");
        executor.execute(() -> {
            try {
                sdfCreator.createSdfFromPaymentInstructionSTLD();
            } catch (Throwable e) {
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        });
    }

    /**
     * The group id is captured by the task and used when the task runs, not at the time of this
     * call.
     */
    public void paymentUpdateBySdf04(java.lang.Long sdf04GroupId) {
        log.info("updating payment.transactionStatus by sdf04 task added to queue");
        executor.execute(() -> {
            try {
                paymentUpdater.updatePayments(sdf04GroupId);
            } catch (Throwable e) {
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        });
    }

    public void executeVerification() {
        log.info("execute verification");
        executor.execute(() -> {
            try {
                verificationResultComponent.executeRevision();
            } catch (Throwable e) {
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        });
    }

    @Override
    public void destroy() throws Exception {
        log.debug("Shutdown {}", getClass().getSimpleName());
        // shutdown lets tasks already queued finish but accepts no new ones. It does not wait for
        // them and does not interrupt a clearing run that is blocked waiting for a reply.
        executor.shutdown();
    }

    /**
     * Returns at once; the run happens on the executor thread.
     */
    public void executeClearing() {
        log.info("start clearing");
        executor.execute(() -> {
            try {
                clearing.startClearing();
            } catch (Throwable e) {
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        });
    }

    /**
     * Has to run on a thread other than the executor's, because the clearing run blocks that
     * thread. Locking the Clearing object matches its synchronized block. A reply with a different
     * id only makes the waiter go back to waiting.
     */
    public void continueClearing(final BaseRequest<CommonIdRequest> event) {
        synchronized (clearing) {
            CommonIdRequest requestPayload = event.getRequestPayload();
            log.debug("continueClearing for id={}", requestPayload.getId());
            clearing.setLastAccBalanceResponseId(requestPayload.getId());
            clearing.notifyAll();
        }
    }

    /**
     * All three components run in order within one task, so if an earlier one throws, the later
     * ones are skipped until the next call.
     */
    public void executeSTrade() {
        executor.execute(() -> {
            try {
                executionDepositComponent.processNewTS();
                executionFondComponent.processNewTS();
                executionCurrencyComponent.processNewTS();
            } catch (Throwable e) {
                log.error("{}", ExceptionUtils.getStackTrace(e));
            }
        });
    }
}
