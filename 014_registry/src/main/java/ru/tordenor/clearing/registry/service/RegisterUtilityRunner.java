/*
 * Runs every register report in one pass: eight loaders each fill their own list on a single
 * background thread, then six builders write reports from those lists into outFolder. The lists
 * are local to each process() call, so nothing is carried over between runs. Loading must finish
 * before building starts; the caller thread waits for the pool, checks each loader's outcome, and
 * only then calls the builders one after another. The three execution lists are merged into one
 * set before the last builder runs.
 */
package ru.tordenor.clearing.registry.service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.registry.reports.bean.ExecutionCommon;
import ru.tordenor.clearing.registry.reports.bean.ExecutionCurrency;
import ru.tordenor.clearing.registry.reports.bean.ExecutionDeposit;
import ru.tordenor.clearing.registry.reports.bean.ExecutionFond;
import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.bean.Registry;
import ru.tordenor.clearing.registry.reports.bean.RegistryHistory;
import ru.tordenor.clearing.registry.reports.builders.DepoBalanceRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.DepoPaymentInstructionBuilder;
import ru.tordenor.clearing.registry.reports.builders.ExecutionRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.LiabilitiesRegistryReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.MoneyBalanceRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.MoneyPaymentInstructionRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.loaders.DepoBalanceLoader;
import ru.tordenor.clearing.registry.reports.loaders.DepoInstructionLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionCurrencyLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionDepositLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionFondLoader;
import ru.tordenor.clearing.registry.reports.loaders.MoneyBalanceLoader;
import ru.tordenor.clearing.registry.reports.loaders.MoneyInstructionLoader;
import ru.tordenor.clearing.registry.reports.loaders.RegistryLoader;

@Service
public class RegisterUtilityRunner {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Each loader is called once per process() call, and its loadObjects() result is appended to
     * one local list there.
     */
    private final DepoInstructionLoader depoInstructionLoader;
    private final DepoBalanceLoader depoBalanceLoader;

    private final MoneyInstructionLoader moneyInstructionLoader;
    private final MoneyBalanceLoader moneyBalanceLoader;

    private final ExecutionDepositLoader executionDepositLoader;
    private final ExecutionFondLoader executionFondLoader;
    private final ExecutionCurrencyLoader executionCurrencyLoader;

    private final RegistryLoader registryLoader;

    /**
     * Each builder receives the list filled by the matching loader, or the merged execution set,
     * together with outFolder.
     */
    private final DepoPaymentInstructionBuilder depoPaymentInstructionBuilder;

    private final DepoBalanceRegisterReportBuilder depoBalanceRegisterReportBuilder;

    private final MoneyPaymentInstructionRegisterReportBuilder moneyPaymentInstructionRegisterReportBuilder;

    private final MoneyBalanceRegisterReportBuilder moneyBalanceRegisterReportBuilder;

    private final ExecutionRegisterReportBuilder executionRegisterReportBuilder;
    private final LiabilitiesRegistryReportBuilder liabilitiesRegistryReportBuilder;

    /**
     * Target folder passed unchanged to every builder.
     */
    private final File outFolder;

    public RegisterUtilityRunner(DepoInstructionLoader depoInstructionLoader, DepoBalanceLoader depoBalanceLoader,
                                 MoneyInstructionLoader moneyInstructionLoader, MoneyBalanceLoader moneyBalanceLoader,
                                 ExecutionDepositLoader executionDepositLoader, ExecutionFondLoader executionFondLoader,
                                 ExecutionCurrencyLoader executionCurrencyLoader, RegistryLoader registryLoader,
                                 DepoPaymentInstructionBuilder depoPaymentInstructionBuilder, DepoBalanceRegisterReportBuilder depoBalanceRegisterReportBuilder,
                                 MoneyPaymentInstructionRegisterReportBuilder moneyPaymentInstructionRegisterReportBuilder,
                                 MoneyBalanceRegisterReportBuilder moneyBalanceRegisterReportBuilder,
                                 ExecutionRegisterReportBuilder executionRegisterReportBuilder,
                                 LiabilitiesRegistryReportBuilder liabilitiesRegistryReportBuilder, File outFolder) {
        this.depoInstructionLoader = depoInstructionLoader;
        this.depoBalanceLoader = depoBalanceLoader;
        this.moneyInstructionLoader = moneyInstructionLoader;
        this.moneyBalanceLoader = moneyBalanceLoader;
        this.executionDepositLoader = executionDepositLoader;
        this.executionFondLoader = executionFondLoader;
        this.executionCurrencyLoader = executionCurrencyLoader;
        this.registryLoader = registryLoader;
        this.depoPaymentInstructionBuilder = depoPaymentInstructionBuilder;
        this.depoBalanceRegisterReportBuilder = depoBalanceRegisterReportBuilder;
        this.moneyPaymentInstructionRegisterReportBuilder = moneyPaymentInstructionRegisterReportBuilder;
        this.moneyBalanceRegisterReportBuilder = moneyBalanceRegisterReportBuilder;
        this.executionRegisterReportBuilder = executionRegisterReportBuilder;
        this.liabilitiesRegistryReportBuilder = liabilitiesRegistryReportBuilder;

        this.outFolder = outFolder;

        // outFolder must be non-null, since getAbsolutePath() is called on it right here at
        // construction.
        log.info("Папка outFolder: {}", outFolder.getAbsolutePath());
    }

    /**
     * A loader failure or a timeout stops the run before any report is built. A builder that throws
     * stops the builders after it.
     */
    public void process() throws InterruptedException {
        // Plain ArrayLists are enough because a single worker fills them one task at a time, and
        // this thread reads them only after awaitTermination has returned true.
        final List<ExecutionDeposit> executionDeposits = new ArrayList<>();
        final List<ExecutionFond> executionFonds = new ArrayList<>();
        final List<ExecutionCurrency> executionCurrencys = new ArrayList<>();

        final List<PaymentInstruction> moneyPaymentInstruction = new ArrayList<>();
        final List<PaymentInstruction> depoPaymentInstruction = new ArrayList<>();

        final List<RegistryHistory> moneyBalances = new ArrayList<>();
        final List<RegistryHistory> depoBalances = new ArrayList<>();
        final List<Registry> registrys = new ArrayList<>();
        // Futures are kept in submission order, so the check loop below reports failures in the
        // same order the loaders were queued.
        final List<Future<?>> catchExceptions = new ArrayList<>();

        // With one thread the loaders run one after another in submission order. A loader that
        // throws does not cancel the tasks queued after it, so the remaining loaders still run.
        ExecutorService executorService = Executors.newFixedThreadPool(1);

        try {
            // Движение денежных средств по сделкам
            catchExceptions.add(executorService.submit(() -> executionDeposits.addAll(executionDepositLoader.loadObjects())));
            catchExceptions.add(executorService.submit(() -> executionFonds.addAll(executionFondLoader.loadObjects())));
            catchExceptions.add(executorService.submit(() -> executionCurrencys.addAll(executionCurrencyLoader.loadObjects())));

            // Платежные поручения по ценным бумагам и денежным средствам
            catchExceptions.add(executorService.submit(() -> depoPaymentInstruction.addAll(depoInstructionLoader.loadObjects())));
            catchExceptions.add(executorService.submit(() -> moneyPaymentInstruction.addAll(moneyInstructionLoader.loadObjects())));
            // Остатки денежных средств
            catchExceptions.add(executorService.submit(() -> moneyBalances.addAll(moneyBalanceLoader.loadObjects())));
            // Остатки по счетам депо
            catchExceptions.add(executorService.submit(() -> depoBalances.addAll(depoBalanceLoader.loadObjects())));
            // Состояние регистра
            catchExceptions.add(executorService.submit(() -> registrys.addAll(registryLoader.loadObjects())));
        } finally {
            // shutdown() lets already queued loaders run to the end but accepts no new tasks;
            // without it awaitTermination would not return until the two-hour timeout.
            executorService.shutdown();
        }

        // Waits for all loaders together, up to two hours. On timeout the loaders are interrupted
        // and no report is built.
        boolean finished = executorService.awaitTermination(2, TimeUnit.HOURS);
        if (!finished) {
            log.error("ExecutionService не успел завершиться корректно!");
            executorService.shutdownNow();
            throw new IllegalStateException("Loaders did not finish in time");
        }

        // A task that is done does not block in get(). get() only surfaces a loader's exception as
        // ExecutionException. The exception is logged and rethrown, so no report is built from that
        // loader's list, which stays as it was, usually empty.
        for (Future<?> task : catchExceptions) {
            if (task.isDone()) {
                try {
                    task.get();
                } catch (ExecutionException ex) {
                    log.error("At loader thread: ", ex.getCause());
                    // Only the first failing future in submission order is reported; failures of
                    // later loaders are not examined.
                    throw new IllegalStateException("A loader failed", ex.getCause());
                }
            } else log.warn("One of task has not finished.");
        }

        // Платежные поручения по ценным бумагам
        depoPaymentInstructionBuilder.buildReport(depoPaymentInstruction, outFolder);

        // Builders run sequentially on the caller thread; a list whose loader returned nothing is
        // still passed, as an empty list.
        depoBalanceRegisterReportBuilder.buildReport(depoBalances, outFolder);

        moneyPaymentInstructionRegisterReportBuilder.buildReport(moneyPaymentInstruction, outFolder);

        moneyBalanceRegisterReportBuilder.buildReport(moneyBalances, outFolder);

        liabilitiesRegistryReportBuilder.buildReport(registrys, outFolder);

        // A HashSet merges deposit, fond and currency executions, so entries equal under
        // ExecutionCommon's equals/hashCode are kept only once, and the lists' order is not kept.
        Set<ExecutionCommon> executionCommons = new HashSet<>();
        executionCommons.addAll(executionDeposits);
        executionCommons.addAll(executionFonds);
        executionCommons.addAll(executionCurrencys);

        executionRegisterReportBuilder.buildReport(executionCommons, outFolder);

        // Reached only when every builder has returned without throwing.
        log.info("Все отчёты завершены.");
    }
}
