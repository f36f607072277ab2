/*
 * Turns formed payment instructions into SDf03 or SDf12 records, stores each batch in the
 * in-memory grid under its own freshly generated group id, and asks downstream exporters over
 * Kafka to export that batch. sendSdfs is the only entry point: it first sorts every instruction
 * by its credit-leg account type and security, then persists and announces the SDf03 batch, then
 * the SDf12 batch. The returned collection names the tables for which a batch was produced.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf03Creator;
import ru.tordenor.clearing.service.Sdf12Creator;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class Sdf03And12Sender {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ImdgProvider imdgProvider;
    private final Imdg<Security> securityImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<SDf03> sDf03Imdg;
    private final Imdg<SDf12> sDf12Imdg;
    private final KafkaSender kafkaSender;
    private final Sdf03Creator sdf03Creator;
    private final Sdf12Creator sdf12Creator;

    public Sdf03And12Sender (ImdgProvider imdgProvider, KafkaSender kafkaSender, Sdf03Creator sdf03Creator,
                             Sdf12Creator sdf12Creator, RegistryManager rgsMng) {
        this.kafkaSender = kafkaSender;
        this.imdgProvider = imdgProvider;
        // Grid maps are resolved once here by map name and reused on every call to sendSdfs.
        securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        sDf03Imdg = imdgProvider.getImdg("Map_SDf03", SDf03.class);
        sDf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
        this.sdf03Creator = sdf03Creator;
        this.sdf12Creator = sdf12Creator;
    }


    /**
     * An empty instruction list yields no group ids, no grid inserts, no Kafka messages and an
     * empty result.
     */
    public Collection<SdfTable> sendSdfs(List<PaymentInstruction> formedPaymentInstructions, Long sessionId) {
        Collection<SdfTable> sentSdfs = new ArrayList<>();
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();

        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            // Both lookups use the credit leg of the instruction; the debit leg plays no part in
            // choosing the table.
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            // Corr, Clrn, Tran, Anlt and Info accounts give an SDf03 whatever the security is.
            // Only otherwise are Depo and Dtrn accounts with a non-CRNC security turned into
            // SDf12; every other combination, such as a Depo account holding a CRNC security, is
            // skipped and produces no record.
            if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Tran, AccountType.Anlt, AccountType.Info)
                    .contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                sDf03Created.add(sdf03Creator.create(paymentInstruction));
            } else if (!(InstrumentType.CRNC.equalsByKey(security.getInstrumentType()) )
                    && List.of(AccountType.Depo, AccountType.Dtrn).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                sDf12Created.add(sdf12Creator.createWithoutIntermediate(paymentInstruction));
            }
        }

        // A single id is shared by the whole SDf03 batch, and one is drawn from the generator only
        // when the batch is non-empty.
        Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }

        // The export request goes out after every record is inserted, so the exporter can find the
        // whole batch by its group id.
        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        Long sdf12GroupId = null;
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();

            // Every record in the batch gets the same transaction number from the creator, and the
            // quantity is the batch size; with three SDf12 records, each one carries quantity "3".
            Long maxTxNumber = sdf12Creator.maxTxNumber();
            for (SDf12 sDf12 : sDf12Created) {
                sDf12.setGenerationId(sdf12GroupId);
                sDf12.setTransactionNumber(maxTxNumber.toString());
                sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
                sDf12Imdg.insert(sDf12);
            }

            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            swtExporterRequest.setSessionId(sessionId);
            // The SWT exporter also receives the session id, which the DF-03 file export request
            // does not carry.
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }

        // Tables are added in a fixed order, SDF_03 before SDF_12, each only if its batch got a
        // group id.
        if (sdf03GroupId != null) {
            sentSdfs.add(SdfTable.SDF_03);
        }
        if (sdf12GroupId != null) {
            sentSdfs.add(SdfTable.SDF_12);
        }
        return sentSdfs;
    }
}
