/*
 * Turns SDf09 records into DF-09 export text by filling in the hooks of AbstractExporterService.
 * selectItems wraps the base selection and reorders it by security code. getHeader puts the record
 * count in tag 18A, a fresh UUID in tag 20 and the record's inDocument in tag 21. convertRecord
 * writes one colon-separated line per record, and writeFooter closes the file with the sum of all
 * quantities.
 */
package ru.tordenor.clearing.swt.exporter.services.exportimpl;

import com.hazelcast.aws.utility.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.logstash.logback.util.StringUtils;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf09;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.swt.exporter.services.AbstractExporterService;
import ru.tordenor.clearing.swt.exporter.services.FileStorage;
import ru.tordenor.clearing.swt.exporter.util.ConvertionContext;
import ru.tordenor.clearing.swt.exporter.util.SWTHeaderData;
import ru.tordenor.platform.enumeration.SwtTable;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class DF09Exporter extends AbstractExporterService<SDf09> {


	public DF09Exporter(FileStorage fileStorage, KafkaSender kafkaSender, ImdgProvider imdgProvider) {
		// Binds this exporter to table SDF_09 and map name "Map_SDf09"; the three collaborators go
		// straight to the base class.
		super(fileStorage, kafkaSender, imdgProvider, SwtTable.SDF_09, "Map_SDf09", SDf09.class);
	}

	@Override
	protected String typeForFileName() {
		return "DF-09";
	}

	@Override
	protected String sectionForFileName (SwtExporterRequest req) {
		// DF-09 file names carry no section part, whatever the request holds.
		return null;
	}

	@Override
	protected String typeForHeader() {
		return "009";
	}

	@Override
	protected SWTHeaderData getHeader(SDf09 record, int count) {
		SWTHeaderData swtHeaderData = new SWTHeaderData();
		swtHeaderData.setTo("CSO");
		swtHeaderData.setFrom("SPCE");
		swtHeaderData.setType(typeForHeader());
		swtHeaderData.setDateTime(LocalDateTime.now());
		// count is written as decimal text, so 12 gives "12".
		swtHeaderData.setValFor18ATag(String.valueOf(count));
		// A new random UUID on every call, so two headers built from the same data still get
		// different tag 20 values.
		swtHeaderData.setValFor20Tag(UUID.randomUUID().toString());
		// A null record leaves tag 21 unset instead of failing.
		if (record != null) {
			swtHeaderData.setValFor21Tag(record.getInDocument());
		}
		return swtHeaderData;
	}

	@Override
	protected Collection<SDf09> selectItems(Long groupId) {
		// Copied into a new ArrayList so that sorting leaves the base class's collection
		// unchanged.
		List<SDf09> orderedList = new ArrayList<>(super.selectItems(groupId));
		// Ascending by security code with null codes last, so [null, "B", "A"] becomes ["A", "B",
		// null]; two nulls compare equal and List.sort is stable, so they keep their order.
		orderedList.sort((a,b) -> {
			if (a.getSecurityCode() == null && b.getSecurityCode() == null) {
				return 0;
			}
			if (a.getSecurityCode() != null) {
				return b.getSecurityCode() == null ? -1 : a.getSecurityCode().compareTo(b.getSecurityCode());
			}
			return 1;
		});
		return orderedList;
	}

	@Override
	protected String getDocumentNameForJournal() {
		return "Уведомление об исполнении операции загрузки ценных бумаг или уведомление об ошибке";
	}

	@Override
	protected String convertRecord(SDf09 record, ConvertionContext context) {
		StringBuilder stringBuilder = new StringBuilder();
		// Fields are joined by ':' in the order depo code, quantity, security code, client name,
		// result; a null field prints as "null".
		stringBuilder.append(record.getDepoCode()).append(':');
		stringBuilder.append(record.getQuantity()).append(':');
		stringBuilder.append(record.getSecurityCode()).append(':');
		stringBuilder.append(record.getClientName()).append(':');
		// A null or empty result is written as "001"; any other value is copied as is.
		if (StringUtils.isEmpty(record.getResult())) {
			stringBuilder.append("001");
		} else {
			stringBuilder.append(record.getResult());
		}
		stringBuilder.append("\r\n");
		return stringBuilder.toString();
	}

	/**
	 * Sums quantity strings as whole numbers after dropping those StringUtil.isNotEmpty rejects,
	 * so "10", "" and "5" give 15; a value such as "2.5" makes Long.parseLong throw
	 * NumberFormatException.
	 */
	protected long countIssues(Collection<SDf09> records) {
		return records.stream()
				.map(r -> r.getQuantity())
				.filter(StringUtil::isNotEmpty)
				.mapToLong(quantity -> Long.parseLong(quantity))
				.sum();
	}

	@Override
	protected void writeFooter(PrintWriter out, Collection<SDf09> records, int counter) {
		// The footer is only the sum with no line break after it; counter is not used.
		long checkSumCount = countIssues(records);
		out.print(checkSumCount);
	}

}
