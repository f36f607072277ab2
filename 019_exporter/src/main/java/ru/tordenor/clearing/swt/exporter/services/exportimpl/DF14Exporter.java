/*
 * Renders SDf14 records as DF-14 export text in which each record writes only its result on a line
 * ending in CRLF. The header has fixed endpoints, type "014", the current time and a random UUID
 * in tag 20, and there is no footer. File names take a "fund" or "bond" section chosen from the
 * session, and only FOND and MULT sessions are accepted.
 */
package ru.tordenor.clearing.swt.exporter.services.exportimpl;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.UUID;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.sdf.SDf14;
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

@Service
public class DF14Exporter extends AbstractExporterService<SDf14> {

	private static final String RESULT_CONST = "OK";

	public DF14Exporter(FileStorage fileStorage, KafkaSender kafkaSender, ImdgProvider imdgProvider) {
		super(fileStorage, kafkaSender, imdgProvider, SwtTable.SDF_14, "Map_SDf14", SDf14.class);
	}

	@Override
	protected String typeForFileName() {
		return "DF-14";
	}

	@Override
	protected String sectionForFileName (SwtExporterRequest req) {
		// A section other than FOND or MULT raises IllegalStateException, and the message names
		// that section.
		Session session = session(req);
		if (!IEnumKey.contains(session.getSection(),
							   Section.FOND, Section.MULT)) {
			throw new IllegalStateException(
					"%s is not processed for %s section".formatted(typeForFileName(), session.getSection()));
		}
		// TRDT or UNIT sessions give "fund" and any other session type gives "bond", the same rule
		// as DF-12.
		if (IEnumKey.contains(session.getSessionType(),
							  SessionType.TRDT, SessionType.UNIT)) {
			return "fund";
		}
		return "bond";
	}

	@Override
	protected String typeForHeader() {
		return "014";
	}

	@Override
	protected String getDocumentNameForJournal() {
		return "Уведомление о завершении расчетов (ОФЗ, ОБР)";
	}


	@Override
	protected String convertRecord(SDf14 record, ConvertionContext context) {
		StringBuilder stringBuilder = new StringBuilder();

		// Only the result is written; a null result prints as "null".
		stringBuilder.append(record.getResult()).append("\r\n");

		return stringBuilder.toString();
	}

	@Override
	protected SWTHeaderData getHeader(SDf14 record, int count) {
		SWTHeaderData swtHeaderData = new SWTHeaderData();
		swtHeaderData.setTo("CSO");
		swtHeaderData.setFrom("SPCE");
		swtHeaderData.setType(typeForHeader());
		swtHeaderData.setDateTime(LocalDateTime.now());
		swtHeaderData.setValFor20Tag(UUID.randomUUID().toString());
		return swtHeaderData;
	}


	@Override
	protected void writeFooter(PrintWriter out, Collection<SDf14> records, int counter) {
	}


}
