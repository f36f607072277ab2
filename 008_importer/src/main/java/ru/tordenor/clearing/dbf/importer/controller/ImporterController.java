/*
 * Exposes GET /import with a text/plain response. It runs the injected dbfImporterService
 * synchronously on the request thread, then replies with a fixed message. The reply is the same
 * whatever the run found, so the outcome shows only in the log.
 */
package ru.tordenor.clearing.dbf.importer.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.dbf.importer.services.DBFImporterService;

// TODO надо разработать механизм синхронизации для защиты от параллельного запуска из планировщика и через контроллер
@Controller("/")
public class ImporterController implements InitializingBean {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final DBFImporterService importerService;

	public ImporterController(
			@Qualifier("dbfImporterService") DBFImporterService importerService
	) {
		this.importerService = importerService;
	}

	@RequestMapping(method = RequestMethod.GET, path = "/import", produces = "text/plain")
	@ResponseBody
	public String checkFolder() {
		log.info("Call check method for importer controller");
		// Blocks until run returns; an exception thrown by it reaches Spring's error handling
		// instead of producing the fixed reply.
		importerService.run();
		return "dbf import complete, see log";
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once, after constructor injection has finished.
		log.info("controller started");
	}
}
