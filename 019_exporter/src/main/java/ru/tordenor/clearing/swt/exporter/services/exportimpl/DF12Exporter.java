/*
 * Renders SDf12 records as blocks of tagged lines, one block per record, under a header whose tag
 * 20 is the record's outDocument. sectionForFileName accepts only FOND and MULT sessions and picks
 * "fund" or "bond" from the session type. getHeader and convertRecord share the lastHeader20
 * field. The header stores the outDocument it used, and each converted record is checked against
 * it; on a mismatch a warning is logged and the record's value is adopted.
 */
package ru.tordenor.clearing.swt.exporter.services.exportimpl;

import com.hazelcast.aws.utility.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Objects;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.swt.exporter.services.AbstractExporterService;
import ru.tordenor.clearing.swt.exporter.services.FileStorage;
import ru.tordenor.clearing.swt.exporter.util.ConvertionContext;
import ru.tordenor.clearing.swt.exporter.util.SWTHeaderData;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.SwtTable;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Exports SDf12 records as DF-12 files with header type 580, addressed to RDS from TORDENOR.
 */
@Service
public class DF12Exporter extends AbstractExporterService<SDf12>  {

	public DF12Exporter(FileStorage fileStorage, KafkaSender kafkaSender, ImdgProvider imdgProvider) {
		super(fileStorage, kafkaSender, imdgProvider, SwtTable.SDF_12, "Map_SDf12", SDf12.class);
	}

	@Override
	protected String typeForFileName() {
		return "DF-12";
	}

	@Override
	protected String sectionForFileName (SwtExporterRequest req) {
		// session(req) comes from the base class; any section other than FOND or MULT stops the
		// export with IllegalStateException.
		Session session = session(req);
		if (!IEnumKey.contains(session.getSection(),
							   Section.FOND, Section.MULT)) {
			throw new IllegalStateException("%s is only processed for FOND/MULT section".formatted(typeForFileName()));
		}
		// Session types TRDT and UNIT give "fund", and every other type gives "bond".
		if (!SessionType.TRDT.equalsByKey(session.getSessionType()) &&
					!SessionType.UNIT.equalsByKey(session.getSessionType())) {
			return "bond";
		} else {
			return "fund";
		}
	}

	@Override
	protected String typeForHeader() {
		return "580";
	}

	@Override
	protected String getDocumentNameForJournal() {
		return "Распоряжение на проведение операций по итогам клиринга (Фондовая секция / ОФЗ, ОБР)";
	}

	/**
	 * Instance state kept between calls. getHeader sets it and convertRecord updates it, so its
	 * value depends on the order in which these methods are called on this bean.
	 */
	String lastHeader20 = null;

	@Override
	protected String convertRecord(SDf12 record, ConvertionContext context) {
		StringBuilder stringBuilder = new StringBuilder();

		// Objects.equals treats two nulls as equal, so a null outDocument after a null header
		// value logs nothing.
		if (!Objects.equals(lastHeader20, record.getOutDocument())) {
			log.warn("SWT generationId={} last header :20: was \"{}\" but next record OutDocument=\"{}\"",
					 record.getGenerationId(), lastHeader20, record.getOutDocument());
			// Adopting the new value means that a run of records sharing one new outDocument logs
			// only once.
			lastHeader20 = record.getOutDocument();
		}

		stringBuilder.append(":23:").append(record.getDirection()).append("\r\n");

		// Keeps only the integer part and appends a comma, so "150.00" gives "150," and "7" gives
		// "7,"; a null quantity leaves just ":35A:SHS".
		String quantity = (record.getQuantity() == null ? "" : record.getQuantity().split("\\.")[0] + ",");
		stringBuilder.append(":35A:SHS").append(quantity).append("\r\n");
		stringBuilder.append(":35B:ISIN ").append(record.getSecurityCode()).append("\r\n");
		stringBuilder.append(":82D:").append(record.getDepoCodeSender()).append("\r\n");
		stringBuilder.append(":87C:").append(record.getDepoCodeAdressee()).append("\r\n");
		// The record's position and the total record count follow the tags as two bare lines.
		stringBuilder.append(context.getCountOfRecord()).append("\r\n");
		stringBuilder.append(context.getTotalCountOfRecords()).append("\r\n");

		return stringBuilder.toString();
	}

	@Override
	protected SWTHeaderData getHeader(SDf12 record, int count) {
		SWTHeaderData swtHeaderData = new SWTHeaderData();
		swtHeaderData.setTo("RDS");
		swtHeaderData.setFrom("TORDENOR");
		swtHeaderData.setType(typeForHeader());
		swtHeaderData.setDateTime(LocalDateTime.now());
		if (record != null) {
			// A null record leaves both tag 20 and lastHeader20 unchanged.
			swtHeaderData.setValFor20Tag(record.getOutDocument());
			// Kept as the reference that following records are compared against.
			lastHeader20 = record.getOutDocument();
		}
		return swtHeaderData;
	}

	/**
	 * Parses quantities as doubles and truncates the sum toward zero, so "1.5" and "2.7" give 4;
	 * values StringUtil.isNotEmpty rejects are skipped.
	 */
	protected long countIssues(Collection<SDf12> records) {
		return Double.valueOf(records.stream()
				.map(SDf12::getQuantity)
				.filter(StringUtil::isNotEmpty)
				.mapToDouble(Double::parseDouble)
				.sum()).longValue();
	}

	/**
	 * DF-12 output has no footer; records and counter are ignored.
	 */
	@Override
	protected void writeFooter(PrintWriter out, Collection<SDf12> records, int counter) {
	}
}
