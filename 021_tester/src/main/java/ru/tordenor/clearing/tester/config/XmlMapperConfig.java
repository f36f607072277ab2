/*
 * Builds the xmlMapper bean: a Jackson XmlMapper on Woodstox StAX factories, with java.time
 * support, an XML declaration at the top of each written document and indented output.
 */
package ru.tordenor.clearing.tester.config;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XmlMapperConfig {

    @Bean("xmlMapper")
    public XmlMapper xmlMapper() {

        XMLInputFactory inputFactory = new WstxInputFactory();
        // Запрещаем разрешение внешних сущностей при чтении XML
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The output factory keeps Woodstox defaults; only the input side is restricted.
        XMLOutputFactory outputFactory = new WstxOutputFactory();

        // Создаем Jackson XmlFactory с этими реализациями
        XmlFactory xmlFactory = XmlFactory.builder().xmlInputFactory(inputFactory)
                .xmlOutputFactory(outputFactory).build();

        // Building the mapper from this XmlFactory makes every read and write go through the two
        // factories configured above.
        XmlMapper xmlMapper = new XmlMapper(xmlFactory);
        // JavaTimeModule lets java.time fields such as LocalDate be read and written; without it,
        // Jackson rejects those types.
        xmlMapper.registerModule(new JavaTimeModule());
        xmlMapper.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true);
        // Nested elements are written on separate indented lines, which makes files larger but
        // easier to compare by eye.
        xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

        return xmlMapper;
    }
}
