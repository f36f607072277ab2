package ru.tordenor.clearing.tester.models.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.tester.models.xml.objects.ObjectTag;

/**
 * Root of an XML file: a DOCUMENT element holding one OBJECT element per row, without a wrapper.
 */
@JacksonXmlRootElement(localName = "DOCUMENT")
public class DocumentTag {

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "OBJECT")
    private List<ObjectTag> objects = new ArrayList<>();

    public List<ObjectTag> getObjects() {
        return objects;
    }

    public void setObjects(List<ObjectTag> objects) {
        this.objects = objects;
    }
}
