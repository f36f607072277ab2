/*
 * Exposes a GET /import endpoint that runs the importer service synchronously on the request
 * thread and then returns a fixed plain-text message that does not report success, so results have
 * to be read from the log.
 */
package ru.tordenor.clearing.swt.importer.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.swt.importer.services.SWTImporterService;

@Controller("/")
public class ImporterController implements InitializingBean {
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final SWTImporterService importerService;

	/**
	 * The qualifier picks the bean named swtImporterService when more than one SWTImporterService
	 * is available.
	 */
	public ImporterController(@Qualifier("swtImporterService") SWTImporterService importerService) {
		this.importerService = importerService;
	}

	@RequestMapping(value = "/import", method = RequestMethod.GET, produces = "text/plain")
	public @ResponseBody String checkFolder() {
		log.info("Call check method for importer controller");
		// Blocks until run() returns; an exception thrown from it reaches Spring instead of
		// producing the text reply.
		importerService.run();

		return "dbf import complete, see log";
	}

	public void afterPropertiesSet() throws Exception {
		log.info("controller started");
	}
}
