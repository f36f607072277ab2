/*
 * Renders SDf11 records as DF-11 export text through the hooks of AbstractExporterService. Each
 * record becomes one colon-separated line ending in CRLF. The header carries a random UUID in tag
 * 20 and either the record's inDocument or "NONREF" in tag 21. The footer is the sum of all record
 * quantities.
 */
package ru.tordenor.clearing.swt.exporter.services.exportimpl;

import com.hazelcast.aws.utility.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.swt.exporter.services.AbstractExporterService;
import ru.tordenor.clearing.swt.exporter.services.FileStorage;
import ru.tordenor.clearing.swt.exporter.util.ConvertionContext;
import ru.tordenor.clearing.swt.exporter.util.SWTHeaderData;
import ru.tordenor.platform.enumeration.SwtTable;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class DF11Exporter extends AbstractExporterService<SDf11> {

	public DF11Exporter(FileStorage fileStorage, KafkaSender kafkaSender, ImdgProvider imdgProvider) {
		// Binds this exporter to table SDF_11 and map name "Map_SDf11".
		super(fileStorage, kafkaSender, imdgProvider, SwtTable.SDF_11, "Map_SDf11", SDf11.class);
	}

	@Override
	protected String typeForFileName() {
		return "DF-11";
	}

	@Override
	protected String sectionForFileName (SwtExporterRequest req) {
		return null;
	}

	@Override
	protected String typeForHeader() {
		return "011";
	}

	@Override
	protected String getDocumentNameForJournal() {
		return "Ответ на Запрос на Зачисление или списание ценных бумаг";

	}

	@Override
	protected String convertRecord(SDf11 record, ConvertionContext context) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(record.getDepoCode()).append(':');
		stringBuilder.append(record.getQuantity()).append(':');
		stringBuilder.append(record.getSecurityCode()).append(':');
		stringBuilder.append(record.getClientName()).append(':');
		// The result is written as is, with no default code, so a null result prints as "null".
		stringBuilder.append(record.getResult()).append("\r\n");
		return stringBuilder.toString();
	}

	@Override
	protected SWTHeaderData getHeader(SDf11 record, int count) {
		SWTHeaderData swtHeaderData = new SWTHeaderData();
		swtHeaderData.setTo("CSO");
		swtHeaderData.setFrom("SPCE");
		swtHeaderData.setType(typeForHeader());
		swtHeaderData.setDateTime(LocalDateTime.now());
		// No tag 18A is set here, and count is not used.
		swtHeaderData.setValFor20Tag(UUID.randomUUID().toString());
		// Tag 21 falls back to "NONREF" when the record is null or when Spring's hasText rejects
		// its inDocument (null, empty or whitespace only).
		if (record != null && StringUtils.hasText(record.getInDocument())) {
			swtHeaderData.setValFor21Tag(record.getInDocument());
		} else {
			swtHeaderData.setValFor21Tag("NONREF");
		}
		return swtHeaderData;
	}


	/**
	 * Parses each quantity as a long and adds them, skipping those StringUtil.isNotEmpty rejects,
	 * so "3" and "7" give 10; a quantity such as "2.5" throws NumberFormatException.
	 */
	protected long countIssues(Collection<SDf11> records) {
		return records.stream()
				.map(r -> r.getQuantity())
				.filter(StringUtil::isNotEmpty)
				.mapToLong(quantity -> Long.parseLong(quantity))
				.sum();
	}


	@Override
	protected void writeFooter(PrintWriter out, Collection<SDf11> records, int counter) {
		// The footer is the bare sum, printed without a line break; counter is ignored.
		long checkSumCount = countIssues(records);
		out.print(checkSumCount);
	}

}
