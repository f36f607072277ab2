/*
 * Supplies the application's XML mapper, built on Woodstox readers and writers, with java.time
 * support, an XML declaration at the top of the output and indented output.
 */
package ru.tordenor.clearing.converter.configuration;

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

    /**
     * Registered under the name "xmlMapper", so injection points can select this mapper by that
     * qualifier.
     */
    @Bean("xmlMapper")
    public XmlMapper xmlMapper() {
        XMLInputFactory inputFactory = new WstxInputFactory();
        XMLOutputFactory outputFactory = new WstxOutputFactory();
        XmlFactory xmlFactory = XmlFactory.builder().xmlInputFactory(inputFactory).xmlOutputFactory(outputFactory).build();
        XmlMapper xmlMapper = new XmlMapper(xmlFactory);
        // Without JavaTimeModule, this mapper could not write or read fields of java.time types
        // such as LocalDate.
        xmlMapper.registerModule(new JavaTimeModule());
        xmlMapper.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true);
        xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        return xmlMapper;
    }

}
