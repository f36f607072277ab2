/*
 * Event listing the SDF tables that have been processed. A no-arg constructor leaves the list
 * null; the array constructor copies its argument into a growable list.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.tordenor.platform.enumeration.SdfTable;

import lombok.Getter;
import lombok.Setter;

/**
 * Tells the running clearing sessions which SDF tables have been processed.
 */
@Getter
@Setter
public class SessionContinueEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SdfTable> sdfType;

    public SessionContinueEvent() {
    }

    public SessionContinueEvent(SdfTable[] sdfType) {
        // Copying into an ArrayList makes the list resizable, which Arrays.asList alone would not
        // be; a null array throws NullPointerException.
        this.sdfType = new ArrayList<>(Arrays.asList(sdfType));
    }
}
